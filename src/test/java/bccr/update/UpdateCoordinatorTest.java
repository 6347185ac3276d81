/*
 * Exercises UpdateCoordinator's private decisions by reflection, plus RemoteConfig and
 * UpdaterLock, against configuration files published into a temporary server folder for the whole
 * class. Setup installs a client jar of version 27. It also records the size of the local logo, so
 * rows can publish a size equal to it or one byte larger.
 */
package bccr.update;

import app.runtime.PathResolver;
import app.updater.RemoteConfig;
import bccr.modelos.UpdateType;
import bccr.principal.UpdaterLock;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.*;

class UpdateCoordinatorTest {

	@TempDir
	static Path carpeta;
	static long logoLocal;

	@BeforeAll
	static void preparar() throws Exception {
		Actualizaciones.preparar(carpeta);
		Actualizaciones.jarDelCliente(27, Paths.get(new PathResolver().getMainJarPath()));
		// The server publishes a logo size, so logoLocal plus 0 means unchanged and plus 1 means
		// changed.
		logoLocal = new File(new PathResolver().getResourcesDirectory(), "Agente-MIBEDEX.png").length();
	}

	@AfterAll
	static void terminar() {
		Actualizaciones.terminar();
	}

	/**
	 * Calls a no-argument private method on a new coordinator; a missing or renamed method fails
	 * with NoSuchMethodException.
	 */
	static Object invocar(String metodo) throws Exception {
		Method elMetodo = UpdateCoordinator.class.getDeclaredMethod(metodo);
		elMetodo.setAccessible(true);
		return elMetodo.invoke(new UpdateCoordinator());
	}

	/**
	 * Rows read as updater version, name, extra logo bytes and expected type. A new updater
	 * version wins even when the logo also changes. A changed name gives a name change with a new
	 * version, and a name-and-logo change with the old version and a different logo.
	 */
	@ParameterizedTest
	@CsvSource({
			"14, Agente-MIBEDEX, 0, NoDebeActualizar",
			"13, Agente-MIBEDEX, 0, NoDebeActualizar",
			"15, Agente-MIBEDEX, 0, ActualizacionPorCambioDeVersion",
			"15, Agente-MIBEDEX, 1, ActualizacionPorCambioDeVersion",
			"14, Agente-MIBEDEX, 1, ActualizacionPorCambioDeLogo",
			"15, Agente-Prueba, 0, ActualizacionPorCambioDeNombre",
			"14, Agente-Prueba, 1, ActualizacionPorCambioDeNombreLogo" })
	void eligeElTipoSegunLaConfiguracionDelServidor(String versionDelActualizador, String nombre, long otroLogo, UpdateType esperado) throws Exception {
		Actualizaciones.publicar("27", versionDelActualizador, nombre, logoLocal + otroLogo);
		assertEquals(esperado, invocar("determineUpdateType"));
	}

	@ParameterizedTest
	@CsvSource({ "26, false", "27, false", "28, true" })
	void elClienteEstaDesactualizadoSiSuVersionEsMenor(String versionEnServidor, boolean esperado) throws Exception {
		// Only the client version varies; 28 exceeds the installed 27, while 26 and 27 do not.
		Actualizaciones.publicar(versionEnServidor, "14", "Agente-MIBEDEX", logoLocal);
		assertEquals(esperado, invocar("isClientOutdated"));
	}

	@Test
	void laVersionSeLeeAunqueVengaDespuesDeLaDelActualizador() throws Exception {
		// The order of keys in the file must not matter when the client version is read.
		Files.writeString(Actualizaciones.servida.resolve("recursosLiberica17/configuracion.properties"), "versionDelActualizador=14\nversion=28\n");
		assertEquals(28, new RemoteConfig().getClientVersion());
	}

	@Test
	void sinConfiguracionEnElServidorNoHayConexion() throws Exception {
		Files.deleteIfExists(Actualizaciones.servida.resolve("recursosLiberica17/configuracion.properties"));
		// Removing the configuration file makes the connection test fail.
		assertFalse(new RemoteConfig().testConnection());
	}

	@Test
	void otroActualizadorNoBorraElBloqueoDelQueCorre() {
		// The first lock is taken and not released; a second instance must see it as held, and the
		// temporary updater jar must still be in place.
		new UpdaterLock().acquire();
		assertTrue(new UpdaterLock().isOtherInstanceRunning());
		assertTrue(new File(new PathResolver().getTempUpdaterJarPath()).exists());
	}
}
