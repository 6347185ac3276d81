/*
 * Stand-in: arranca en esta máquina (127.0.0.1) los servidores de prueba que sustituyen a los
 * servicios remotos del agente: el hub de firma (SignalR), los servicios REST y el servidor de
 * actualizaciones. No es parte del producto.
 * Uso: java -cp ... servidores.Servidores   (las órdenes del hub se escriben en la entrada estándar)
 */
package servidores;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

public class Servidores {

	public static final int PUERTO_HTTPS = 8443;
	public static final int PUERTO_HTTP = 8080;
	public static final String ALMACEN = System.getProperty("servidores.almacen", "stubs/generado/servidor.p12");
	public static final char[] CLAVE = "changeit".toCharArray();

	private static HttpsServer https;
	private static HttpServer http;

	public static synchronized void iniciar() throws Exception {
		if (https != null) return;
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (FileInputStream entrada = new FileInputStream(ALMACEN)) {
			almacen.load(entrada, CLAVE);
		}
		KeyManagerFactory llaves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		llaves.init(almacen, CLAVE);
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(llaves.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", PUERTO_HTTPS), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(contexto));
		https.setExecutor(Executors.newCachedThreadPool());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PUERTO_HTTP), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		// Cada stand-in registra sus rutas aquí.
		ServicioDeCertificados.registrar(https);
		ServicioDeAutenticacion.registrar(https, http);
		ServicioDeFirma.registrar(https, http);
		ServicioDeValidacion.registrar(https);
		Hub.registrar(https);
		ServicioDeRegistroMovil.registrar(https, http);
		ServicioDeConfiguracion.registrar(https);
		ServidorDeActualizaciones.registrar(http);
		https.start();
		http.start();
	}

	public static synchronized void detener() {
		if (https != null) https.stop(0);
		if (http != null) http.stop(0);
		https = null;
		http = null;
	}

	public static void main(String[] args) throws Exception {
		iniciar();
		System.out.println("Servidores de prueba en https://127.0.0.1:" + PUERTO_HTTPS + "/ y http://127.0.0.1:" + PUERTO_HTTP + "/");
		Hub.lea(System.in);
	}
}
