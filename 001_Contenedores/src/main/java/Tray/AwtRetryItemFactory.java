/*
 * AWT Reintentar item; each click starts HiloConexion with ConnectionTray.sessionHandler as read
 * at click time.
 */
package Tray;

import java.awt.MenuItem;

public class AwtRetryItemFactory {

	public MenuItem create() {
		MenuItem laOpcion = new MenuItem("Reintentar");
		laOpcion.addActionListener(e -> new HiloConexion(ConnectionTray.sessionHandler).start());
		return laOpcion;
	}
}
