package signing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.signingresponse.AuthResponse;
import Contenedores.signingresponse.SignStartResponse;
import Mapeo.TokenSetter;
import app.core.signing.SigningResults;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * La configuración del agente en el servicio de configuración (stand-in): la autenticación con la tarjeta da el
 * token con el que se guardan las notificaciones, y la configuración guardada es la que se consulta al conectar.
 * NotificacionesActivas = true es la accesibilidad deshabilitada.
 */
class SigningServiceTest {

	SigningService elCoordinador = new SigningService();

	@BeforeEach
	void prepare() throws Exception {
		ServiciosDePrueba.iniciar();
	}

	@Test
	void guardaLaConfiguracionConElTokenDeLaAutenticacion() throws Exception {
		SignStartResponse laSolicitud = elCoordinador.requestAuthentication();
		assertTrue(laSolicitud.succeeded);
		AuthResponse laRespuesta = elCoordinador.completeAuthentication(
				new SigningResults().signedSuccess(ServiciosDePrueba.firme(laSolicitud.hashToSign), laSolicitud.requestId));
		assertTrue(laRespuesta.succeeded);
		assertTrue(laRespuesta.tokenExpiration != null);
		new TokenSetter().setCancelToken(laRespuesta.token, laRespuesta.tokenExpiration);

		assertTrue(elCoordinador.updateNotifications(false));
		assertFalse(elCoordinador.getConfiguration());
		assertTrue(elCoordinador.updateNotifications(true));
		assertTrue(elCoordinador.getConfiguration());
	}

	@Test
	void sinAutenticarNoSeGuardaLaConfiguracion() {
		new TokenSetter().setCancelTokenOnly("token-ajeno");
		assertFalse(elCoordinador.updateNotifications(false));
	}

	@Test
	void unaFirmaRechazadaNoAutentica() {
		SignStartResponse laSolicitud = elCoordinador.requestAuthentication();
		assertFalse(elCoordinador.completeAuthentication(new SigningResults().signedError(2, laSolicitud.requestId)).succeeded);
	}

	@Test
	void sinSolicitudesPendientesLaConsultaDeAccesibilidadDaFalse() {
		assertFalse(elCoordinador.hasPendingRequests());
	}
}
