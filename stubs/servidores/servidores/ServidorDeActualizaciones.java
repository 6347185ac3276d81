/*
 * Stand-in del servidor de actualizaciones del agente: sirve por HTTP los archivos estáticos de
 * una carpeta (por omisión stubs/actualizaciones, o la que diga la propiedad
 * servidores.actualizaciones) bajo /Bccr.Firma.Fva.Actualizador.ClienteFirmadorJava/, p. ej.
 * recursosLiberica17/configuracion.properties, los jars, los logos y los archivos de cambio de nombre.
 */
package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServidorDeActualizaciones {

	public static final String RUTA = "/Bccr.Firma.Fva.Actualizador.ClienteFirmadorJava/";

	public static void registrar(HttpServer http) {
		http.createContext(RUTA, ServidorDeActualizaciones::atender);
	}

	private static void atender(HttpExchange intercambio) throws IOException {
		Path carpeta = Paths.get(System.getProperty("servidores.actualizaciones", "stubs/actualizaciones")).toAbsolutePath().normalize();
		Path archivo = carpeta.resolve(intercambio.getRequestURI().getPath().substring(RUTA.length())).normalize();
		boolean existe = archivo.startsWith(carpeta) && Files.isRegularFile(archivo);
		byte[] contenido = existe ? Files.readAllBytes(archivo) : "No encontrado".getBytes();
		intercambio.sendResponseHeaders(existe ? 200 : 404, contenido.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(contenido);
		}
		System.out.println("Actualizaciones: GET " + intercambio.getRequestURI() + " -> " + (existe ? 200 : 404));
	}
}
