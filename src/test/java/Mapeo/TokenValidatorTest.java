package Mapeo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.session.AppState;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import org.junit.jupiter.api.Test;

/**
 * Las reglas de los tokens de las opciones móviles: vigente hasta su vencimiento (en la escala de la hora local
 * tomada como UTC, como la da el servicio), el nuevo token de cada paso conserva el vencimiento del primero.
 */
class TokenValidatorTest {

	TokenSetter elMapeadorToken = new TokenSetter();
	TokenValidator elValidador = new TokenValidator();

	private static Date enMinutos(int losMinutos) {
		return Date.from(LocalDateTime.now().plusMinutes(losMinutos).toInstant(ZoneOffset.UTC));
	}

	@Test
	void elTokenDeFirmaValeHastaQueVence() {
		elMapeadorToken.setSignToken("token-1", enMinutos(10));
		assertTrue(elValidador.isSignTokenValid());
		elMapeadorToken.setSignToken("token-1", enMinutos(-1));
		assertFalse(elValidador.isSignTokenValid());
	}

	@Test
	void sinTokenDeFirmaNoHayTokenVigente() {
		elMapeadorToken.setSignToken(null, enMinutos(10));
		assertFalse(elValidador.isSignTokenValid());
	}

	@Test
	void elNuevoTokenConservaElVencimientoDelPrimero() {
		elMapeadorToken.setSignToken("token-1", enMinutos(-1));
		elMapeadorToken.setSignTokenOnly("token-2");
		assertFalse(elValidador.isSignTokenValid());

		elMapeadorToken.setPendingToken("token-1", enMinutos(10));
		elMapeadorToken.setPendingTokenOnly("token-2");
		assertTrue(elValidador.isPendingTokenValid());
		elMapeadorToken.setPendingToken("token-2", enMinutos(-1));
		assertFalse(elValidador.isPendingTokenValid());
	}

	@Test
	void unTokenDeAutenticacionSinVencimientoNoEstaVigente() {
		AppState.getInstance().authTokenExpiry = null;
		assertFalse(elValidador.isAuthTokenValid());
		elMapeadorToken.setAuthToken("token-1", enMinutos(10));
		assertTrue(elValidador.isAuthTokenValid());
	}
}
