/*
 * Checks ClientUpdateScheduler.needsUpdate against versions published through the Actualizaciones
 * helper. For the whole class, the user folder and the update server point into a temporary
 * folder.
 */
package bccr.update;

import app.environment.ClientUpdateScheduler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** La consulta periódica del agente contra el servidor de actualizaciones (instalados: cliente 27, actualizador 14). */
class ClientUpdateSchedulerTest {

	@TempDir
	static Path carpeta;

	@BeforeAll
	static void preparar() throws Exception {
		Actualizaciones.preparar(carpeta);
	}

	@AfterAll
	static void terminar() {
		// Restores user.home and clears the server property so later test classes see the real
		// folders.
		Actualizaciones.terminar();
	}

	/**
	 * Each row publishes client and updater versions. Only a value above the installed 27 or 14
	 * expects true; equal or lower values do not.
	 */
	@ParameterizedTest
	@CsvSource({ "27, 14, false", "26, 13, false", "28, 14, true", "27, 15, true" })
	void reiniciaSoloSiElServidorPublicaUnaVersionMasNueva(String version, String versionDelActualizador, boolean esperado) throws Exception {
		Actualizaciones.publicar(version, versionDelActualizador, "Agente-MIBEDEX", 0);
		assertEquals(esperado, new ClientUpdateScheduler().needsUpdate());
	}
}
