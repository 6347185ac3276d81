/*
 * Builds an AWT Conectar menu item; each click starts a new HiloConexion thread, so the session
 * starts off the event thread.
 */
package Tray;

import Sesiones.SessionController;

import java.awt.MenuItem;

public class AwtConnectItemFactory {

	private SessionController elControlador;

	public AwtConnectItemFactory(SessionController elControlador) {
		this.elControlador = elControlador;
	}

	public MenuItem create() {
		MenuItem laOpcion = new MenuItem("Conectar");
		laOpcion.addActionListener(e -> new HiloConexion(elControlador).start());
		return laOpcion;
	}
}
