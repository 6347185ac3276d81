/*
 * Signs hub requests with Pkcs11Signer on a card found through CardReaderManager. The returned
 * Base64 signatures are checked with SHA256withRSA against the card's signing certificate, which
 * the class setup stores in AppState. The solicitud helper fills a Solicitud with id 7, a chosen
 * algorithm and Base64 document and summary data. verifica decodes a signature and verifies it
 * over raw bytes. The tests cover algorithms 1 and 3, a wrong PIN, and a failed signature followed
 * by a new one.
 */
package app.signing.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;
import Estados.PinOutcome;
import app.session.AppState;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HexFormat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import smartcard.CardReaderManager;

/**
 * Firma de una solicitud del hub con la tarjeta SoftHSM2 (PIN 1234): las firmas verifican con el certificado de firma
 * de la tarjeta; un PIN equivocado da PinIncorrecto sin firmas.
 */
class Pkcs11SignerTest {

	/**
	 * Raw data, not digests: verification runs SHA256withRSA over these exact bytes, so with
	 * algorithm 1 the signer must hash them itself.
	 */
	static final byte[] DOCUMENTO = "documento".getBytes(), RESUMEN = "resumen".getBytes();

	@BeforeAll
	static void conecteLaTarjeta() throws Throwable {
		// Takes the first reader that has a card; with none connected, get(0) throws and the whole
		// class fails in setup.
		AppState.getInstance().signCertificate = CardReaderManager.getInstance().listReadersWithCard().get(0)
				.getTarjeta().getCertificadoDeFirma();
	}

	static Solicitud solicitud(int elAlgoritmo, byte[] elDocumento) {
		Solicitud laSolicitud = new Solicitud();
		laSolicitud.IdDeLaSolicitud = 7;
		laSolicitud.AlgoritmoDeFirma = elAlgoritmo;
		// Only the document bytes vary between tests; the summary is always RESUMEN.
		laSolicitud.HashAFirmarDocumento = Base64.getEncoder().encodeToString(elDocumento);
		laSolicitud.HashAFirmarResumen = Base64.getEncoder().encodeToString(RESUMEN);
		return laSolicitud;
	}

	static boolean verifica(byte[] losDatos, String laFirma) throws Exception {
		Signature elVerificador = Signature.getInstance("SHA256withRSA");
		// Relies on the certificate stored by conecteLaTarjeta, so every test depends on that
		// setup having run.
		elVerificador.initVerify(AppState.getInstance().signCertificate);
		elVerificador.update(losDatos);
		return elVerificador.verify(Base64.getDecoder().decode(laFirma));
	}

	@Test
	void firmaConElPinCorrecto() throws Exception {
		ResultadoDeFirma elResultado = new Pkcs11Signer().signWithRequestedAlgorithm(solicitud(1, DOCUMENTO), "1234", "22");
		assertEquals(PinOutcome.SinErrores.getValue(), elResultado.CodigoDeError);
		assertEquals(7, elResultado.IdDelaSolicitud);
		assertTrue(verifica(DOCUMENTO, elResultado.HashFirmadoDocumento));
		assertTrue(verifica(RESUMEN, elResultado.HashFirmadoResumen));

		// Con el algoritmo 3 (CKM_RSA_PKCS) el servidor manda el DigestInfo del SHA-256 del documento.
		byte[] elDigestInfo = HexFormat.of().parseHex("3031300d060960864801650304020105000420"
				+ HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(DOCUMENTO)));
		// With algorithm 3 the card signs the given DigestInfo as it is, and the result still
		// verifies as SHA256withRSA over the original document because that scheme pads exactly
		// this DigestInfo.
		elResultado = new Pkcs11Signer().signWithRequestedAlgorithm(solicitud(3, elDigestInfo), "1234", "22");
		assertTrue(verifica(DOCUMENTO, elResultado.HashFirmadoDocumento));
	}

	@Test
	void elPinEquivocadoEsPinIncorrecto() {
		ResultadoDeFirma elResultado = new Pkcs11Signer().signWithRequestedAlgorithm(solicitud(1, DOCUMENTO), "9999", "22");
		assertEquals(PinOutcome.PinIncorrecto.getValue(), elResultado.CodigoDeError);
		// With a wrong PIN no signature is produced, so the document hash stays null.
		assertNull(elResultado.HashFirmadoDocumento);
	}

	@Test
	void unaFirmaFallidaCierraLaSesionDeLaTarjeta() {
		// Con CKM_RSA_PKCS, 1024 bytes no caben en la llave: la firma falla después de ingresar con el PIN.
		ResultadoDeFirma elResultado = new Pkcs11Signer().signWithRequestedAlgorithm(solicitud(3, new byte[1024]), "1234", "22");
		assertEquals(PinOutcome.ProblemasAlFirmar.getValue(), elResultado.CodigoDeError);
		// A successful signature right after the failed one shows the failure left nothing open
		// that blocks the next login with the same PIN.
		elResultado = new Pkcs11Signer().signWithRequestedAlgorithm(solicitud(1, DOCUMENTO), "1234", "22");
		assertEquals(PinOutcome.SinErrores.getValue(), elResultado.CodigoDeError);
	}
}
