package Tray;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.session.AppState;
import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * El gancho del teclado de los atajos (con un servidor X, xvfb-run): registrado, los atajos quedan permitidos
 * (nativeHookRegistered) y, reiniciado como al guardar la configuración, sigue recibiendo las teclas.
 */
class AgentRestarterTest {

	@Test
	void elGanchoReiniciadoSigueRecibiendoLasTeclas() throws Exception {
		AgentRestarter elHilo = new AgentRestarter();
		elHilo.start();
		elHilo.join();
		assertTrue(AppState.getInstance().nativeHookRegistered);

		elHilo = new AgentRestarter();
		elHilo.restart();
		elHilo.join();
		CountDownLatch laTecla = new CountDownLatch(1);
		GlobalScreen.addNativeKeyListener(new NativeKeyListener() {
			@Override
			public void nativeKeyPressed(NativeKeyEvent e) {
				laTecla.countDown();
			}
		});
		GlobalScreen.postNativeEvent(new NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, 0, 0, NativeKeyEvent.VC_SHIFT, NativeKeyEvent.CHAR_UNDEFINED));
		GlobalScreen.postNativeEvent(new NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_RELEASED, 0, 0, NativeKeyEvent.VC_SHIFT, NativeKeyEvent.CHAR_UNDEFINED));
		assertTrue(laTecla.await(5, TimeUnit.SECONDS));
		GlobalScreen.unregisterNativeHook();
	}
}
