/*
 * Checks whether this machine is ready to sign: connected card readers, hub reachability, an
 * installed PKCS#11 library and, on Linux, the installed component version. runConnectivityChecks
 * builds a CheckResult list with the reader check first and the hub check second.
 * evaluateRequirements reduces any such list to one pass/fail and stores it as AppState.errorCode;
 * allRequirementsMet does the same reduction without touching state. checkHubConnection also sets
 * the hubReachable field read by checkIdProtectVersion, so versions are only compared after a hub
 * check on the same instance has seen a 403. HTTPS probes use a TLS context built from
 * TrustStoreManager's trust manager and treat a 403 reply as proof the service answered.
 */
package app.environment;

import app.runtime.TrustStoreManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;

import app.session.AppState;
import app.system.AppPaths;
import app.system.OperatingSystem;
import Estados.OutcomeStatus;
import smartcard.CardReaderManager;

public class RequirementsChecker {

	static final Logger logger = Logger.getLogger(RequirementsChecker.class);

	/**
	 * Reset to false at the start of each checkHubConnection call and set true only on a 403
	 * reply.
	 */
	private boolean hubReachable;

	public ArrayList<CheckResult> runConnectivityChecks() {
		ArrayList<CheckResult> elResultado = new ArrayList<CheckResult>();
		// Results go in fixed order: readers first, hub second.
		CheckResult elResultadoDeValidacion = checkCardReaders();
		elResultado.add(elResultadoDeValidacion);
		elResultadoDeValidacion = checkHubConnection();
		elResultado.add(elResultadoDeValidacion);
		return elResultado;
	}

