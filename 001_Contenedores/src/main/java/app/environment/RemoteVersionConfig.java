/*
 * Reads named values from two remote properties files. One sits under the hub's scheme and host,
 * the other under the service URL chosen by ServiceUrlResolver. Each getter opens a fresh
 * connection, scans lines for the first one beginning with the key followed by "=", and returns
 * the text after it. Lookup errors are logged or printed rather than thrown. A missing or
 * unparsable value makes the two service version getters return 0, while the hub interval getter
 * parses its value without a guard. Every construction first runs StartupGuard.verify.
 */
package app.environment;

import app.updater.StartupGuard;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

public class RemoteVersionConfig {

	static final Logger logger = Logger.getLogger(RemoteVersionConfig.class);

	public RemoteVersionConfig() {
		StartupGuard losPermisos = new StartupGuard();
		// Runs in the constructor, so each new instance repeats verify before any lookup.
		losPermisos.verify();
	}

	public String getMinimumLinuxVersion() {
		return readHubProperty("versionMinimaLinux");
	}

	public String getCurrentLinuxVersion() {
		return readHubProperty("versionActualLinux");
	}

	public int getUpdateCheckIntervalHours() {
		// Unlike the two service getters below, a parse failure here is not caught and reaches the
		// caller.
		return Integer.parseInt(readHubProperty("tiempoEnHorasConsultaActualizacion"));
	}

	public int getUpdaterVersion() {
		// Stays 0 when the value is absent or not an integer, because the catch only prints.
		int laVersionDelActualizador = 0;
		try {
			laVersionDelActualizador = Integer
					.parseInt(readServiceProperty("versionDelActualizador"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return laVersionDelActualizador;
	}

	public int getClientVersion() {
		int laVersionDelClienteFirmador = 0;
		try {
			laVersionDelClienteFirmador = Integer.parseInt(readServiceProperty("version"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return laVersionDelClienteFirmador;
	}

	private String readHubProperty(String laLlaveDeLaPropiedad) {
		String lineaDeLectura;
		String elValorDeLaPropiedad = "";
		try (BufferedReader elBuferDelArchivoDescargado = openHubConfiguration()) {
			while ((lineaDeLectura = elBuferDelArchivoDescargado.readLine()) != null) {
				// The first line that starts with the key and "=" is taken, so a key that is part
				// of another key, such as version in versionDelActualizador, does not match its line.
				if (lineaDeLectura.startsWith(laLlaveDeLaPropiedad + "=")) {
					// replace strips every occurrence of the key and "=", not just the leading
					// one; for the line version=12 the result is 12.
					elValorDeLaPropiedad = lineaDeLectura.replace(
							laLlaveDeLaPropiedad + "=", "");
					break;
				}
			}
			elBuferDelArchivoDescargado.close();
		} catch (Exception e) {
			logger.error(
					"Ocurrió un error al consultar la versión en el servidor.",
					e);
		}
		return elValorDeLaPropiedad;
	}

	private BufferedReader openHubConfiguration() throws Exception {
		String elDominio = getHubDomain();
		// Only the scheme and authority of the hub URL are kept, so the file path is resolved from
		// the server root.
		URL directorioVirtualPublico = new URL(elDominio
				+ "Bccr.Firma.Fva.Cliente.Consultas.SI/configuracion.properties");
		return new BufferedReader(new InputStreamReader(
				directorioVirtualPublico.openStream()));
	}

	private String getHubDomain() throws URISyntaxException,
			Configuracion.ExcepcionDeConfiguracion {
		Configuracion.RepositorioDeConfiguracion elRepositorio = new Configuracion.RepositorioDeConfiguracion();
		String laUrlDelHub = elRepositorio.obtenerUrlDelHub();
		URI laUri = new URI(laUrlDelHub);
		return laUri.getScheme() + "://" + laUri.getAuthority() + "/";
	}

	/**
	 * Same line scan as readHubProperty, but reads the service configuration and only prints
	 * errors instead of logging them.
	 */
	private String readServiceProperty(String laLlaveDeLaPropiedad) {
		String lineaDeLectura;
		String elValorDeLaPropiedad = "";
		try (BufferedReader elBuferDelArchivoDescargado = openServiceConfiguration()) {
			while ((lineaDeLectura = elBuferDelArchivoDescargado.readLine()) != null) {
				if (lineaDeLectura.startsWith(laLlaveDeLaPropiedad + "=")) {
					elValorDeLaPropiedad = lineaDeLectura.replace(
							laLlaveDeLaPropiedad + "=", "");
					break;
				}
			}
			elBuferDelArchivoDescargado.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return elValorDeLaPropiedad;
	}

	private BufferedReader openServiceConfiguration() throws Exception {
		ServiceUrlResolver lasPropiedadesDeConfiguracionLocal = new ServiceUrlResolver();
		// getServiceUrl may resolve a host and open an HTTPS connection to choose between the WAN
		// and fallback URL before this file is fetched.
		URL directorioVirtualPublico = new URL(
				lasPropiedadesDeConfiguracionLocal.getServiceUrl()
						+ "recursosLiberica17/configuracion.properties");
		return new BufferedReader(new InputStreamReader(
				directorioVirtualPublico.openStream()));
	}
}
