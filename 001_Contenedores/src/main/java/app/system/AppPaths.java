/*
 * Works out where this app finds things on disk for the running platform: the smart-card PKCS
 * library, the per-user data, config and cache folders, the install folder and the cacerts file
 * beside it. The platform is detected two ways: getPkcsLibraryPath and the is* checks match
 * substrings of getOsName, while the folder methods switch on OperatingSystem.current.
 * pkcsLibraryPath, osName and appDirectory are worked out once and cached in static fields.
 * getConfigDirectory and getAppDirectoryPath both go through getAppDataDirectory, so whichever of
 * them runs first decides the cached folder, and that folder is created on disk if missing.
 */
package app.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppPaths {
	/**
	 * Cached os.name value, read once by getOsName.
	 */
	private static String osName;
	/**
	 * Set once by getAppDataDirectory; every later caller gets this same Path.
	 */
	private static Path appDirectory;

	/**
	 * null means not yet resolved. It is reset to null on an unsupported OS, so each call there
	 * throws again instead of returning a cached value.
	 */
	private static String pkcsLibraryPath;

	/**
	 * The first candidate for each platform is used only if that file exists; otherwise the
	 * fallback is returned without checking that it exists. The result is cached only when the OS
	 * was recognised.
	 */
	public static String getPkcsLibraryPath() throws Exception {
		if (pkcsLibraryPath == null) {
			pkcsLibraryPath = "";
			String soNombre = getOsName();
			if (soNombre.toLowerCase().contains("windows")) {
				pkcsLibraryPath = "C:/Program Files/Smart Card Middleware/bin/idoPKCS.dll";
				File elArchivo = new File(pkcsLibraryPath);
				if (!elArchivo.exists()) {
					// The fallback comes from the Windows folder, e.g. SystemRoot C:\Windows gives
					// C:\Windows\system32\asepkcs.dll.
					pkcsLibraryPath = getWindowsSystemDirectory() + File.separator + "asepkcs.dll";
				}
			} else if (soNombre.toLowerCase().contains("linux")) {
				String soArquitectura = getOsArch();
				// getOsArch is already lowercase. Only "amd64" picks the x64 fallback; any other
				// architecture string takes the x86 one.
				if (soArquitectura.equalsIgnoreCase("amd64")) {
					pkcsLibraryPath = "/usr/lib/SCMiddleware/libidop11.so";
					File elArchivo = new File(pkcsLibraryPath);
					if (!elArchivo.exists()) {
						pkcsLibraryPath = "/usr/lib/x64-athena/libASEP11.so";
					}
				} else {
					pkcsLibraryPath = "/usr/lib/SCMiddleware/libidop11.so";
					File elArchivo = new File(pkcsLibraryPath);
					if (!elArchivo.exists()) {
						pkcsLibraryPath = "/usr/lib/x86-athena/libASEP11.so";
					}
				}
			} else if (soNombre.toLowerCase().contains("os x")) {
				pkcsLibraryPath = "/Library/SCMiddleware/libidop11.dylib";
				File elArchivo = new File(pkcsLibraryPath);
				if (!elArchivo.exists()) {
					pkcsLibraryPath = "/usr/local/lib/libASEP11.dylib";
				}
			} else {
				// Cleared before throwing so the "" set above is not cached as a result.
				pkcsLibraryPath = null;
				throw new Exception("El sistema operativo no es soportado");
			}
		}
		return pkcsLibraryPath;
	}

	public static String getOsName() {
		if (osName == null) {
			osName = System.getProperty("os.name");
		}
		return osName;
	}

	/**
	 * Prefers SystemRoot and uses WINDIR when SystemRoot is unset or empty. If both are unset,
	 * concatenation gives the text "null" followed by the separator and system32.
	 */
	public static String getWindowsSystemDirectory() {
		String direccionDeWindows = System.getenv("SystemRoot");
		if (direccionDeWindows == null || direccionDeWindows.equalsIgnoreCase("")) {
			direccionDeWindows = System.getenv("WINDIR");
		}
		String directorioDeWindows = direccionDeWindows + File.separator + "system32";
		return directorioDeWindows;
	}

	public static String getOsArch() {
		return System.getProperty("os.arch").toLowerCase();
	}

	/**
	 * Same substring rules as getPkcsLibraryPath, on the cached os.name, independent of
	 * OperatingSystem.current.
	 */
	public static boolean isMacOs() {
		if (getOsName().toLowerCase().contains("os x")) {
			return true;
		}
		return false;
	}

	public static boolean isWindows() {
		if (getOsName().toLowerCase().contains("windows")) {
			return true;
		}
		return false;
	}

	public static boolean isLinux() {
		if (getOsName().toLowerCase().contains("linux")) {
			return true;
		}
		return false;
	}

	/**
	 * directorioDeUso affects only Linux, and only on the first call. Later calls return the
	 * cached path whatever they pass. For example, a first call with "config" fixes
	 * ~/.config/Agente-MIBEDEX.
	 */
	public static Path getAppDataDirectory(String directorioDeUso) {
		if (appDirectory == null) {
			String rutaDeActualizacionDeFuentes;
			// current is fixed when OperatingSystem loads; default covers desconocido.
			switch (OperatingSystem.current) {
			case win:
				rutaDeActualizacionDeFuentes = Paths.get(System.getProperty("user.home")).resolve("AppData")
						.resolve("Local").resolve("Agente-MIBEDEX").toString();
				break;
			case mac:
				rutaDeActualizacionDeFuentes = Paths.get(System.getProperty("user.home")).resolve("Library")
						.resolve("Application Support").resolve("Agente-MIBEDEX").toString();
				break;
			case linux:
				rutaDeActualizacionDeFuentes = Paths.get(System.getProperty("user.home")).resolve("." + directorioDeUso)
						.resolve("Agente-MIBEDEX").toString();
				break;
			default:
				// On an unknown OS directorioDeUso is ignored and the folder is a dot-folder
				// directly under home.
				rutaDeActualizacionDeFuentes = Paths.get(System.getProperty("user.home")).resolve(".Agente-MIBEDEX")
						.toString();
				break;
			}
			appDirectory = Paths.get(rutaDeActualizacionDeFuentes);
			if (!Files.exists(appDirectory)) {
				try {
					// Also creates any missing parent folders; IOException is wrapped unchecked so
					// callers need no throws clause.
					Files.createDirectories(appDirectory);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return appDirectory;
	}

	/**
	 * Only the Linux branch passes a real name ("config", giving ~/.config/Agente-MIBEDEX). The
	 * others pass "", which their getAppDataDirectory branches ignore. Either way the argument
	 * counts only if this is the first call into getAppDataDirectory.
	 */
	public static String getConfigDirectory() {
		String laDireccionDelConfig = null;
		switch (OperatingSystem.current) {
		case win:
			laDireccionDelConfig = getAppDirectoryPath("");
			break;
		case mac:
			laDireccionDelConfig = getAppDirectoryPath("");
			break;
		case linux:
			laDireccionDelConfig = getAppDirectoryPath("config");
			break;
		default:
			laDireccionDelConfig = getAppDirectoryPath("");
			break;
		}
		return laDireccionDelConfig;
	}

	/**
	 * Paths.get turns the slashes into platform separators and drops the trailing one, e.g.
	 * ProgramFiles "C:\Program Files" gives C:\Program Files\Agente-MIBEDEX\app. On an unknown OS
	 * the path stays empty.
	 */
	public static String getInstallDirectory() {
		String laRutaDeLaInstalacion = "";

		switch (OperatingSystem.current) {
		case win:
			laRutaDeLaInstalacion = System.getenv("ProgramFiles") + "/Agente-MIBEDEX/app/";
			break;
		case mac:
			laRutaDeLaInstalacion = "/Applications/Agente-MIBEDEX.app/Contents/app/";
			break;
		case linux:
			laRutaDeLaInstalacion = "/opt/Agente-MIBEDEX/lib/app/";
			break;
		default:
			break;
		}

		return Paths.get(laRutaDeLaInstalacion).toString();
	}

	/**
	 * Unlike getAppDataDirectory, this is recomputed on every call, never creates the folder, and
	 * uses ~/.cache rather than ~/.config on Linux.
	 */
	public static String getPublicDirectory() {
		String laCarpetaCache = "cache";
		Path laCarpetaPersona = Paths.get(System.getProperty("user.home"));
		String laRutaDelDirectorioPublico;

		switch (OperatingSystem.current) {
		case win:
			laRutaDelDirectorioPublico = laCarpetaPersona.resolve("AppData").resolve("Local").resolve("Agente-MIBEDEX")
					.toString();
			break;
		case mac:
			// On mac and Linux the result ends in separator plus ".", e.g. ~/.cache/Agente-MIBEDEX/.
			// , while Windows and the default branch end at the folder name.
			laRutaDelDirectorioPublico = laCarpetaPersona.resolve("Library").resolve("Application Support")
					.resolve("Agente-MIBEDEX") + File.separator + ".";
			break;
		case linux:
			laRutaDelDirectorioPublico = laCarpetaPersona.resolve("." + laCarpetaCache).resolve("Agente-MIBEDEX")
					.toString() + File.separator + ".";
			break;
		default:
			laRutaDelDirectorioPublico = laCarpetaPersona.resolve(".Agente-MIBEDEX").toString();
			break;
		}

		return laRutaDelDirectorioPublico;
	}

	public static String getCacertsPath() {
		// getInstallDirectory has no trailing separator, so exactly one is added here.
		return getInstallDirectory() + File.separator + "bccr.cacerts";
	}

	/**
	 * java.io.File drops the trailing separator added here, so the result is the absolute form of
	 * the data folder with no trailing separator.
	 */
	public static String getAppDirectoryPath(String directorioDeUso) {
		String directorioHome = getAppDataDirectory(directorioDeUso) + System.getProperty("file.separator");
		File directorio = new File(directorioHome);
		return directorio.getAbsolutePath();
	}
}