	/**
	 * @param archivoOrigen
	 *            Ruta del archivo origen
	 * @param archivoDestino
	 *            Ruta del archivo destino
	 * @return true si la copia tuvo exito
	 */
	public boolean copyFile(String archivoOrigen, String archivoDestino) {
		File origin = new File(archivoOrigen);
		File destination = new File(archivoDestino);
		// Returns false without creating the destination when the source doesn't exist.
		if (origin.exists()) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(origin);
				// FileOutputStream creates or truncates the destination, so an existing file is
				// overwritten.
				out = new FileOutputStream(destination);

				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream; with a 1024-byte buffer, a 2500-byte file is
				// written as 1024, 1024 and 452 bytes.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				// Closing here lets an error on close surface as IOException and return false; the
				// finally block repeats the close and ignores its errors.
				in.close();
				out.close();
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
		}
		return false;

	}

	/**
	 * Copia el archivo de configuracion al directorio el cual es accesible por
	 * el cliente de firmador
	 */
	public void copyDefaultConfig() {

		String elNombreDelArchivo = "config.properties";
		// Si no existe el config en el directorio Public toca copiarlo
		File elArchivoConfigEnPublica = new File(
				AppPaths.getPublicDirectory() + File.separator
						+ elNombreDelArchivo);
		// Copies only when the file is missing, so a config already in the public directory is
		// left as it is.
		if (!elArchivoConfigEnPublica.exists()) {

			copyFile(AppPaths.getInstallDirectory() + File.separator
					+ elNombreDelArchivo,
					AppPaths.getPublicDirectory() + File.separator
							+ elNombreDelArchivo);
		}
	}

	/**
	 * Sets AppState pkcs11LibraryFound from whether either PKCS#11 library exists at the fixed path for
	 * this OS and architecture.
	 */
	public void checkPkcs11Library() {

		File elComponente = null;
		File elComponenteV2 = null;
		// os.name is matched by lower-cased substring, e.g. Windows 10 matches windows and Mac OS
		// X matches os x.
		String elSistemaOperativo = getOsName();

		try {
			// 1) Buscar la libreria PKCS#11 instalada
			if (elSistemaOperativo.toLowerCase().contains("windows")) {
				elComponente = new File(AppPaths.getWindowsSystemDirectory()
						+ File.separator + "asepkcs.dll");
				elComponenteV2 = new File(
						"C:/Program Files/Smart Card Middleware/bin/idoPKCS.dll");
			} else if (elSistemaOperativo.toLowerCase().contains("linux")) {
				// Verificar que tipo de procesador es el que tiene.
				if (AppPaths.getOsArch().equalsIgnoreCase("amd64"))// 64Bits
				{
					elComponente = new File("/usr/lib/x64-athena/libASEP11.so");
					elComponenteV2 = new File("/usr/lib/SCMiddleware/libidop11.so");
				} else // 32 bits
				{
					elComponente = new File("/usr/lib/x86-athena/libASEP11.so");
					elComponenteV2 = new File("/usr/lib/SCMiddleware/libidop11.so");
				}
			} else if (elSistemaOperativo.toLowerCase().contains("os x")) {
				elComponente = new File("/usr/local/lib/libASEP11.dylib");
				elComponenteV2 = new File("/Library/SCMiddleware/libidop11.dylib");
			} else {
				logger.error("El sistema operativo no es soportado");
			}

			// 2) Si no existe en el sistema, error.
			if (!elComponente.exists() && !elComponenteV2.exists()) {
				if (elSistemaOperativo.toLowerCase().contains("windows")) {
					logger.error("No se encuentra instalado la libreria de PKCS11 en la ruta especifica. Ruta: C:/Program Files/Smart Card Middleware/bin/idoPKCS.dll.");
				} else if (elSistemaOperativo.toLowerCase().contains("linux")) {
					// Verificar que tipo de procesador es el que tiene.
					if (AppPaths.getOsArch().equalsIgnoreCase("amd64"))// 64Bits
					{
						logger.error("No se encuentra instalado la libreria de PKCS11 en la ruta especifica. Ruta: /usr/lib/SCMiddleware/libidop11.so.");
					} else // 32 bits
					{
						logger.error("No se encuentra instalado la libreria de PKCS11 en la ruta especifica. Ruta: /usr/lib/SCMiddleware/libidop11.so.");
					}
				} else if (elSistemaOperativo.toLowerCase().contains("os x")) {
					logger.error("No se encuentra instalado la libreria de PKCS11 en la ruta especifica. Ruta: /Library/SCMiddleware/libidop11.dylib.");
				}

				// If anything throws before this branch, pkcs11LibraryFound keeps its previous
				// value, since the catch only logs.
				AppState.getInstance().pkcs11LibraryFound = false;
			} else {
				AppState.getInstance().pkcs11LibraryFound = true;
			}
		}
		// Cualquier fallo durante la verificacion se registra en el log
		catch (Throwable e) {
			logger.error("Throwable : " + "Sistema operativo " + elSistemaOperativo + "path " + 
							"C:/Program Files/Smart Card Middleware/bin/idoPKCS.dll" + "exception " + e.getMessage());
		}
	}

	private String getOsName() {
		return System.getProperty("os.name");
	}

	private CheckResult checkCardReaders(){
		CheckResult elResultado = new CheckResult();
		try {
			CardReaderManager losLectores = CardReaderManager.getInstance();
			int laCantidadDeLectoresConectados = losLectores
					.countConnectedReaders();
			// Passes when at least one reader is connected; a count of 0 fails.
			if (laCantidadDeLectoresConectados > 0) {
				elResultado.passed = true;
				elResultado.message = "No hay lectores de tarjetas conectados.";
			} else {
				elResultado.passed = false;
				elResultado.message = "No hay lectores de tarjetas conectados.";
			}
		} catch (Throwable e) {
			logger.error("HayLectoresConectados:Throwable " + e.toString()
					+ e.getLocalizedMessage());
			elResultado.passed = false;
			elResultado.message = "No hay lectores de tarjetas conectados.";
		}
		return elResultado;
	}

	private CheckResult checkHubConnection() {
		Configuracion.RepositorioDeConfiguracion elRepositorio = new Configuracion.RepositorioDeConfiguracion();
		CheckResult elResultado = new CheckResult();
		// Reset before probing so a failed probe never leaves an earlier true in place.
		hubReachable = false;
		try {
			String elUrlDelHub = elRepositorio.obtenerUrlDelHub();
			URL url = new URL(elUrlDelHub);
			HttpsURLConnection urlConn = (HttpsURLConnection) url
					.openConnection();
			// A fresh TLS context per probe trusts only what TrustStoreManager's trust manager
			// accepts, with default key managers and random source.
			SSLContext elContextoSSL = SSLContext.getInstance("TLS");
			TrustStoreManager elCacert = new TrustStoreManager();
			elContextoSSL.init(null,
					new TrustManager[] { elCacert.buildTrustManager() }, null);
			urlConn.setSSLSocketFactory(elContextoSSL.getSocketFactory());
			urlConn.connect();
			// Un 403 indica que el servicio respondió
			if (urlConn.getResponseCode() == 403) {
				elResultado.passed = true;
				elResultado.message = "No hay conexión con el servicio de Firma Digital.";
				hubReachable = true;
			} else {
				elResultado.passed = false;
				elResultado.message = "No hay conexión con el servicio de Firma Digital.";
			}
		} catch (Configuracion.ExcepcionDeConfiguracion ex) {
			logger.error("UrlNoEncontradaException : " + ex.getMessage());
			elResultado.passed = false;
			elResultado.message = "No hay conexión con el servicio de Firma Digital.";
		} catch (Exception e) {
			logger.error("Exception : " + e.getMessage());
			elResultado.passed = false;
			elResultado.message = "No hay conexión con el servicio de Firma Digital.";
		}
		return elResultado;
	}

	/**
	 * Same TLS probe as checkHubConnection for any URL, but it leaves hubReachable untouched and
	 * returns true only on a 403.
	 */
	public boolean canConnectToUrl(String elUrlDelHub) {
		boolean hayConexion = false;
		try {
			URL url = new URL(elUrlDelHub);
			HttpsURLConnection urlConn = (HttpsURLConnection) url
					.openConnection();
			SSLContext elContextoSSL = SSLContext.getInstance("TLS");
			TrustStoreManager elCacert = new TrustStoreManager();
			elContextoSSL.init(null,
					new TrustManager[] { elCacert.buildTrustManager() }, null);
			urlConn.setSSLSocketFactory(elContextoSSL.getSocketFactory());
			urlConn.connect();
			if (urlConn.getResponseCode() == 403)
				hayConexion = true;
		} catch (Exception e) {
			logger.error("Exception : " + e.getMessage());
		}
		return hayConexion;
	}

	/**
	 * An empty list counts as met because seCumplen starts true; the first failed entry stops the
	 * scan.
	 */
	public boolean evaluateRequirements(ArrayList<CheckResult> losRequisitos) {
		boolean seCumplen = true;
		for (CheckResult resultado : losRequisitos) {
			if (resultado.passed == false) {
				seCumplen = false;
				break;
			} else
				seCumplen = true; // Se cumple / no se cumple caso contrario
		}
		// Se guarda el resultado en el estado de la aplicacion
		setRequirementsStatus(seCumplen);
		return seCumplen;
	}

	/**
	 * Same reduction as evaluateRequirements, but errorCode is not written.
	 */
	public boolean allRequirementsMet(ArrayList<CheckResult> losRequisitos) {
		boolean seCumplen = true;
		for (CheckResult resultado : losRequisitos) {
			if (resultado.passed == false) {
				seCumplen = false;
				break;
			} else
				seCumplen = true; // Se cumple / no se cumple caso contrario
		}
		return seCumplen;
	}

	private CheckResult checkIdProtectVersion() {
		CheckResult elResultado = new CheckResult();
		elResultado.message = "Los instaladores de firma digital se encuentran desactualizados.";
		// Starts as passed, so systems other than Linux pass; only a lower version or an exception
		// fails it.
		elResultado.passed = true;
		try {
			String laVersionMinima = "";
			String laVersionInstalada = "";
			boolean debeValidarLaVersion = false;
			switch (OperatingSystem.current) {
			case linux:
				debeValidarLaVersion = true;
				// On Linux the minimum comes from the hub config and the installed version from
				// IdProtectDetector; if no version is detected, the throw below fails the check
				// through the catch.
				RemoteVersionConfig elConsultanteDelServicio = new RemoteVersionConfig();
				laVersionMinima = elConsultanteDelServicio.getMinimumLinuxVersion();
				IdProtectDetector elConsultanteDeVersionIDProtect = new IdProtectDetector();
				VersionResult elResultadoVersionIDProtect = elConsultanteDeVersionIDProtect
						.detectIdProtect();
				if (elResultadoVersionIDProtect.obtained) {
					laVersionInstalada = elResultadoVersionIDProtect.version;
				} else {
					throw new Exception(
							"No fue posible obtener la versión del componente de firma en Linux");
				}
				break;
			default:
				break;
			}

			// 1) Algunos sistemas operativos no pueden validar la versión, así
			// que no aplica.
			// 2) No es posible hacerlo si no hay conexión.
			// 3) Realice la validación y determine si tiene la versión mínima o
			// mayor.
			// 4) Si la versión es menor, el requisito no se cumple.
			if (debeValidarLaVersion && hubReachable) {
				VersionComparator lasReglasVersionIDProtect = new VersionComparator();
				// e.g. installed 2.4-1 against minimum 2.5 compares 2 with 2, then 4 with 5, so
				// the check fails.
				if (lasReglasVersionIDProtect.isLowerThan(laVersionInstalada,
						laVersionMinima)) {
					elResultado.passed = false;
				}
			}
		} catch (Exception ex) {
			logger.error("ValideQueTengaLaVersionMinimaDelIDProtect: "
					+ ex.getMessage());
			elResultado.passed = false;
		}
		return elResultado;
	}

	/**
	 * Maps the boolean onto OutcomeStatus, Correcto or Fallido, in the shared AppState.
	 */
	private void setRequirementsStatus(boolean seCumplenLosRequisitos) {
		if (seCumplenLosRequisitos)
			AppState.getInstance().errorCode = OutcomeStatus.Correcto;
		else
			AppState.getInstance().errorCode = OutcomeStatus.Fallido;
	}
}
