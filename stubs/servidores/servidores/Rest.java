/*
 * Stand-in: piezas comunes de los servicios REST de prueba (los servicios "wcfv2/..." que el agente
 * consume con HttpURLConnection): GET ElServicioEstaDisponible -> true, POST con cuerpo JSON -> JSON,
 * fechas al estilo WCF "/Date(ms+0000)/", las listas de stubs/datos y las órdenes de prueba por HTTP.
 */
package servidores;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

class Rest {

	static final String DATOS = System.getProperty("servidores.datos", "stubs/datos");
	/** Consultas tras las que se aprueba sola una solicitud (0: solo por orden). */
	static final int CONSULTAS = Integer.getInteger("servidores.consultas", 3);

	/** Token que no corresponde a una sesión aprobada: se contesta 401. */
	static class Rechazo extends Exception {
	}

	interface Operacion {
		/** Devuelve lo que se serializa como respuesta, o null si la operación no existe. */
		Object atender(String laOperacion, JsonObject elCuerpo) throws Exception;
	}

	static void servicio(HttpsServer https, String laRuta, Operacion laOperacion) {
		https.createContext(laRuta, intercambio -> {
			String elNombre = intercambio.getRequestURI().getPath().substring(laRuta.length());
			int elCodigo = 200;
			Object laRespuesta;
			try {
				if (intercambio.getRequestMethod().equals("GET")) {
					laRespuesta = elNombre.equals("ElServicioEstaDisponible") ? Boolean.TRUE : null;
				} else {
					String elTexto = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					laRespuesta = laOperacion.atender(elNombre, JsonParser.parseString(elTexto).getAsJsonObject());
				}
				if (laRespuesta == null) elCodigo = 404;
			} catch (Rechazo laExcepcion) {
				laRespuesta = "Token no válido";
				elCodigo = 401;
			} catch (Exception laExcepcion) {
				laRespuesta = String.valueOf(laExcepcion);
				elCodigo = 400;
			}
			System.out.println("[" + laRuta + elNombre + "] " + elCodigo);
			responda(intercambio, elCodigo, new GsonBuilder().disableHtmlEscaping().create().toJson(laRespuesta));
		});
	}

	/** Orden de prueba: GET http://127.0.0.1:8080/pruebas/&lt;ruta&gt;[?id=N]. */
	static void orden(HttpServer http, String laRuta, Consumer<String> laAccion) {
		http.createContext("/pruebas/" + laRuta, intercambio -> {
			String laConsulta = intercambio.getRequestURI().getQuery();
			laAccion.accept(laConsulta != null && laConsulta.startsWith("id=") ? laConsulta.substring(3) : null);
			responda(intercambio, 200, "hecho: " + laRuta + "\n");
		});
	}

	private static void responda(HttpExchange intercambio, int elCodigo, String elTexto) throws IOException {
		byte[] losBytes = elTexto.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		intercambio.sendResponseHeaders(elCodigo, losBytes.length);
		intercambio.getResponseBody().write(losBytes);
		intercambio.close();
	}

	static String texto(JsonObject elObjeto, String elCampo) {
		return elObjeto == null || !elObjeto.has(elCampo) || elObjeto.get(elCampo).isJsonNull() ? "" : elObjeto.get(elCampo).getAsString();
	}

	/** El certificado en Base64 (DER), o null si no se puede leer. */
	static X509Certificate certificado(String enBase64) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(enBase64)));
		} catch (Exception laExcepcion) {
			return null;
		}
	}

	static String fechaWcf(long losMilisegundos) {
		return "/Date(" + losMilisegundos + "+0000)/";
	}

	static String tamano(long losBytes) {
		return losBytes >= 1024 * 1024 ? String.format("%.2f MB", losBytes / 1048576.0) : String.format("%.2f KB", losBytes / 1024.0);
	}

	/** Líneas de stubs/datos/&lt;archivo&gt; sin vacías ni comentarios (#). */
	static List<String> lista(String elArchivo) {
		List<String> lasLineas = new ArrayList<>();
		try {
			for (String laLinea : Files.readAllLines(Path.of(DATOS, elArchivo), StandardCharsets.UTF_8)) {
				if (!laLinea.isBlank() && !laLinea.startsWith("#")) lasLineas.add(laLinea.trim());
			}
		} catch (IOException laExcepcion) {
			System.out.println("No se pudo leer " + elArchivo + ": " + laExcepcion);
		}
		return lasLineas;
	}

	static boolean estaRevocado(X509Certificate elCertificado) {
		for (String elSerial : lista("revocados.txt")) {
			if (new BigInteger(elSerial, 16).equals(elCertificado.getSerialNumber())) return true;
		}
		return false;
	}
}
