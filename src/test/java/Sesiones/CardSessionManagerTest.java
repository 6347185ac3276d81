package Sesiones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static servicios.ServiciosDePrueba.tarjeta;

import Estados.ConnectionState2;
import Notificaciones.NotificacionDeTarjetaControlador;
import Notificaciones.ValidacionesFallidasControlador;
import Tray.ConsolaControlador;
import Tray.LinuxTrayFrame;
import Tray.UiCreator;
import app.environment.RequirementsChecker;
import app.session.AppState;
import app.session.SignatureHubClient;
import app.system.AppPaths;
import java.awt.Component;
import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import servicios.ServiciosDePrueba;
import servidores.Servidores;
import smartcard.CardReaderManager;

/**
 * El inicio de sesión con la tarjeta (token SoftHSM de stubs/tarjeta) como lo hace la opción Conectar: los requisitos,
 * la lectura de la tarjeta, la validación del certificado y el hub, contra los stand-ins. SoftHSM lee los tokens al
 * cargar el módulo, una vez por JVM: la tarjeta se arma antes (surefire usa una JVM por clase). Necesita xvfb-run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CardSessionManagerTest {

	static SessionController elControlador;

	/** La tarjeta, los stand-ins, el hub en config.properties y la bandeja, como al iniciar el agente. */
	static void prepare(String... laTarjeta) throws Throwable {
		tarjeta(laTarjeta);
		ServiciosDePrueba.iniciar();
		Path elArchivo = Path.of(AppPaths.getConfigDirectory(), "config.properties");
		Properties lasPropiedades = new Properties();
		lasPropiedades.load(new FileInputStream(elArchivo.toFile()));
		lasPropiedades.setProperty("urlDelHubWan", "https://127.0.0.1:8443/wcfv2/Bccr.Firma.Fva.Hub/");
		lasPropiedades.setProperty("urlDelHub", "https://127.0.0.1:8443/wcfv2/Bccr.Firma.Fva.Hub/");
		try (FileOutputStream laSalida = new FileOutputStream(elArchivo.toFile())) {
			lasPropiedades.store(laSalida, null);
		}
		new RequirementsChecker().checkPkcs11Library();
		elControlador = new SessionController(CardReaderManager.getInstance(), null);
		new UiCreator().createUi(elControlador);
		SignatureHubClient.getInstance().setView(new SessionNotificationHandler());
	}

	static void conecte() throws Throwable {
		new CardSessionManager(elControlador).startSession(true, true);
	}

	/** El título y el mensaje del aviso de la tarjeta, cuando se muestra. */
	static String aviso() throws Exception {
		Scene laEscena = null;
		for (int i = 0; i < 50 && (laEscena == null || laEscena.getWindow() == null || !laEscena.getWindow().isShowing()); i++) {
			Thread.sleep(100);
			laEscena = NotificacionDeTarjetaControlador.scene;
		}
		return ((Label) laEscena.lookup("#lblTitulo")).getText() + ": " + ((Label) laEscena.lookup("#txtMensaje")).getText();
	}

	@BeforeAll
	static void arme() throws Throwable {
		prepare();
	}

	@AfterAll
	static void restaure() throws Exception {
		tarjeta();
	}

	@Test
	@Order(1)
	void conLaTarjetaSeConectaYDesdeLaBandejaSeDesconectaYSeReconecta() throws Throwable {
		conecte();
		assertEquals(ConnectionState2.Conectado, AppState.getInstance().state);
		assertEquals("Juan Perez Soto", AppState.getInstance().holderName);
		assertEquals("01-0123-0456", AppState.getInstance().holderId);

		ConsolaControlador.Instancia().Desconecte();
		assertEquals(ConnectionState2.Desconectado, AppState.getInstance().state);

		// "Conectar" de la bandeja conecta en su hilo (HiloConexion).
		for (Frame elFormulario : Frame.getFrames()) {
			if (elFormulario instanceof LinuxTrayFrame) {
				for (Component laOpcion : ((LinuxTrayFrame) elFormulario).popupMenu.getComponents()) {
					if (((JMenuItem) laOpcion).getText().equals("Conectar")) ((JMenuItem) laOpcion).doClick();
				}
			}
		}
		Thread.sleep(1000);
		for (int i = 0; i < 300 && AppState.getInstance().connecting; i++) Thread.sleep(100);
		assertEquals(ConnectionState2.Conectado, AppState.getInstance().state);
		ConsolaControlador.Instancia().Desconecte();
	}

	@Test
	@Order(2)
	void sinElHubNoSeConectaYMuestraLosRequisitos() throws Throwable {
		Servidores.detener();
		conecte();
		assertEquals(ConnectionState2.Desconectado, AppState.getInstance().state);
		for (int i = 0; i < 50 && ValidacionesFallidasControlador.scene == null; i++) Thread.sleep(100);
		assertTrue(ValidacionesFallidasControlador.scene != null);
		Servidores.iniciar();
	}

	@Test
	@Order(3)
	void sinTarjetaNoSeConectaYPideInsertarla() throws Throwable {
		tarjeta("--quitar");
		conecte();
		assertEquals(ConnectionState2.Desconectado, AppState.getInstance().state);
		assertEquals("Información: Por favor inserte su tarjeta.", aviso());
	}
}
