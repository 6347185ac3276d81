package microsoft.aspnet.signalr.client.utileria;

import java.io.File;

import microsoft.aspnet.signalr.client.ssl.Constantes;

public class UtileriaDeRutas {
	private static String elSistemaOperativo;
	private static String OSArch = System.getProperty("os.arch").toLowerCase();	
	private static String laRutaDeLaLibreriaPKCS11 = "";

	/**
	 * Obtiene la ruta donde se encuentra la librería PKCS11 dependiendo del sistema operativo en el que se ejecuta el agente.
	 *
	 * @return la ruta donde está ubicada la librería PKCS11.
	 */
	public static String ObtengaLaRutaDeLaLibreriaPKCS11() throws Exception {
		// Reset first because the static field is built with +=. Without the reset, repeated calls
		// would keep appending paths.
		laRutaDeLaLibreriaPKCS11="";
		DetermineElSistemaOperativo();
		// Checked in this order: Windows, then Linux, then "os x". Any other system throws.
		if (elSistemaOperativo.toLowerCase().contains(Constantes.WINDOWS_OS_NAME)) {
			laRutaDeLaLibreriaPKCS11 += ObtenerDirectorioDeWindows() + File.separator + Constantes.PKCS11_WINDOWS;
		} else if (elSistemaOperativo.toLowerCase().contains(Constantes.LINUX_OS_NAME)) {
			// Only the exact value "amd64" selects the 64-bit library.
			if(OSArch.equalsIgnoreCase("amd64")) {
    			laRutaDeLaLibreriaPKCS11 += Constantes.PKCS11_LINUX_X64;
			}
			else{
    			laRutaDeLaLibreriaPKCS11 += Constantes.PKCS11_LINUX_X86;
			}
		} else if (elSistemaOperativo.toLowerCase().contains(Constantes.MAC_OS_NAME)) {
			laRutaDeLaLibreriaPKCS11 += Constantes.PKCS11_MAC;	
		} else {
			throw new Exception("El sistema operativo no es soportado");
		}
		return laRutaDeLaLibreriaPKCS11;
	}

	/**
	 * Obtiene el sistema operativo.
	 *
	 * @return el sistema operativo.
	 */
	public static String DetermineElSistemaOperativo() {
		elSistemaOperativo = "";
		elSistemaOperativo = System.getProperty("os.name");
		return elSistemaOperativo;
	}

	/**
	 * Obtiene el directorio de la instalación de windows.
	 * La ruta se obtiene de las variables de entorno de la computadora
	 *
	 * @return el directorio de instalación de windows.
	 */
	public static String ObtenerDirectorioDeWindows() {
		String direccionDeWindows = System.getenv("SystemRoot");
		// Falls back to WINDIR when SystemRoot is unset or empty.
		if (direccionDeWindows == null || direccionDeWindows.equalsIgnoreCase("")) {
			direccionDeWindows = System.getenv("WINDIR");
		}
		// Example: SystemRoot "C:\Windows" gives "C:\Windows\system32".
		String directorioDeWindows = (direccionDeWindows + File.separator + "system32");
		return directorioDeWindows;
	}

	/**
	 * Establece si el sistema operativo en el que se ejecuta el agente es Linux de 32 bits.
	 *
	 * @return TRUE si el sistema operativo donde se ejecuta el agente es Linux de 32 bits; de lo contrario, FALSE.
	 */
	public static boolean esSistemaOperativoLinuxDeX86() {
		// True for Linux on every architecture except "amd64", including other 64-bit ones.
		if (DetermineElSistemaOperativo().toLowerCase().contains(Constantes.LINUX_OS_NAME) && !OSArch.toLowerCase().equalsIgnoreCase("amd64")) {
			return true;
		}
		return false;
	}
}
