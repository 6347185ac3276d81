/*
 * Supplies the tray's fixed "Salir" menu item, which disconnects the signature hub client and then
 * ends the JVM with status 0.
 */
package Tray;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import app.session.SignatureHubClient;

public class TrayExitMenu implements MenuProvider {
	private JMenuItem exitMenuItem;
	private String exitLabel = "Salir";

	public TrayExitMenu() {
		exitMenuItem = new JMenuItem(exitLabel);
		exitMenuItem.addActionListener(e -> onExitClicked(e));
	}

	@Override
	public String getLabel() {
		return exitLabel;
	}

	public JMenuItem getExitMenuItem() {
		return exitMenuItem;
	}

	@Override
	public void refresh() {
	}

	private void onExitClicked(ActionEvent e) {
		// The disconnect runs first, because System.exit stops everything that comes after it.
		SignatureHubClient.getInstance().disconnect();
		System.exit(0);
	}

	@Override
	public Object getMenuComponent() {
		return getExitMenuItem();
	}
}
