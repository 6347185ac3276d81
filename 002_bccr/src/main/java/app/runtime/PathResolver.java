/*
 * Builds the file-system paths the program uses, choosing by OperatingSystem.current between a
 * fixed installation folder and a per-user data folder under the home directory. Many getters just
 * append a file name to getInstallDirectory or getUserDataDirectory, so changing either root moves
 * every path derived from it. getUserDataDirectory creates its folder on each call, so paths built
 * from it always have an existing parent. The clear and recreate methods remove the top-level
 * entries of the download, user-data or macOS bundle folder and then the folder itself, the
 * user-data case only for a jar whose manifest reports JDK 1.8.
 */
package app.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import bccr.modelos.OperatingSystem;

/**
 * Resolver de rutas de instalación y de datos del usuario según el sistema operativo.
 */
public class PathResolver {

	/**
	 * Returns the folder that holds this class's code source. The text after the last '/' is cut
	 * off, escapes are decoded and separators are normalised. For example, /opt/x/lib/a.jar gives
	 * /opt/x/lib. A '+' in the path is kept as it is.
	 */
	public String getExecutionDirectory() {
		String laRutaDeEjecucion = getClass().
				getProtectionDomain().
				getCodeSource().
				getLocation().
				getPath();
		laRutaDeEjecucion = laRutaDeEjecucion.substring(0, laRutaDeEjecucion.lastIndexOf("/"));

		try {
			// URLDecoder turns '+' into a space, so each '+' is escaped as %2B first to survive
			// decoding; both slash kinds are then mapped to File.separator.
			laRutaDeEjecucion = URLDecoder.decode(laRutaDeEjecucion.replace("+", "%2B"), "utf-8").replace("/",
					File.separator).replace("\\", File.separator);
		} catch (UnsupportedEncodingException e) {
			// Only reached if UTF-8 were unsupported, in which case the undecoded path is
			// returned.
			e.printStackTrace();
		}
		return laRutaDeEjecucion;
	}

	public String getAutostartFile(String elNombreDeArchivo) {
		String elNombreDeAplicacion = "";
		boolean existeLaRuta = false;

		// Returns null on macOS and on Linux when the entry is absent, and the empty string on any
		// other system; for name x on Linux with the file present it gives
		// /etc/xdg/autostart/x.desktop.
		switch (OperatingSystem.current) {
			case mac:
				elNombreDeAplicacion = null;
				break;
			case linux:
				elNombreDeAplicacion = "/etc/xdg/autostart/" + elNombreDeArchivo + ".desktop";
				existeLaRuta = (new File(elNombreDeAplicacion)).exists();
				if (!existeLaRuta) {
					elNombreDeAplicacion = null;
				}
				break;
			default:
				break;
		}
		return elNombreDeAplicacion;
	}

	public String getCertsFilePath() {
		// getInstallDirectory drops its trailing slash, so one separator is added here; on Linux
		// this yields /opt/Agente-MIBEDEX/lib/app/bccr.cacerts.
		return getInstallDirectory() + File.separator + "bccr.cacerts";
	}

	public String getConfigFilePath() {
		// Same path as getInstalledConfigFilePath; the per-user copy comes from
		// getUserConfigFilePath.
		return getInstallDirectory() + File.separator + "config.properties";
	}

	public String getTempUpdaterJarPath() {
		return getUserDataDirectory() + File.separator + "ServicioActualizadorClienteBCCR.jar.tmp";
	}

	public String getMainJarPath() {
		// On Linux and macOS the user folder ends in '/.', giving for example
		// /home/u/.cache/Agente-MIBEDEX/./bccr-firma-fva-clienteMultiplataforma.jar, which
		// resolves to the same file.
		return getUserDataDirectory() + File.separator + "bccr-firma-fva-clienteMultiplataforma.jar";
	}

	public String getInstalledMainJarPath() {
		return getInstallDirectory() + File.separator + "bccr-firma-fva-clienteMultiplataforma.jar";
	}

	public String getInstalledConfigFilePath() {
		return getInstallDirectory() + File.separator + "config.properties";
	}

	public String getUserConfigFilePath() {
		return getUserDataDirectory() + File.separator + "config.properties";
	}

	public String getUpdaterJarPath() {
		return getUserDataDirectory() + File.separator + "ServicioActualizadorClienteBCCR.jar";
	}

	public String getDownloadDirPath() {
		// Same folder that clearDownloadDirectory and recreateDownloadDirectory build on their
		// own.
		return getUserDataDirectory() + File.separator + "descarga";
	}

