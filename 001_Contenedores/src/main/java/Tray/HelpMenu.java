/*
 * Builds the AWT "Ayuda" submenu with "Mi cuenta", "Soporte" and "Acerca de" items, in that order,
 * and wires each one to open its controller window. "Mi cuenta" starts disabled and uses the child
 * label that ConnectionTray's enableMyAccountItem and disableMyAccountItem look for.
 */
package Tray;

import Notificaciones.SoporteControlador;

import java.awt.Menu;
import java.awt.MenuItem;

public class HelpMenu implements MenuProvider {
	private Menu menu;
	public MenuItem aboutItem;
	public MenuItem supportItem;
	public MenuItem myAccountItem;
	private String menuLabel = "Ayuda";
	/**
	 * Scratch label that each create method overwrites.
	 */
	private String itemLabel;
	
	/**
	 * Creation order fixes the menu order. Listeners are attached only after all three item fields
	 * exist.
	 */
	public HelpMenu() {
		this.menu = new Menu(this.menuLabel);
		this.createMyAccountItem();
		this.createSupportItem();
		this.createAboutItem();
		this.myAccountItem.addActionListener(event -> this.openMyAccount(this.myAccountItem));
		this.supportItem.addActionListener(event -> this.openSupport(this.supportItem));
		this.aboutItem.addActionListener(event -> this.openAbout(this.aboutItem));
	}

	@Override
	public String getLabel() {
		return this.menuLabel;
	}

	public Menu getMenu() {
		return this.menu;
	}
	
	@Override
	public void reset() {}
	
	/**
	 * Disables the item before opening the window and passes it to the controller, so a second
	 * click cannot open another window while the item is off.
	 */
	private void openAbout(MenuItem laOpcionAcercaDe) {
		laOpcionAcercaDe.setEnabled(false);
		new FormularioAcercaDeControlador(laOpcionAcercaDe);
	}
	
	/**
	 * Disabling goes through ConsolaControlador rather than directly on the item.
	 */
	private void openMyAccount(MenuItem laOpcionMiCuenta) {
		ConsolaControlador.Instancia().DeshabiliteLaOpcionMiCuenta();		
		new MiCuentaControlador(laOpcionMiCuenta);
	}

	private void openSupport(MenuItem laOpcionSoporte) {
		laOpcionSoporte.setEnabled(false);
		new SoporteControlador(laOpcionSoporte);
	}
	
	public void createAboutItem() {
		this.itemLabel = "Acerca de";
		this.aboutItem = new MenuItem(this.itemLabel); 
		this.menu.add(aboutItem);
	}

	public void createSupportItem() {
		this.itemLabel = "Soporte";
		this.supportItem = new MenuItem(this.itemLabel);
		this.menu.add(supportItem);
	}
	
	public void createMyAccountItem() {
		this.itemLabel = "Mi cuenta";
		this.myAccountItem = new MenuItem(this.itemLabel);
		this.myAccountItem.setEnabled(false);
		this.menu.add(myAccountItem);
	}	
	
	@Override
    public Object getMenuObject() {
        return this.getMenu();
    }
}
