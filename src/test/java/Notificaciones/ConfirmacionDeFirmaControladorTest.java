/*
 * Opens the signature confirmation window through NotificadorDeFirma, as the hub does, and checks
 * what it sends back as ResultadoDeFirma. Once per class, a HubProxy is put into the
 * SignatureHubClient singleton by reflection; it records each invoked result in enviados, which is
 * cleared before every test. abra waits for a new visible scene and espere waits for exactly one
 * sent result. The tests then check the error code and request id on reject and on timeout, that
 * closing by id sends nothing, and the escaping of the device name in the risk warning.
 */
package Notificaciones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static servicios.ServiciosDePrueba.enJavaFx;

import Contenedores.ResultadoDeFirma;
import Contenedores.ResultadoValidacionMotor;
import Contenedores.Solicitud;
import app.session.SignatureHubClient;
import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.web.HTMLEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * La ventana de confirmación de firma abierta como la abre el hub ("Firme"): lo que envía en FirmaRealizada al
 * rechazar, al vencer el tiempo y tras cerrarla porque se firmó en el móvil. Necesita pantalla (xvfb-run).
 */
class ConfirmacionDeFirmaControladorTest {

	/**
	 * A copy-on-write list, because invoke may run on a thread other than the test thread that
	 * polls it.
	 */
	static final List<ResultadoDeFirma> enviados = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void prepare() throws Exception {
		// La conexión al hub: lo que el agente invoca queda en enviados.
		Field elProxy = SignatureHubClient.class.getDeclaredField("hubProxy");
		elProxy.setAccessible(true);
		elProxy.set(SignatureHubClient.getInstance(), new HubProxy(new HubConnection("https://127.0.0.1:8443/"), "administradorDeClientes", null) {
			@Override
			public SignalRFuture<Void> invoke(String elMetodo, Object... losArgumentos) {
				enviados.add((ResultadoDeFirma) losArgumentos[0]);
				return null;
			}
		});
	}

	@BeforeEach
	void limpie() {
		enviados.clear();
	}

	private Scene abra(int elId, int losSegundos) throws Exception {
		return abra(elId, losSegundos, null);
	}

	private Scene abra(int elId, int losSegundos, ResultadoValidacionMotor elMotor) throws Exception {
		Solicitud laSolicitud = new Solicitud();
		// The risk engine is on only when a motor result is passed; the two-argument abra passes
		// null.
		laSolicitud.UtilizaMotorDeRiesgos = elMotor != null;
		laSolicitud.ResultadoValidacionMotor = elMotor;
		laSolicitud.IdDeLaSolicitud = elId;
		laSolicitud.TimeoutEnSegundos = losSegundos;
		laSolicitud.RazonSocial = "Entidad de Prueba S.A.";
		laSolicitud.IdentidadDeMarca = "Servicio en Línea de Prueba";
		laSolicitud.ResumenDelDocumento = "Resumen del documento";
		laSolicitud.Codigo1 = "1111";
		laSolicitud.Codigo2 = "2222";
		laSolicitud.Codigo3 = "3333";
		laSolicitud.LogoDeLaEntidad = "";
		// The old scene is kept because the static field may still hold an earlier test's window.
		// The loop waits up to 100 tries of 100 ms, so 10 seconds, for a different scene that is
		// showing.
		Scene laAnterior = ConfirmacionDeFirmaControlador.scene;
		NotificadorDeFirma.getInstancia().mostrarConfirmacionDeFirma(laSolicitud);
		for (int i = 0; i < 100 && !(ConfirmacionDeFirmaControlador.scene != laAnterior && visible(ConfirmacionDeFirmaControlador.scene)); i++) Thread.sleep(100);
		assertTrue(visible(ConfirmacionDeFirmaControlador.scene));
		return ConfirmacionDeFirmaControlador.scene;
	}

	private static boolean visible(Scene laEscena) {
		return laEscena != null && laEscena.getWindow() != null && laEscena.getWindow().isShowing();
	}

	private ResultadoDeFirma espere(int losSegundos) throws Exception {
		// Polls every 100 ms for up to losSegundos seconds; for example, 5 gives 50 tries. It then
		// requires exactly one sent result, so a duplicate send also fails.
		for (int i = 0; i < losSegundos * 10 && enviados.isEmpty(); i++) Thread.sleep(100);
		assertEquals(1, enviados.size());
		return enviados.get(0);
	}

	@Test
	void rechazarEnviaElCodigoDeRechazo() throws Exception {
		Scene laEscena = abra(11, 120);
		Platform.runLater(() -> ((Button) laEscena.lookup("#buttonRechazar")).fire());
		ResultadoDeFirma elResultado = espere(5);
		assertEquals(4, elResultado.CodigoDeError);
		assertEquals(11, elResultado.IdDelaSolicitud);
		assertNull(elResultado.HashFirmadoDocumento);
		// Gives the window half a second to close after the result is sent.
		Thread.sleep(500);
		assertFalse(visible(laEscena));
	}

	@Test
	void alVencerElTiempoEnviaElCodigoDeTiempoVencido() throws Exception {
		// A two-second timeout with a ten-second wait leaves time for the timer to fire and send
		// code 5.
		abra(12, 2);
		ResultadoDeFirma elResultado = espere(10);
		assertEquals(5, elResultado.CodigoDeError);
		assertEquals(12, elResultado.IdDelaSolicitud);
	}

	@Test
	void cerradaPorqueSeFirmoEnElMovilNoEnviaNada() throws Exception {
		Scene laEscena = abra(13, 2);
		// Closes the window by request id before its two-second timeout. After five seconds, well
		// past that timeout, nothing may have been sent.
		NotificadorDeFirma.getInstancia().cerrarSolicitudPorId(13);
		Thread.sleep(5000);
		assertFalse(visible(laEscena));
		assertTrue(enviados.isEmpty());
	}

	@Test
	void elDispositivoDesconocidoSeMuestraComoTexto() throws Exception {
		ResultadoValidacionMotor elMotor = new ResultadoValidacionMotor();
		elMotor.NegocioConocido = true;
		elMotor.Dispositivo = "<Sin nombre>";
		elMotor.SistemaOperativo = "Linux";
		elMotor.Navegador = "Firefox";
		Scene laEscena = abra(14, 120, elMotor);
		String elHtml = "";
		// Reads the editor's HTML on the JavaFX thread through enJavaFx, polling until the browser
		// name shows up. The angle brackets of the device name must then appear escaped.
		for (int i = 0; i < 50 && !elHtml.contains("Firefox"); i++) {
			Thread.sleep(100);
			elHtml = enJavaFx(() -> ((HTMLEditor) laEscena.lookup("#advertencia")).getHtmlText());
		}
		assertTrue(elHtml.contains("&lt;Sin nombre&gt;"), elHtml);
		// Rejecting closes this window, and espere checks that it sent exactly one result.
		Platform.runLater(() -> ((Button) laEscena.lookup("#buttonRechazar")).fire());
		espere(5);
	}

	@Test
	void elErrorDeFirmaNoDetieneAlQueLoMuestra() throws Exception {
		// mostrarErrorFirma runs off the test thread and must return within ten seconds; otherwise
		// get throws a TimeoutException.
		CompletableFuture.runAsync(() -> NotificadorDeFirma.getInstancia().mostrarErrorFirma()).get(10, TimeUnit.SECONDS);
		NotificadorDeFirma.getInstancia().cerrarNotificaciones();
	}
}
