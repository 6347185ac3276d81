/*
 * Builds a Swing Conectar menu item; each click starts a new HiloConexion thread, so the session
 * starts off the event thread.
 */
package Tray;

import Sesiones.SessionController;

import javax.swing.JMenuItem;

public class SwingConnectItemFactory {

	private SessionController elControlador;

	public SwingConnectItemFactory(SessionController elControlador) {
		this.elControlador = elControlador;
	}

	public JMenuItem create() {
		JMenuItem laOpcion = new JMenuItem("Conectar");
		laOpcion.addActionListener(e -> new HiloConexion(elControlador).start());
		return laOpcion;
	}
}
