/*
 * Picks the service base URL from the local config file. It prefers urlDelServicioWan and falls
 * back to urlDelServicio when the WAN host name does not resolve or an HTTPS request to it does
 * not return 403. The config file path comes from PathResolver, and the file is read again for
 * each property lookup. The reachability probe builds its TLS context from TrustStoreManager's
 * trust manager.
 */
package app.environment;

import app.runtime.TrustStoreManager;
import app.runtime.PathResolver;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ServiceUrlResolver {

	public String getServiceUrl() throws Exception {
		String laUrl = readLocalProperty("urlDelServicioWan");
		boolean pudoConectar = resolvesHost(laUrl);
		boolean hayConexionConElSitio = false;
		if (pudoConectar) {
			hayConexionConElSitio = isSiteReachable(laUrl);
		}
		// The fallback value is returned without being tested.
		if (!pudoConectar || !hayConexionConElSitio) {
			laUrl = readLocalProperty("urlDelServicio");
		}
		return laUrl;
	}

	private String readLocalProperty(String laPropiedad) throws Exception {
		PathResolver elManejadorDeRutas = new PathResolver();
		Properties lasPropiedades = new Properties();
        String laRutaDelServicio = elManejadorDeRutas.getConfigFilePath();
        try (FileInputStream elArchivo = new FileInputStream(laRutaDelServicio)) {
            lasPropiedades.load(elArchivo);
        }
        // A missing key gives null here.
        String elValorDeLaPropiedad = (String)lasPropiedades.get(laPropiedad);
		return elValorDeLaPropiedad;
	}

	private boolean resolvesHost(String laUrl) {
		boolean pudoConectar = false;
		try {
			// Se reduce la URL al nombre del host
			laUrl = laUrl.replace("Bccr.Firma.Fva.Actualizador.ClienteFirmadorJava/",
					"");
			laUrl = laUrl.replace("/", "");
			laUrl = laUrl.replace("https:", "");
			// Any resolved address counts as success; an unknown host throws and yields false.
			InetAddress[] laIp = InetAddress.getAllByName(laUrl);
			if (laIp.length > 0)
				pudoConectar = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pudoConectar;
	}

	private boolean isSiteReachable(String elUrl) {
		boolean hayConexion = false;
		URL url;
		try {
			// A malformed URL, a non-HTTPS connection or a TLS failure all end in the catch and
			// give false.
			url = new URL(elUrl);
			HttpsURLConnection urlConn = (HttpsURLConnection) url
					.openConnection();
			SSLContext elContextoSSL = SSLContext.getInstance("TLS");
			TrustStoreManager elCacert = new TrustStoreManager();
			elContextoSSL.init(null,
					new TrustManager[] { elCacert.buildTrustManager() }, null);
			urlConn.setSSLSocketFactory(elContextoSSL.getSocketFactory());
			urlConn.connect();
			// Un 403 indica que el sitio respondió
			if (urlConn.getResponseCode() == 403)
				hayConexion = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hayConexion;
	}
}
