/*
 * Saves the start mode and the keyboard-shortcut toggle through RepositorioDeConfiguracion and
 * reads them back from config.properties in the "cache" app directory. It also checks that the hub
 * address in that same file survives every save. Both tests work on the one file. The first test
 * copies the resource file only when it is absent. The second always rewrites the file from the
 * resource copy, with edits, before it builds its repository.
 */
package Configuracion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import Contenedores.ConfiguracionDeAplicacion;
import Estados.ActivationMode;
import Estados.OptionToggle;
import app.system.AppPaths;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/**
 * El modo de inicio y los atajos que se guardan en config.properties se leen de vuelta, y el resto del archivo
 * (las direcciones) se conserva.
 */
class RepositorioDeConfiguracionTest {

	@Test
	void guardaYLeeElInicioYLosAtajos() throws Exception {
		// Como el agente: el bloqueo fija primero la carpeta ("cache") y config.properties es la copia del instalado.
		Path elArchivo = Path.of(AppPaths.getAppDirectoryPath("cache"), "config.properties");
		// Copying only when absent keeps a file left by an earlier run. The asserts still hold
		// because each setting they read is written first, except the hub address, which the saves
		// must leave untouched.
		if (!Files.exists(elArchivo))
			Files.copy(Path.of("001_Contenedores/src/main/resources/config.properties"), elArchivo);
		RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();

		ConfiguracionDeAplicacion laConfiguracion = new ConfiguracionDeAplicacion();
		laConfiguracion.Atajos = OptionToggle.Habilitado;
		laConfiguracion.Inicio = ActivationMode.Manual;
		elRepositorio.guardarConfiguracion(laConfiguracion);
		assertEquals(ActivationMode.Manual, elRepositorio.getTipoDeInicio());
		assertEquals(OptionToggle.Habilitado, elRepositorio.cargarConfiguracion().Atajos);

		laConfiguracion.Inicio = ActivationMode.Automatico;
		// guardarTipoDeInicio and guardarAtajosDelTeclado each write one setting. Reading both
		// back through different getters shows that neither save overwrote the other.
		elRepositorio.guardarTipoDeInicio(laConfiguracion);
		elRepositorio.guardarAtajosDelTeclado(OptionToggle.Deshabilitado);
		assertEquals(ActivationMode.Automatico, elRepositorio.cargarConfiguracion().Inicio);
		assertEquals(OptionToggle.Deshabilitado, elRepositorio.getAtajosDelTeclado());
		assertEquals("https://127.0.0.1:8443/wcfv2/Bccr.Firma.Fva.Hub/", elRepositorio.obtenerUrlDelHub());
	}

	@Test
	void sinElSeguimientoDelDnsNiAtajosNumericosNoFalla() throws Exception {
		Path elArchivo = Path.of(AppPaths.getAppDirectoryPath("cache"), "config.properties");
		// Deletes the DNS-tracking key and turns the numeric shortcut value into text, so the
		// repository has to cope with a missing key and a value that cannot be parsed.
		Files.writeString(elArchivo, Files.readString(Path.of("001_Contenedores/src/main/resources/config.properties"))
				.replace("seguimientoValidacionDns=0", "").replace("atajosDelTeclado=2", "atajosDelTeclado=no"));
		RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();

		assertEquals("https://127.0.0.1:8443/wcfv2/Bccr.Firma.Fva.Hub/", elRepositorio.obtenerUrlDelHub());
		// A non-numeric atajosDelTeclado gives a null Atajos instead of an exception, and the hub
		// address above is still read.
		assertNull(elRepositorio.cargarConfiguracion().Atajos);
	}
}
