package Tray;

import Sesiones.HotkeyListener;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;

import app.session.AppState;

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
				// Con el gancho registrado el agente tiene el permiso de los atajos (nativeHookRegistered): la configuración los habilita sin pedirlo.
				AppState.getInstance().nativeHookRegistered = GlobalScreen.isNativeHookRegistered();
			} catch (NativeHookException e) {
				logger.error("No se pudo registrar el gancho del teclado", e);
			}
		}
	}

	public void restart() {
		try {
			if (GlobalScreen.isNativeHookRegistered()) GlobalScreen.unregisterNativeHook();
			// Sin esto el nuevo registro reusa el despachador ya apagado y el gancho muere con la primera tecla.
			GlobalScreen.setEventDispatcher(null);
		} catch (NativeHookException e) {
			logger.error("No se pudo quitar el gancho del teclado", e);
		}
		start();
	}
}
