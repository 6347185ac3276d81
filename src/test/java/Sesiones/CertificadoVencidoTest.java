package Sesiones;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Estados.ConnectionState2;
import app.session.AppState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * La tarjeta con el certificado vencido (crear-token.sh --vencido): el servicio de certificados lo rechaza, el agente
 * no se conecta al hub y muestra el aviso del certificado. En su propia JVM: la tarjeta se arma antes del módulo.
 */
class CertificadoVencidoTest {

	@BeforeAll
	static void prepare() throws Throwable {
		CardSessionManagerTest.prepare("--vencido");
	}

	@AfterAll
	static void restaure() throws Exception {
		ServiciosDePrueba.tarjeta();
	}

	@Test
	void conElCertificadoVencidoNoSeConectaYMuestraElAviso() throws Throwable {
		CardSessionManagerTest.conecte();
		assertEquals(ConnectionState2.Desconectado, AppState.getInstance().state);
		assertEquals("Certificado vencido: Su certificado de firma digital se encuentra vencido.", CardSessionManagerTest.aviso());
	}
}
