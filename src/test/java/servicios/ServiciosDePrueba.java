package servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Codigos.ClientErrorCode;
import Codigos.SignatureFormat;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.ResultadoFirmado;
import app.session.AppState;
import app.signing.request.SigningServiceClient;
import app.system.AppPaths;
import servidores.Servidores;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Ayuda de las pruebas de los clientes de servicios: config.properties apuntado a los stand-ins de esta máquina,
 * confianza en la CA de prueba (stubs/pki/generar.sh), el titular de la tarjeta de prueba en AppState y su firma
 * (SHA256withRSA, lo que la tarjeta hace con CKM_SHA256_RSA_PKCS).
 */
public class ServiciosDePrueba {

	public static final String IDENTIFICACION = "01-0123-0456";
	private static PrivateKey llave;

	public static synchronized void iniciar() throws Exception {
		AppState.getInstance().holderId = IDENTIFICACION;
		AppState.getInstance().signCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("stubs/generado/juan-firma.crt"));
		if (llave != null) return;
		String elPem = Files.readString(Path.of("stubs/generado/juan-firma.key")).replaceAll("-----[A-Z ]+-----|\\s", "");
		llave = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(elPem)));

		KeyStore laConfianza = KeyStore.getInstance(KeyStore.getDefaultType());
		laConfianza.load(null, null);
		laConfianza.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream("stubs/generado/ca.crt")));
		TrustManagerFactory losGestores = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		losGestores.init(laConfianza);
		SSLContext elContexto = SSLContext.getInstance("TLS");
		elContexto.init(null, losGestores.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(elContexto.getSocketFactory());

		// La carpeta de config.properties se fija en la primera consulta a AppPaths: si aún no, en una carpeta temporal.
		String laCasa = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("casa").toString());
		Path elArchivo = Path.of(AppPaths.getConfigDirectory(), "config.properties");
		System.setProperty("user.home", laCasa);
		Properties lasPropiedades = new Properties();
		if (Files.exists(elArchivo)) lasPropiedades.load(new FileInputStream(elArchivo.toFile()));
		// La URL WAN con puerto no se resuelve por DNS: se usa la otra (y sin seguimientoValidacionDns eso falla).
		lasPropiedades.setProperty("urlDelServicioApiWan", "https://127.0.0.1:8443/");
		lasPropiedades.setProperty("seguimientoValidacionDns", "0");
		lasPropiedades.setProperty("urlDelServicioApi", "https://127.0.0.1:8443/");
		try (FileOutputStream laSalida = new FileOutputStream(elArchivo.toFile())) {
			lasPropiedades.store(laSalida, null);
		}
		Servidores.iniciar();
	}

	/** La firma en Base64 del hash en Base64 que dio el servicio. */
	public static String firme(String elHashEnBase64) throws Exception {
		Signature laFirma = Signature.getInstance("SHA256withRSA");
		laFirma.initSign(llave);
		laFirma.update(Base64.getDecoder().decode(elHashEnBase64));
		return Base64.getEncoder().encodeToString(laFirma.sign());
	}

	/** Firma un PDF con la tarjeta por el camino del formulario: solicitar, firmar el hash, completar. */
	public static ResultadoFirmado firmeConTarjeta(Path elDocumento) throws Exception {
		SigningServiceClient elCliente = new SigningServiceClient();
		int elTipo = SignatureFormat.PADES.getValue();
		RespuestaSolicitudFirmaMovil laSolicitud = elCliente.signDocument(elTipo, elDocumento.toString(), elTipo,
				"Soy el autor de este documento", elDocumento.getFileName().toString());
		return elCliente.completeSignature(elTipo, new ResultadoFirmaSolicitud(true, ClientErrorCode.SinErrores.getValue(),
				firme(laSolicitud.hashAFirmar), laSolicitud.idSolicitud));
	}

	/** La tarjeta como la deja stubs/tarjeta/crear-token.sh con esas opciones. */
	public static void tarjeta(String... lasOpciones) throws Exception {
		List<String> elComando = new ArrayList<>(List.of("bash", "stubs/tarjeta/crear-token.sh"));
		elComando.addAll(List.of(lasOpciones));
		assertEquals(0, new ProcessBuilder(elComando).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	/** Corre la tarea en el hilo de JavaFX y devuelve su resultado (o su excepción). */
	public static <T> T enJavaFx(Callable<T> laTarea) throws Exception {
		CompletableFuture<T> elResultado = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				elResultado.complete(laTarea.call());
			} catch (Throwable e) {
				elResultado.completeExceptionally(e);
			}
		});
		return elResultado.get(30, TimeUnit.SECONDS);
	}
}
