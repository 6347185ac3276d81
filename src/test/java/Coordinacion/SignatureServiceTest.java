/*
 * Drives SignatureService through the PIN-unlock flow against the services that
 * ServiciosDePrueba.iniciar starts before each test. The flow is: authenticate, store the pending
 * token, list devices, pick one, sign, then renew the QR code until the service reports it
 * validated. After each step that returns newToken, the test stores it with setPendingTokenOnly
 * before the next call. The other tests check that a device of another holder and a token never
 * issued by the service both fail.
 */
package Coordinacion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.Respuestas.DeviceListResponse;
import Contenedores.Respuestas.QrCodeResponse;
import Contenedores.Respuestas.RegisterDeviceResponse;
import Contenedores.Respuestas.SignatureRefreshResponse;
import Contenedores.Respuestas.SignatureRequestResponse;
import Contenedores.Respuestas.TokenResponse;
import Mapeo.Autenticacion.AuthResults;
import Mapeo.TokenSetter;
import Mapeo.TokenValidator;
import app.session.AppState;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * El desbloqueo del PIN por el móvil con el coordinador, contra el stand-in del servicio de desbloqueo: los pasos
 * que dan las ventanas de Tray.Opciones.DesbloqueoPinMovil, con el token pendiente.
 */
class SignatureServiceTest {

	SignatureService elCoordinador = new SignatureService();
	AuthResults elMapeador = new AuthResults();
	TokenSetter elMapeadorToken = new TokenSetter();

	@BeforeEach
	void prepare() throws Exception {
		ServiciosDePrueba.iniciar();
	}

	private void autentique() throws Exception {
		SignatureRequestResponse laSolicitud = elCoordinador.requestAuthentication();
		assertTrue(laSolicitud.success);
		// AuthResults wraps the signature of hashToSign together with the request id, so
		// completeAuthentication can match it to the request opened just above.
		TokenResponse elToken = elCoordinador.completeAuthentication(
				elMapeador.authSuccess(ServiciosDePrueba.firme(laSolicitud.hashToSign), laSolicitud.requestId));
		assertTrue(elToken.success);
		// The token and its expiry go into the pending slot. TokenValidator.isPendingTokenValid
		// and the later coordinator calls both read that slot.
		elMapeadorToken.setPendingToken(elToken.token, elToken.tokenExpirationDate);
	}

	@Test
	void desbloqueaConElDispositivoRegistradoHastaQueElServicioLoValida() throws Exception {
		autentique();
		assertTrue(new TokenValidator().isPendingTokenValid());

		// Del archivo de datos: solo los registrados (104); 101 está preregistrado sin registrar.
		DeviceListResponse laLista = elCoordinador.listDevices();
		assertTrue(laLista.success);
		List<Integer> losIds = laLista.devices.stream().map(d -> d.deviceId).collect(Collectors.toList());
		assertTrue(losIds.contains(104) && !losIds.contains(101));

		RegisterDeviceResponse elDispositivo = elCoordinador.getDeviceInfo(104);
		assertTrue(elDispositivo.success);
		assertEquals("Teléfono personal", elMapeador.toResponse(elDispositivo).nombre);
		// setPendingTokenOnly replaces the token but keeps the expiry stored by autentique.
		elMapeadorToken.setPendingTokenOnly(elDispositivo.newToken);

		SignatureRefreshResponse laFirma = elCoordinador.requestSignature();
		assertTrue(laFirma.success);
		elMapeadorToken.setPendingTokenOnly(laFirma.newToken);
		QrCodeResponse elCodigo = elCoordinador.completeSignature(elMapeador.authTokenSuccess(ServiciosDePrueba.firme(laFirma.hashToSign)));
		assertTrue(elCodigo.success && elCodigo.qrCode.length() > 0);

		// The first renewal is not yet validated and the third is. The unchecked second call is
		// needed to reach that count.
		assertFalse(elCoordinador.renewQrCode().alreadyValidated);
		elCoordinador.renewQrCode();
		assertTrue(elCoordinador.renewQrCode().alreadyValidated);
	}

	@Test
	void unDispositivoQueNoEsDelTitularNoSeMuestra() throws Exception {
		autentique();
		assertFalse(elCoordinador.getDeviceInfo(201).success);
	}

	@Test
	void elTokenDeOtroServicioNoSirve() throws Exception {
		// The pending token is set directly with no authentication, so it holds a value the
		// service never issued, and both calls fail.
		AppState.getInstance().pendingToken = "token-del-registro";
		assertFalse(elCoordinador.listDevices().success);
		assertFalse(elCoordinador.renewQrCode().success);
	}
}
