package bccr.update;

import app.runtime.PathResolver;
import servidores.Servidores;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;

/** Ayuda de las pruebas: carpeta del usuario temporal, la instalación y el stand-in del servidor de actualizaciones. */
class Actualizaciones {

	static Path servida;
	static final String CASA = System.getProperty("user.home");

	/** La carpeta del usuario pasa a {@code carpeta}; el stand-in sirve {@code carpeta/servida}. */
	static void preparar(Path carpeta) throws Exception {
		System.setProperty("user.home", carpeta.toString());
		servida = Files.createDirectories(carpeta.resolve("servida/recursosLiberica17/actualizador")).getParent().getParent();
		System.setProperty("servidores.actualizaciones", servida.toString());
		// La configuración instalada es siempre la del repositorio (la que copia stubs/instalar.sh), no la que haya en la máquina.
		Path config = Paths.get(new PathResolver().getConfigFilePath());
		Files.createDirectories(config.getParent());
		Files.copy(Paths.get("001_Contenedores/src/main/resources/config.properties"), config, StandardCopyOption.REPLACE_EXISTING);
		Servidores.iniciar();
	}

	static void terminar() {
		System.setProperty("user.home", CASA);
		System.clearProperty("servidores.actualizaciones");
	}

	static void publicar(String version, String versionDelActualizador, String nombre, long tamanoDelLogo) throws Exception {
		Files.writeString(servida.resolve("recursosLiberica17/configuracion.properties"), "version=" + version
				+ "\nversionDelActualizador=" + versionDelActualizador + "\ndescargaCompleta=false\nnombreaplicacion=" + nombre
				+ "\nlogosactualizar=Agente-MIBEDEX.png\nlogoTamanoLinux=" + tamanoDelLogo + "\n");
	}

	/** Un jar de cliente cuyo Contenedores.InformacionDeVersion.VERSION vale {@code version}. */
	static void jarDelCliente(int version, Path destino) throws Exception {
		Path fuentes = Files.createTempDirectory("cliente");
		Path fuente = Files.createDirectories(fuentes.resolve("Contenedores")).resolve("InformacionDeVersion.java");
		Files.writeString(fuente, "package Contenedores; public class InformacionDeVersion { public static final Integer VERSION = " + version + "; }");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, fuente.toString());
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(destino))) {
			jar.putNextEntry(new JarEntry("Contenedores/InformacionDeVersion.class"));
			jar.write(Files.readAllBytes(fuente.resolveSibling("InformacionDeVersion.class")));
		}
	}

	/** La versión del jar leída sin el classpath de la prueba, como la lee el actualizador instalado. */
	static Object versionDelJar(Path jar) throws Exception {
		try (URLClassLoader cargador = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null)) {
			return Class.forName("Contenedores.InformacionDeVersion", true, cargador).getField("VERSION").get(null);
		}
	}
}
