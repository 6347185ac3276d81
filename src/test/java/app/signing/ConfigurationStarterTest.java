package app.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Estados.FeatureToggle;
import app.session.AppState;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * Al conectar, la configuración guardada en el servicio (stand-in) decide la accesibilidad: un suscriptor sin nada
 * guardado queda con las notificaciones activas, es decir, sin accesibilidad.
 */
class ConfigurationStarterTest {

	@Test
	void sinConfiguracionGuardadaLaAccesibilidadQuedaDeshabilitada() throws Exception {
		ServiciosDePrueba.iniciar();
		AppState.getInstance().holderId = "02-0234-0567";
		AppState.getInstance().notificationsActive = false;
		AppState.getInstance().accessibility = FeatureToggle.Habilitado;
		new ConfigurationStarter().run();
		assertTrue(AppState.getInstance().notificationsActive);
		assertEquals(FeatureToggle.Deshabilitado, AppState.getInstance().accessibility);
	}
}
