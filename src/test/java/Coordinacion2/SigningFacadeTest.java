/*
 * Drives SigningFacade through mobile-device registration against the services that
 * ServiciosDePrueba.iniciar starts before each test. The steps are: authenticate with a signed
 * hash, store the sign token, list registrable devices, fetch one device, sign the certificate
 * request, then renew the QR code until it is validated. Each newToken is saved with
 * setSignTokenOnly before the next call. The other tests check that each of these ends with
 * successful false: a signature over a different hash, an error code sent instead of a signature,
 * and an unknown token.
 */
package Coordinacion2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Codigos.ClientErrorCode;
import Contenedores.Firma.DeviceListResponse;
import Contenedores.Firma.DeviceRegistration;
import Contenedores.Firma.QrCodeResponse;
import Contenedores.Firma.QrValidationResponse;
import Contenedores.Firma.SignatureRequest;
import Contenedores.Firma.SignatureResponse;
import Contenedores.Firma.TokenResponse;
import Mapeo.Datos.VerifyResults;
import Mapeo.TokenSetter;
import Mapeo.TokenValidator;
import java.util.Arrays;
import java.util.Base64;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * El registro de un dispositivo móvil por el coordinador, contra el stand-in del servicio de registro: los pasos
 * que dan las ventanas de Tray.Opciones.RegistrarMovil, con el token de firma como ellas lo guardan.
 */
class SigningFacadeTest {

	SigningFacade elCoordinador = new SigningFacade();
	VerifyResults elMapeador = new VerifyResults();
	TokenSetter elMapeadorToken = new TokenSetter();

	@BeforeEach
	void prepare() throws Exception {
		ServiciosDePrueba.iniciar();
	}

	@Test
	void registraElDispositivoHastaQueElServicioLoValida() throws Exception {
		SignatureRequest laSolicitud = elCoordinador.authenticate();
		assertTrue(laSolicitud.successful);
		TokenResponse elToken = elCoordinador.completeAuthentication(
				elMapeador.verifySuccess(ServiciosDePrueba.firme(laSolicitud.hashToSign), laSolicitud.requestId));
		assertTrue(elToken.successful);
		// Stored as the sign token, which is the slot isSignTokenValid checks and the later facade
		// calls send.
		elMapeadorToken.setSignToken(elToken.token, elToken.tokenExpirationDate);
		assertTrue(new TokenValidator().isSignTokenValid());

		// Del archivo de datos: los no registrados con preregistro vigente (103 venció, 104 ya está registrado).
		DeviceListResponse laLista = elCoordinador.listDevices();
		assertTrue(laLista.successful);
		// Order matters: the list must hold exactly 101 and then 102, and get(0) below refers to
		// 101.
		assertArrayEquals(new int[] { 101, 102 }, laLista.devices.stream().mapToInt(d -> d.mobileDeviceId).toArray());
		assertTrue(laLista.devices.get(0).preregistrationExpirationDate.length() > 0);

		DeviceRegistration elDispositivo = elCoordinador.requestDeviceData(102);
		assertTrue(elDispositivo.successful);
		assertEquals("Apple", elMapeador.toResponse(elDispositivo).marca);
		elMapeadorToken.setSignTokenOnly(elDispositivo.newToken);

		SignatureResponse laFirma = elCoordinador.requestSignatureCertificate();
		assertTrue(laFirma.successful);
		elMapeadorToken.setSignTokenOnly(laFirma.newToken);
		QrCodeResponse elCodigo = elCoordinador.completeSignature(elMapeador.verifyTokenSuccess(ServiciosDePrueba.firme(laFirma.hashToSign)));
		assertTrue(elCodigo.successful);
		assertTrue(elCodigo.refreshSeconds > 0);
		// The QR code is Base64 of a PNG image, so its first four decoded bytes must match the PNG
		// signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(Base64.getDecoder().decode(elCodigo.qrCode), 4));

		// El stand-in valida el dispositivo en la tercera renovación; antes da un código nuevo.
		QrValidationResponse laRenovacion = elCoordinador.renewQrCode();
		assertTrue(laRenovacion.successful && !laRenovacion.alreadyValidated);
		// A renewal before validation returns an image different from the one completeSignature
		// gave.
		assertFalse(laRenovacion.qrCode.equals(elCodigo.qrCode));
		elCoordinador.renewQrCode();
		assertTrue(elCoordinador.renewQrCode().alreadyValidated);
	}

	@Test
	void unaFirmaQueNoEsDelCertificadoNoAutentica() throws Exception {
		SignatureRequest laSolicitud = elCoordinador.authenticate();
		// Signs a hash other than hashToSign, so the signature does not belong to the open request
		// and authentication fails.
		String otraFirma = ServiciosDePrueba.firme(Base64.getEncoder().encodeToString("otro hash".getBytes()));
		assertFalse(elCoordinador.completeAuthentication(elMapeador.verifySuccess(otraFirma, laSolicitud.requestId)).successful);
	}

	@Test
	void elRechazoDeLaFirmaDelAcuerdoNoDaCodigoQR() throws Exception {
		SignatureRequest laSolicitud = elCoordinador.authenticate();
		TokenResponse elToken = elCoordinador.completeAuthentication(
				elMapeador.verifySuccess(ServiciosDePrueba.firme(laSolicitud.hashToSign), laSolicitud.requestId));
		elMapeadorToken.setSignToken(elToken.token, elToken.tokenExpirationDate);
		// Repeats the main flow with device 101, up to the point where the certificate signature
		// is due.
		elMapeadorToken.setSignTokenOnly(elCoordinador.requestDeviceData(101).newToken);
		elMapeadorToken.setSignTokenOnly(elCoordinador.requestSignatureCertificate().newToken);
		int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
		// verifyTokenError sends the client rejection code instead of a signature, and
		// completeSignature must then report failure.
		assertFalse(elCoordinador.completeSignature(elMapeador.verifyTokenError(elCodigoDeError)).successful);
	}

	@Test
	void conUnTokenQueElServicioNoConoceNoHayLista() {
		// Authentication is skipped entirely, so the service has never seen this token.
		elMapeadorToken.setSignTokenOnly("token-ajeno");
		assertFalse(elCoordinador.listDevices().successful);
	}
}
