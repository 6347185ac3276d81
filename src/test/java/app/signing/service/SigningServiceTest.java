/*
 * Signs a request through SigningService with a card PIN. It checks the result code, the echoed
 * request id and verification code, and that both signatures verify with a signing certificate
 * read from a file under stubs. That certificate is loaded once and also stored in AppState before
 * any test runs. The request carries SHA-256 digests, and verification runs over those digest
 * bytes.
 */
package app.signing.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;
import app.session.AppState;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La firma de una solicitud del hub con la tarjeta (token SoftHSM de stubs/tarjeta, PIN 1234): el código que
 * vuelve en FirmaRealizada y las dos firmas, que verifican con el certificado de firma.
 */
class SigningServiceTest {

	static X509Certificate elCertificado;

	@BeforeAll
	static void prepare() throws Exception {
		// The certificate path is relative, so the tests must run from the directory that contains
		// stubs.
		elCertificado = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream("stubs/generado/juan-firma.crt"));
		AppState.getInstance().signCertificate = elCertificado;
	}

	private Solicitud solicitud() throws Exception {
		Solicitud laSolicitud = new Solicitud();
		laSolicitud.IdDeLaSolicitud = 7;
		// Each hash field holds the Base64 of a 32-byte SHA-256 digest.
		laSolicitud.HashAFirmarDocumento = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("documento".getBytes()));
		laSolicitud.HashAFirmarResumen = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("resumen".getBytes()));
		return laSolicitud;
	}

	/**
	 * Decodes the Base64 input and verifies over the digest bytes themselves, so SHA256withRSA
	 * hashes the digest again; a match shows the service signed the digest as data.
	 */
	private boolean verifica(String losDatos, String laFirma) throws Exception {
		Signature elVerificador = Signature.getInstance("SHA256withRSA");
		elVerificador.initVerify(elCertificado);
		elVerificador.update(Base64.getDecoder().decode(losDatos));
		return elVerificador.verify(Base64.getDecoder().decode(laFirma));
	}

	@Test
	void conElPinCorrectoFirmaAmbosHashes() throws Exception {
		Solicitud laSolicitud = solicitud();
		ResultadoDeFirma elResultado = new SigningService().signDocument(laSolicitud, "1234", "4321");
		// 0 means success; the wrong-PIN test expects 1.
		assertEquals(0, elResultado.CodigoDeError);
		assertEquals(7, elResultado.IdDelaSolicitud);
		// The verification code passed as the third argument comes back unchanged in the result.
		assertEquals("4321", elResultado.CodigoDeVerificacion);
		assertTrue(verifica(laSolicitud.HashAFirmarDocumento, elResultado.HashFirmadoDocumento));
		assertTrue(verifica(laSolicitud.HashAFirmarResumen, elResultado.HashFirmadoResumen));
	}

	@Test
	void conElPinIncorrectoNoFirma() throws Exception {
		ResultadoDeFirma elResultado = new SigningService().signDocument(solicitud(), "9999", "4321");
		assertEquals(1, elResultado.CodigoDeError);
		// A wrong PIN leaves both signature fields null, not just the document one.
		assertNull(elResultado.HashFirmadoDocumento);
		assertNull(elResultado.HashFirmadoResumen);
	}
}
