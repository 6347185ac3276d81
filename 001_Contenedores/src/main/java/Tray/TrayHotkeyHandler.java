package Tray;

import app.session.AppState;

import javax.swing.JMenuItem;

/**
 * La opción "Consola" de la bandeja (y de Ctrl+Alt+A): abre la consola una vez; la consola la vuelve a habilitar al cerrarse.
 */
public class TrayHotkeyHandler {

	public JMenuItem menuItem = new JMenuItem("Consola");

	public TrayHotkeyHandler() {
		menuItem.addActionListener(e -> showConsole());
	}

	public void showConsole() {
		if (AppState.getInstance().canOpenConsole) {
			AppState.getInstance().canOpenConsole = false;
			menuItem.setEnabled(false);
			new ConsolaControlador(this);
		}
	}
}
