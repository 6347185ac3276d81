package Tray;

import Sesiones.HotkeyListener;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;

import org.apache.log4j.Logger;

/**
 * Registra el gancho global del teclado con HotkeyListener. Se inicia desde varios lugares: el oyente se agrega una sola vez.
 */
public class AgentRestarter extends Thread {

	static final Logger logger = Logger.getLogger(AgentRestarter.class);
	private static HotkeyListener elOyente;

	@Override
	public void run() {
		synchronized (AgentRestarter.class) {
			try {
				if (!GlobalScreen.isNativeHookRegistered()) GlobalScreen.registerNativeHook();
				if (elOyente == null) {
					elOyente = new HotkeyListener();
					GlobalScreen.addNativeKeyListener(elOyente);
				}
			} catch (NativeHookException e) {
				logger.error("No se pudo registrar el gancho del teclado", e);
			}
		}
	}

	public void restart() {
		try {
			if (GlobalScreen.isNativeHookRegistered()) GlobalScreen.unregisterNativeHook();
		} catch (NativeHookException e) {
			logger.error("No se pudo quitar el gancho del teclado", e);
		}
		start();
	}
}
