/*
 * Drives the password window from the test thread. Constructing the controller shows the window,
 * and ventana polls the JavaFX thread until a showing scene with the password field appears.
 * teclear sets text and fires a key release on that thread. A PasswordCallback records each
 * password it is asked to check and counts down a latch when the update form should open.
 */
package bccr.vista;

import bccr.update.PasswordCallback;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** La ventana de contraseña con un PasswordCallback de prueba en lugar de sudo (necesita pantalla: xvfb-run). */
class SolicitanteDeCredencialesFormControllerTest {

	/**
	 * Runs the task on the JavaFX application thread and waits up to ten seconds, so every UI read
	 * and write goes through that thread; a slower task throws TimeoutException.
	 */
	static <T> T enFx(Callable<T> tarea) throws Exception {
		FutureTask<T> futuro = new FutureTask<>(tarea);
		Platform.runLater(futuro);
		return futuro.get(10, TimeUnit.SECONDS);
	}

	static Scene ventana() throws Exception {
		// Up to 100 attempts with a 100 ms pause after each miss, about ten seconds, because the
		// window appears asynchronously after construction.
		for (int intento = 0; intento < 100; intento++, Thread.sleep(100)) {
			Scene escena = enFx(() -> Window.getWindows().stream().filter(Window::isShowing).map(Window::getScene)
					.filter(s -> s.lookup("#txtContrasena") != null).findFirst().orElse(null));
			if (escena != null) return escena;
		}
		throw new AssertionError("No se mostró la ventana");
	}

	static void teclear(PasswordField campo, String texto, KeyCode tecla) throws Exception {
		enFx(() -> {
			campo.setText(texto);
			// Only a KEY_RELEASED event is fired, so the controller is expected to react on key
			// release.
			campo.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", tecla, false, false, false, false));
			return null;
		});
	}

	@Test
	void validaLaContrasenaRecortadaYSoloAvanzaSiEsCorrecta() throws Exception {
		// Filled on the JavaFX thread and read on the test thread, hence a concurrent list.
		List<String> recibidas = new CopyOnWriteArrayList<>();
		CountDownLatch aceptada = new CountDownLatch(1);
		// Al cerrarse la única ventana JavaFX saldría y no correría la última consulta (enFx) de la prueba.
		Platform.setImplicitExit(false);
		new SolicitanteDeCredencialesFormController(new PasswordCallback() {
			public Boolean checkPassword(String laContrasena) {
				recibidas.add(laContrasena);
				return laContrasena.equals("correcta");
			}
			public void showUpdateForm() {
				aceptada.countDown();
			}
		});
		Scene escena = ventana();
		PasswordField campo = (PasswordField) escena.lookup("#txtContrasena");
		Button boton = (Button) escena.lookup("#btnActualizar");
		Label error = (Label) escena.lookup("#lblMensajeDeError");

		// Blank input leaves the button disabled and never reaches checkPassword.
		teclear(campo, "   ", KeyCode.ENTER);
		assertTrue(boton.isDisabled());
		assertTrue(recibidas.isEmpty());

		teclear(campo, " mala ", KeyCode.ENTER);
		// The input is trimmed before the check, so " mala " arrives as "mala".
		assertEquals(List.of("mala"), recibidas);
		assertEquals("Contraseña incorrecta.", error.getText());
		assertFalse(boton.isDisabled());

		teclear(campo, "correcta", KeyCode.ENTER);
		assertTrue(aceptada.await(5, TimeUnit.SECONDS));
		// After a correct password the window is no longer showing.
		assertFalse(enFx(() -> ((Stage) escena.getWindow()).isShowing()));
	}
}