	public String getInstalledUpdaterJarPath() {
		return getInstallDirectory() + File.separator + "ServicioActualizadorClienteBCCR.jar";
	}

	public String getUpdaterJarInstallPath() {
		return getInstallDirectory() + File.separator + "ServicioActualizadorClienteBCCR.jar";
	}

	public String getBinFile(String elNombreDeArchivo) {
		// On Linux the bin folder already ends in '/', so the result holds a doubled slash, which
		// path lookup treats as one.
		return getBinDirectory() + File.separator + elNombreDeArchivo;
	}

	public String getDesktopLauncherFile(String elNombreDeArchivo) {
		// No separator is added; the name joins getLibDirectory directly, which on Linux ends in
		// '/', giving /opt/Agente-MIBEDEX/lib/x.desktop.
		return getLibDirectory() + elNombreDeArchivo + ".desktop";
	}

	public String getAgentConfigFilePath() {
		return getInstallDirectory() + File.separator + "Agente-MIBEDEX.cfg";
	}

	public String getCfgFile(String elNombreDeArchivo) {
		return getInstallDirectory() + File.separator + elNombreDeArchivo + ".cfg";
	}

	public String getMacAppContentsPath() {
		return "/Applications/Agente-MIBEDEX.app/Contents/";
	}

	public String getLogoFile(String elNombreDeArchivo) {
		String laRutaDelArchivoLogo = "";

		// The extension follows the platform icon format, .icns on macOS and .png on Linux; other
		// systems get the empty string.
		switch (OperatingSystem.current) {
			case mac:
				laRutaDelArchivoLogo = getResourcesDirectory() + "/" +
						elNombreDeArchivo + ".icns";
				break;
			case linux:
				laRutaDelArchivoLogo = getResourcesDirectory() + "/" +
						elNombreDeArchivo + ".png";
				break;
			default:
				break;
		}
		return laRutaDelArchivoLogo;
	}

	public String getDesktopFilePath(String elNombreDeArchivo) {
		// If getDesktopEntriesDirectory found no folder, the prefix is empty and the relative name
		// x.desktop is checked against the working directory; whenever the file is not found, the
		// /usr/local/share/applications/ path is returned whether or not it exists.
		String laRutaDelArchivoDesktop = getDesktopEntriesDirectory() +
				elNombreDeArchivo + ".desktop";

		boolean esCorrectaLaRuta = (new File(laRutaDelArchivoDesktop)).exists();
		if (!esCorrectaLaRuta) {
			laRutaDelArchivoDesktop = "/usr/local/share/applications/" + elNombreDeArchivo +
					".desktop";
		}
		return laRutaDelArchivoDesktop;
	}

	public String getDesktopEntriesDirectory() {
		String elNombreDeAplicacion = "";
		// /usr/share/applications/ is preferred over /usr/local/share/applications/; the empty
		// string means neither exists.
		if ((new File("/usr/share/applications/")).exists()) {
			elNombreDeAplicacion = "/usr/share/applications/";
		} else if ((new File("/usr/local/share/applications/")).exists()) {
			elNombreDeAplicacion = "/usr/local/share/applications/";
		}
		return elNombreDeAplicacion;
	}

	public String getAppFolderPath(String elNombreDeArchivo) {
		String laRutaCarpetaAplicacion = "";

		switch (OperatingSystem.current) {
			case mac:
				laRutaCarpetaAplicacion = "/Applications/" + elNombreDeArchivo + ".app";
				break;
			case linux:
				laRutaCarpetaAplicacion = "/opt/" + elNombreDeArchivo;
				break;
			default:
				break;
		}
		return laRutaCarpetaAplicacion;
	}

	public void clearDownloadDirectory() throws Exception {
		String elDirectorio = getUserDataDirectory() + File.separator + "descarga";
		File elArchivoDirectorio = new File(elDirectorio);
		if (elArchivoDirectorio.exists()) {

			// Each top-level entry is deleted before the folder itself, since File.delete removes
			// a folder only once it is empty.
			String[] losArchivosEnLaCarpeta = elArchivoDirectorio.list();
			for (String elArchivo : losArchivosEnLaCarpeta) {
				File elArchivoAEliminar = new File(elArchivoDirectorio.getPath(), elArchivo);
				elArchivoAEliminar.delete();
			}
			elArchivoDirectorio.delete();
		}
	}

