/*
 * Runs ServerUpdater.performUpdate with a version-27 client jar installed and a version-28 jar
 * served, then checks that the installed jar was replaced.
 */
package bccr.update;

import app.runtime.PathResolver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.*;

class ServerUpdaterTest {

	@TempDir
	Path carpeta;

	@Test
	void laActualizacionDelClienteDejaElJarNuevoDondeSeLee() throws Exception {
		Actualizaciones.preparar(carpeta);
		Path local = Paths.get(new PathResolver().getMainJarPath());
		Path servido = Actualizaciones.servida.resolve("recursosLiberica17/actualizador/bccr-firma-fva-clienteMultiplataforma.jar");
		Actualizaciones.jarDelCliente(27, local);
		Actualizaciones.jarDelCliente(28, servido);

		new ServerUpdater().performUpdate();

		// Files.mismatch returns -1 only when both files are byte-identical.
		assertEquals(-1, Files.mismatch(servido, local));
		// The version is read in an isolated class loader, so the value comes from the new jar and
		// not from the test classpath.
		assertEquals(28, Actualizaciones.versionDelJar(local));
		Actualizaciones.terminar();
	}
}
