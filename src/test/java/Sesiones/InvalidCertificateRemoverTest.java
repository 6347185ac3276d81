package Sesiones;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static servicios.ServiciosDePrueba.tarjeta;

import Contenedores.CodigoDeError;
import Contenedores.ResultadoAlBorrarLosCertificados;
import Contenedores.Tarjeta;
import app.session.AppState;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import smartcard.CardReaderManager;

/**
 * Una tarjeta con un certificado ajeno (crear-token.sh --extra, hecha antes de que esta JVM cargue la librería: SoftHSM2
 * lee las tarjetas al iniciar) no es válida; con el PIN se borra el objeto de más y queda válida. Al final se rehace
 * la tarjeta.
 */
class InvalidCertificateRemoverTest {

	@BeforeAll
	static void tarjetaConUnObjetoDeMas() throws Exception {
		tarjeta("--extra");
	}

	@AfterAll
	static void rehagaLaTarjeta() throws Exception {
		tarjeta();
	}


	static Tarjeta laTarjeta() throws Throwable {
		return CardReaderManager.getInstance().listReadersWithCard().get(0).getTarjeta();
	}

	@Test
	void borraElObjetoDeMasConElPin() throws Throwable {
		Tarjeta laTarjeta = laTarjeta();
		assertTrue(laTarjeta.getTieneElCertificadoDeFirmaYAutenticacion() && laTarjeta.getTieneObjetosDeMas());
		assertFalse(laTarjeta.getTieneCertificadosValidos());
		AppState.getInstance().cleanupSlotId = laTarjeta.getIdObjectHandle();

		ResultadoAlBorrarLosCertificados elResultado = new InvalidCertificateRemover().removeInvalidCertificates("9999");
		assertEquals(CodigoDeError.PinIncorrecto, elResultado.getCodigoDeError());
		assertTrue(laTarjeta().getTieneObjetosDeMas());

		elResultado = new InvalidCertificateRemover().removeInvalidCertificates("1234");
		assertTrue(elResultado.getFueExitoso());
		X509Certificate elAjeno = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("stubs/generado/ajeno.crt"));
		assertEquals(1, elResultado.CertificadosBorrados().size());
		assertArrayEquals(elAjeno.getEncoded(), elResultado.CertificadosBorrados().get(0));
		assertTrue(laTarjeta().getTieneCertificadosValidos());
	}
}
