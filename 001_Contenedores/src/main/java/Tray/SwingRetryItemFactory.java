/*
 * Swing Reintentar item; each click starts HiloConexion with ConnectionTray.sessionHandler as read
 * at click time.
 */
package Tray;

import javax.swing.JMenuItem;

public class SwingRetryItemFactory {

	public JMenuItem create() {
		JMenuItem laOpcion = new JMenuItem("Reintentar");
		laOpcion.addActionListener(e -> new HiloConexion(ConnectionTray.sessionHandler).start());
		return laOpcion;
	}
}
