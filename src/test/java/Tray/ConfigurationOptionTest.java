/*
 * Saves configurations through ConfigurationOption, then reads config.properties both directly and
 * through the option's getters, so the stored values and how they are read back are both checked.
 * ServiciosDePrueba.iniciar runs before each test. The last test clears the form's stored option
 * by reflection and opens the form with a Linux option.
 */
package Tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.ConfiguracionDeAplicacion;
import Estados.ActivationMode;
import Estados.FeatureToggle;
import Estados.OptionToggle;
import app.session.AppState;
import app.system.AppPaths;
import Tray.Opciones.ConfiguracionMibedex.FormularioDeConfiguracionControlador;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import javafx.application.Platform;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * Lo que guarda el Aceptar de la configuración: atajos y modo de inicio en config.properties (1 deshabilitado o
 * manual, 2 habilitado o automático), leídos de vuelta por la opción; la accesibilidad no va al archivo.
 */
class ConfigurationOptionTest {

	/**
	 * A fresh instance per test; some checks use yet another new ConfigurationOption to show the
	 * value comes from the file and not from this object.
	 */
	ConfigurationOption laOpcion = new ConfigurationOption();

	@BeforeEach
	void prepare() throws Exception {
		ServiciosDePrueba.iniciar();
	}

	/**
	 * Accessibility is always Habilitado here, so a change in isAccessibilityEnabled can only come
	 * from AppState.
	 */
	private static ConfiguracionDeAplicacion configuracion(OptionToggle losAtajos, ActivationMode elInicio) {
		ConfiguracionDeAplicacion laConfiguracion = new ConfiguracionDeAplicacion();
		laConfiguracion.Atajos = losAtajos;
		laConfiguracion.Inicio = elInicio;
		laConfiguracion.Accesibilidad = FeatureToggle.Habilitado;
		return laConfiguracion;
	}

	/**
	 * The file is loaded again on every call, so each assertion sees what the last save wrote.
	 */
	private static Properties archivo() throws Exception {
		Properties lasPropiedades = new Properties();
		lasPropiedades.load(new FileInputStream(AppPaths.getConfigDirectory() + "/config.properties"));
		return lasPropiedades;
	}

	@Test
	void guardaLosAtajosYElInicioEnConfigProperties() throws Exception {
		laOpcion.saveConfiguration(configuracion(OptionToggle.Habilitado, ActivationMode.Manual));
		// Habilitado shortcuts are stored as "2", and Manual start as "1".
		assertEquals("2", archivo().getProperty("atajosDelTeclado"));
		assertEquals("1", archivo().getProperty("tipoDeInicio"));
		assertTrue(laOpcion.isShortcutsEnabled());
		assertFalse(laOpcion.isAutomaticLogin());

		laOpcion.saveConfiguration(configuracion(OptionToggle.Deshabilitado, ActivationMode.Automatico));
		assertFalse(new ConfigurationOption().isShortcutsEnabled());
		assertTrue(new ConfigurationOption().isAutomaticStartup());
		// After two saves, the service address key still holds its value, so a save leaves keys it
		// does not set in place.
		assertEquals("https://127.0.0.1:8443/", archivo().getProperty("urlDelServicioApi"));
	}

	@Test
	void elFormularioDeLinuxSoloGuardaElInicio() throws Exception {
		laOpcion.saveConfiguration(configuracion(OptionToggle.Habilitado, ActivationMode.Automatico));
		// A null Atajos, as the Linux form sends it, keeps the stored "2" while the start mode
		// changes to Manual.
		laOpcion.saveConfiguration(configuracion(null, ActivationMode.Manual));
		assertEquals("2", archivo().getProperty("atajosDelTeclado"));
		assertFalse(laOpcion.isAutomaticLogin());
	}

	@Test
	void laAccesibilidadEsLaQueDioElServicio() {
		laOpcion.saveConfiguration(configuracion(OptionToggle.Deshabilitado, ActivationMode.Manual));
		// isAccessibilityEnabled follows the inverse of notificationsActive: false gives true and
		// true gives false.
		AppState.getInstance().notificationsActive = false;
		assertTrue(laOpcion.isAccessibilityEnabled());
		AppState.getInstance().notificationsActive = true;
		assertFalse(laOpcion.isAccessibilityEnabled());
	}

	@Test
	void elFormularioAbiertoConLaOpcionDeLinuxSeMuestra() throws Exception {
		Field laOpcionGuardada = FormularioDeConfiguracionControlador.class.getDeclaredField("laOpcionConfigurar");
		laOpcionGuardada.setAccessible(true);
		// Setting the static field to null keeps an option stored by an earlier test from being
		// reused by the new form.
		laOpcionGuardada.set(null, null);
		new FormularioDeConfiguracionControlador(new LinuxConfigurationOption());
		// Polls up to about 10 seconds for the stage to be shown.
		for (int i = 0; i < 100 && !muestraElFormulario(); i++) Thread.sleep(100);
		assertTrue(muestraElFormulario());
		// Hides the form on the FX thread so it stays closed for later tests.
		Platform.runLater(() -> FormularioDeConfiguracionControlador.Instancia().stage.hide());
	}

	private static boolean muestraElFormulario() {
		return FormularioDeConfiguracionControlador.Instancia().stage != null && FormularioDeConfiguracionControlador.Instancia().stage.isShowing();
	}
}