	public void clearJdk8Installation() {
		PathResolver elControladorDeDirecciones = new PathResolver();
		String elDirectorio = elControladorDeDirecciones.getUserDataDirectory();
		File elArchivoDirectorio = new File(elDirectorio);
		if (elArchivoDirectorio.exists()) {
			// Wipes the user data folder only when the jar's manifest reports a Build-Jdk
			// containing 1.8, for example 1.8.0_201; a missing folder, manifest or attribute
			// leaves everything in place.
			String laVersionDelJdk = readBuildJdk(elDirectorio);
			if (laVersionDelJdk != null && laVersionDelJdk.contains("1.8")) {
				String[] losArchivosEnLaCarpeta = elArchivoDirectorio.list();
				for (String elArchivo : losArchivosEnLaCarpeta) {
					File elArchivoAEliminar = new File(elArchivoDirectorio.getPath(), elArchivo);
					elArchivoAEliminar.delete();
				}
				elArchivoDirectorio.delete();
			}
		}
	}

	public String readBuildJdk(String laRutaDelDirectorioPublico) {
		String laVersionDelJdk = "";
		boolean existeLaRuta = false;

		try {
			String laRutaDelManifest = "/bccr-firma-fva-clienteMultiplataforma.jar!/META-INF/MANIFEST.MF";
			// For a folder d the URL is
			// jar:file:d/bccr-firma-fva-clienteMultiplataforma.jar!/META-INF/MANIFEST.MF, so the
			// argument is the folder holding the jar.
			URL laUrlDelManifest = new URL("jar:file:" + laRutaDelDirectorioPublico + laRutaDelManifest);

			existeLaRuta = (new File(laRutaDelDirectorioPublico)).exists();
			if (existeLaRuta) {
				URLConnection laConexion = laUrlDelManifest.openConnection();
				// Caching is turned off so each call reads the jar as it is on disk now rather
				// than a cached copy.
				laConexion.setUseCaches(false);
				try (InputStream elFlujoDelManifest = laConexion.getInputStream()) {
					Manifest elManifest = new Manifest(elFlujoDelManifest);

					Attributes losAtributosDelManifest = elManifest.getMainAttributes();
					laVersionDelJdk = losAtributosDelManifest.getValue("Build-Jdk");
				}
			} else {
				laVersionDelJdk = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the folder is missing, the attribute value (or null if absent) after a
		// successful read, and the empty string when reading fails.
		return laVersionDelJdk;
	}

	public long getFileLength(String laRutaConArchivo) throws Exception {
		File elArchivoDirectorio = new File(laRutaConArchivo);
		// File.length returns 0 for a missing file rather than throwing.
		return elArchivoDirectorio.length();
	}

	public void clearAppDirectory() throws Exception {
		// getAppBundleDirectory is empty outside macOS, and an empty File does not exist, so
		// nothing is deleted there.
		String elDirectorio = getAppBundleDirectory();
		File elArchivoDirectorio = new File(elDirectorio);
		if (elArchivoDirectorio.exists()) {
			String[] losArchivosEnLaCarpeta = elArchivoDirectorio.list();
			for (String elArchivo : losArchivosEnLaCarpeta) {
				File elArchivoAEliminar = new File(elArchivoDirectorio.getPath(), elArchivo);
				elArchivoAEliminar.delete();
			}
			elArchivoDirectorio.delete();
		}
	}

	public void recreateDownloadDirectory() throws Exception {
		// Clearing first means the folder is recreated empty; createDirectories also builds any
		// missing parents.
		clearDownloadDirectory();
		String elDirectorio = getUserDataDirectory() + File.separator + "descarga";

		Path elPathDelDirectorio = Paths.get(elDirectorio);
		Files.createDirectories(elPathDelDirectorio);
	}

	public String getUserDataDirectory() {
		String laCarpetaCache = "cache";
		Path laCarpetaPersona = Paths.get(System.getProperty("user.home"));
		String laRutaDelDirectorioPublico;
		// macOS and Linux append a separator plus '.', so the result ends in '/.', for example
		// /home/u/.cache/Agente-MIBEDEX/.; Windows and other systems return the folder without it.
		switch (OperatingSystem.current) {
			case mac:
				laRutaDelDirectorioPublico = laCarpetaPersona
						.resolve("Library")
						.resolve("Application Support")
						.resolve("Agente-MIBEDEX") + File.separator +".";
				break;
			case linux:
				laRutaDelDirectorioPublico = laCarpetaPersona
						.resolve("." + laCarpetaCache)
						.resolve("Agente-MIBEDEX")
						.toString() + File.separator +".";
				break;
			case win:
				laRutaDelDirectorioPublico = laCarpetaPersona
						.resolve("AppData")
						.resolve("Local")
						.resolve("Agente-MIBEDEX")
						.toString();
				break;
			default:
				laRutaDelDirectorioPublico = laCarpetaPersona
						.resolve(".Agente-MIBEDEX")
						.toString();
				break;
		}

		// Every call creates the folder if needed, so callers can write into it right away.
		ensureDirectoryExists(laRutaDelDirectorioPublico);
		return laRutaDelDirectorioPublico;
	}

	private void ensureDirectoryExists(String laRutaDelDirectorioPublico) {
		Path elPathDelDirectorio = Paths.get(laRutaDelDirectorioPublico);
		if (!Files.exists(elPathDelDirectorio)) {
			try {
				// Crea la carpeta junto con sus directorios padres
				Files.createDirectories(elPathDelDirectorio);
			} catch (IOException e) {
				// The IOException becomes unchecked, so getUserDataDirectory and every path built
				// on it can throw at run time when the folder cannot be made.
				throw new RuntimeException(e);
			}
		}
	}

	public String getBinDirectory() {
		String elArchiviBinPrivado = "";

		switch (OperatingSystem.current) {
			case mac:
				// The macOS value has no trailing slash, unlike Linux; getLibDirectory returns the
				// same macOS folder.
				elArchiviBinPrivado = "/Applications/Agente-MIBEDEX.app/Contents/MacOS";
				break;
			case linux:
				elArchiviBinPrivado = "/opt/Agente-MIBEDEX/bin/";
				break;
			default:
				break;
		}
		return elArchiviBinPrivado;
	}

	public String getLibDirectory() {
		String elArchiviBinPrivado = "";

		switch (OperatingSystem.current) {
			case mac:
				elArchiviBinPrivado = "/Applications/Agente-MIBEDEX.app/Contents/MacOS";
				break;
			case linux:
				elArchiviBinPrivado = "/opt/Agente-MIBEDEX/lib/";
				break;
			default:
				break;
		}
		return elArchiviBinPrivado;
	}

	public String getInstallDirectory() {
		String laRutaDeLaInstalacion = "";
		boolean existeLaRuta = false;

		switch (OperatingSystem.current) {
			case mac:
				laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/Contents/app/";
				existeLaRuta = (new File(laRutaDeLaInstalacion)).exists();
				if (!existeLaRuta) {
					laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/Contents/app/";
				}
				break;
			case linux:
				laRutaDeLaInstalacion = "/opt/Agente-MIBEDEX/lib/app/";
				existeLaRuta = (new File(laRutaDeLaInstalacion)).exists();
				if (!existeLaRuta) {
					laRutaDeLaInstalacion = "/opt/Agente-MIBEDEX/lib/app/";
				}
				break;
			case win:
				laRutaDeLaInstalacion = System.getenv("ProgramFiles") + "/Agente-MIBEDEX/lib/app/";
				break;
			default:
				break;
		}
		// Paths.get drops the trailing slash and on Windows turns '/' into '\'; outside the three
		// known systems it yields the empty string.
		return Paths.get(laRutaDeLaInstalacion).toString();
	}

	public String getResourcesDirectory() {
		String laRutaDeLaInstalacion = "";
		boolean existeLaRuta = false;

		switch (OperatingSystem.current) {
			case mac:
				laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/Contents/Resources/";
				existeLaRuta = (new File(laRutaDeLaInstalacion)).exists();
				if (!existeLaRuta) {
					laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/Contents/Resources/";
				}
				break;
			case linux:
				laRutaDeLaInstalacion = "/opt/Agente-MIBEDEX/lib/";
				existeLaRuta = (new File(laRutaDeLaInstalacion)).exists();
				if (!existeLaRuta) {
					laRutaDeLaInstalacion = "/opt/Agente-MIBEDEX/lib/";
				}
				break;
			default:
				break;
		}
		// Same normalisation as getInstallDirectory, which is why getLogoFile adds its own '/'.
		return Paths.get(laRutaDeLaInstalacion).toString();
	}

	public String getAppBundleDirectory() {
		String laRutaDeLaInstalacion = "";
		boolean existeLaRuta = false;

		switch (OperatingSystem.current) {
			case mac:
				// Only macOS has a bundle folder; elsewhere the result is the empty string.
				laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/";
				existeLaRuta = (new File(laRutaDeLaInstalacion)).exists();
				if (!existeLaRuta) {
					laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/";
				}
				break;
			default:
				break;
		}
		return Paths.get(laRutaDeLaInstalacion).toString();
	}
}
