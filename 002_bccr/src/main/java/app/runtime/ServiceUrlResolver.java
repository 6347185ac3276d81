package app.runtime;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Resuelve la URL del servicio según conectividad WAN.
 */
public class ServiceUrlResolver {

	public ServiceUrlResolver() {
	}

	/**
	 * Determina la URL del servicio a validar:
	 * lee la URL WAN del config.properties; si el host se resuelve por red y
	 * el servicio responde, se usa esa; si no, se usa la URL local.
	 *
	 * @return la URL del servicio (WAN o local)
	 * @throws Exception si el config.properties no es legible
	 */
	public String resolveServiceUrl() throws Exception {
		// config.properties is reread on every call. The WAN URL is kept only when its host
		// resolves and the service answers. A missing WAN property makes the replace calls in
		// isHostReachable throw, which is caught there, so the local URL is used.
		String laUrl = readProperty("urlDelServicioWan");
		boolean pudoConectar = isHostReachable(laUrl);
		boolean hayConexionConElSitio = false;
		if (pudoConectar) {
			hayConexionConElSitio = canReachService(laUrl);
		}

		if (!pudoConectar || !hayConexionConElSitio) {
			laUrl = readProperty("urlDelServicio");
		}
		return laUrl;
	}

	private String readProperty(String laPropiedad) throws Exception {
		PathResolver elManejadorDeRutas = new PathResolver();
		Properties lasPropiedades = new Properties();
		String laRutaDelServicio = elManejadorDeRutas.getConfigFilePath();
		try (FileInputStream elFlujo = new FileInputStream(laRutaDelServicio)) {
			lasPropiedades.load(elFlujo);
		}
		String elValorDeLaPropiedad = (String) lasPropiedades.get(laPropiedad);
		return elValorDeLaPropiedad;
	}

	private boolean isHostReachable(String laUrl) {
		boolean pudoConectar = false;

		try {
			laUrl = laUrl.replace("Bccr.Firma.Fva.Actualizador.ClienteFirmadorJava/", "");
			laUrl = laUrl.replace("/", "");
			laUrl = laUrl.replace("https:", "");
			InetAddress[] laIp = InetAddress.getAllByName(laUrl);
			if (laIp.length > 0) {
				pudoConectar = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pudoConectar;
	}

	private boolean canReachService(String elUrl) {
		boolean hayConexion = false;
		HttpsURLConnection urlConn = null;
		try {
			URL url = new URL(elUrl);
			urlConn = (HttpsURLConnection) url.openConnection();

			//Hay que configurar un trustmanager con el cacert
			SSLContext elContextoSSL = SSLContext.getInstance("TLS");
			TrustStoreManager elCacert = new TrustStoreManager();

			// The context is set on this connection only; the JVM's default socket factory is
			// unchanged.
			elContextoSSL.init(null, new TrustManager[] {
					elCacert.buildTrustManager()
			}, null);

			urlConn.setSSLSocketFactory(elContextoSSL.getSocketFactory());
			urlConn.connect();
			// Only a 403 response counts as reachable. Any other status, including 200, falls back
			// to the local URL.
			if (urlConn.getResponseCode() == 403) {
				hayConexion = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}

		return hayConexion;
	}
}
