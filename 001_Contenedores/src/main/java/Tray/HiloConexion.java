package Tray;

import Sesiones.CardSessionManager;
import Sesiones.SessionView;

/**
 * Inicia la sesión con la tarjeta en su propio hilo, como lo hace la opción "Conectar" del menú.
 */
public class HiloConexion extends Thread {

	private SessionView laVista;

	public HiloConexion(SessionView laVista) {
		this.laVista = laVista;
	}

	@Override
	public void run() {
		try {
			new CardSessionManager(laVista).startSession(true, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
