/*
 * Opens the certificate selector with two entries, as sign-in does, and clicks the second panel,
 * then fires Aceptar. The constructor and getSlotSeleccionado run in a future off the test thread,
 * so the test can drive the window while that future waits for the chosen index.
 */
package Sesiones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static servicios.ServiciosDePrueba.enJavaFx;

import Contenedores.DatosDeCertificadoAMostrar;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;

/**
 * El selector de certificados cuando hay dos tarjetas, como lo abre el inicio de sesión: el certificado elegido se
 * distingue y Aceptar devuelve su índice. Necesita pantalla (xvfb-run).
 */
class VisorDeCertificadosControladorTest {

	/**
	 * Issuer and dates are the same for every entry, so only the subscriber name tells the panels
	 * apart.
	 */
	private static DatosDeCertificadoAMostrar datos(String elNombre) {
		DatosDeCertificadoAMostrar losDatos = new DatosDeCertificadoAMostrar();
		losDatos.NombreDeSuscriptor = elNombre;
		losDatos.Emisor = "CA DE PRUEBAS";
		losDatos.FechaEmision = "18-12-2026";
		losDatos.FechaVencimiento = "17-12-2031";
		return losDatos;
	}

	private static Scene laVentanaAbierta() throws Exception {
		// Returns the first showing window with the selector's title, or null until it opens; each
		// showing window is cast to Stage.
		return enJavaFx(() -> Window.getWindows().stream()
				.filter(w -> w.isShowing() && "Seleccione un certificado".equals(((Stage) w).getTitle()))
				.map(Window::getScene).findFirst().orElse(null));
	}

	@Test
	void elCertificadoElegidoSeVeSeleccionadoYSeDevuelve() throws Exception {
		// Creating a JFXPanel starts the JavaFX toolkit, which must run before any window is
		// opened.
		new JFXPanel();
		DatosDeCertificadoAMostrar[] losDatos = { datos("JUAN PEREZ SOTO"), datos("MARIA ROJAS MORA") };
		CompletableFuture<Integer> laEleccion = CompletableFuture.supplyAsync(() -> {
			new VisorDeCertificadosControlador(losDatos);
			return VisorDeCertificadosControlador.getSlotSeleccionado();
		});
		Scene laEscena = null;
		// At most 100 polls of 100 ms, about 10 seconds; if the window never opens, laEscena stays
		// null and the next line throws.
		for (int i = 0; i < 100 && laEscena == null; i++) {
			Thread.sleep(100);
			laEscena = laVentanaAbierta();
		}
		FlowPane losPaneles = (FlowPane) ((ScrollPane) laEscena.getRoot().lookup(".scroll-pane")).getContent();
		// Child index 1 is the second certificate, which is why the expected result is 1.
		Pane elSegundo = (Pane) losPaneles.getChildren().get(1);
		Object elFondo = enJavaFx(() -> {
			Event.fireEvent(elSegundo, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, true, null));
			// applyCss applies the style change from the click now, so the background read next
			// reflects the selection.
			elSegundo.applyCss();
			return elSegundo.getBackground().getFills().get(0).getFill();
		});
		assertNotEquals(Color.WHITE, elFondo);
		Scene laVentana = laEscena;
		enJavaFx(() -> {
			laVentana.getRoot().getChildrenUnmodifiable().stream().filter(n -> n instanceof Button && "Aceptar".equals(((Button) n).getText()))
					.forEach(n -> ((Button) n).fire());
			return null;
		});
		// Waits up to 10 seconds for the future to return the index chosen by Aceptar.
		assertEquals(1, laEleccion.get(10, TimeUnit.SECONDS));
	}
}
