/*
 * Stand-in del servicio de autenticación por identificación (servicios.cliente.ClienteMibedex):
 * wcfv2/Ejemplo.Firma.Fva.Autenticacion.Mibedex.Servicios/ ElServicioEstaDisponible (GET),
 * RecibaLaSolicitudDeAutenticacion, ConsulteElEstadoDeLaSolicitudDeAutenticacion y
 * CanceleLaSolicitudDeAutenticacionOFirmaDelSuscriptor (POST).
 * Busca la identificación en stubs/datos/titulares.txt ("identificación;nombre"), da un código de
 * verificación y un token, y aprueba en la consulta número -Dservidores.consultas (3) o con
 * GET http://127.0.0.1:8080/pruebas/autenticacion/aprobar[?id=identificación] (rechazar: .../rechazar).
 * El token aprobado vale 30 minutos para los servicios "...ConToken" de firma y validación.
 */
package servidores;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps authentication requests in memory, keyed by a random UUID token. A pending request is
 * approved on its Rest.CONSULTAS-th status query (3 by default) or by a test order on the plain
 * HTTP server, not by anyone confirming on a phone. The holder's name comes from titulares.txt,
 * and the verification code is random and only printed.
 */
public class ServicioDeAutenticacion {

	static final int ESPERA = 3, MAXIMO = 120, MINUTOS_DEL_TOKEN = 30;

	static class Solicitud {
		String identificacion, nombre, estado = "pendiente";
		int consultas;
		long vence = System.currentTimeMillis() + MAXIMO * 1000L;
		long venceElToken = System.currentTimeMillis() + MINUTOS_DEL_TOKEN * 60000L;
	}

	static final Map<String, Solicitud> solicitudes = new ConcurrentHashMap<>();

	public static void registrar(HttpsServer https, HttpServer http) {
		Rest.servicio(https, "/wcfv2/Ejemplo.Firma.Fva.Autenticacion.Mibedex.Servicios/", (laOperacion, elCuerpo) -> {
			switch (laOperacion) {
				case "RecibaLaSolicitudDeAutenticacion": return reciba(Rest.texto(elCuerpo, "Identificacion"));
				case "ConsulteElEstadoDeLaSolicitudDeAutenticacion": return consulte(elCuerpo.getAsJsonObject("DatosParaConsultar"));
				case "CanceleLaSolicitudDeAutenticacionOFirmaDelSuscriptor":
					Solicitud laSolicitud = solicitudes.get(Rest.texto(elCuerpo.getAsJsonObject("DatosParaCancelar"), "Token"));
					if (laSolicitud == null || !laSolicitud.estado.equals("pendiente")) return false;
					laSolicitud.estado = "cancelada";
					return true;
				default: return null;
			}
		});
		Rest.orden(http, "autenticacion/aprobar", elId -> cambie(elId, "aprobada"));
		Rest.orden(http, "autenticacion/rechazar", elId -> cambie(elId, "rechazada"));
	}

	/** {identificación, nombre} de la sesión aprobada del token, o null si no hay o venció. */
	static String[] titular(String elToken) {
		Solicitud laSolicitud = elToken == null ? null : solicitudes.get(elToken);
		if (laSolicitud == null || !laSolicitud.estado.equals("aprobada") || System.currentTimeMillis() > laSolicitud.venceElToken) return null;
		return new String[] {laSolicitud.identificacion, laSolicitud.nombre};
	}

	private static JsonObject reciba(String laIdentificacion) {
		JsonObject laRespuesta = new JsonObject();
		String elNombre = null;
		for (String laLinea : Rest.lista("titulares.txt")) {
			if (laLinea.startsWith(laIdentificacion + ";")) elNombre = laLinea.substring(laIdentificacion.length() + 1);
		}
		laRespuesta.addProperty("FueExitosaLaSolicitud", elNombre != null);
		laRespuesta.addProperty("DebeMostrarElError", elNombre == null);
		if (elNombre == null) {
			laRespuesta.addProperty("DescripcionDelError", "La identificación " + laIdentificacion + " no tiene un dispositivo móvil registrado en MIBEDEX.");
			return laRespuesta;
		}
		Solicitud laSolicitud = new Solicitud();
		laSolicitud.identificacion = laIdentificacion;
		laSolicitud.nombre = elNombre;
		String elToken = UUID.randomUUID().toString();
		solicitudes.put(elToken, laSolicitud);
		SecureRandom elAzar = new SecureRandom();
		String elCodigo = "" + (char) ('A' + elAzar.nextInt(26)) + elAzar.nextInt(10) + (char) ('A' + elAzar.nextInt(26)) + elAzar.nextInt(10);
		laRespuesta.addProperty("CodigoDeVerificacion", elCodigo);
		laRespuesta.addProperty("TiempoDeEsperaParaConsultarLaFirmaEnSegundos", ESPERA);
		laRespuesta.addProperty("TiempoMaximoDeFirmaEnSegundos", MAXIMO);
		laRespuesta.addProperty("Token", elToken);
		laRespuesta.addProperty("ResumenDelDocumento", "Ingreso de " + elNombre + " al agente MIBEDEX");
		// TokenValidator compara con la hora local tomada como UTC; la fecha se da en esa misma escala.
		laRespuesta.addProperty("FechaExpiracionDelToken",
				Rest.fechaWcf(LocalDateTime.now().plusMinutes(MINUTOS_DEL_TOKEN).toInstant(ZoneOffset.UTC).toEpochMilli()));
		System.out.println("Autenticación de " + laIdentificacion + " (" + elNombre + "): código " + elCodigo);
		return laRespuesta;
	}

	private static JsonObject consulte(JsonObject losDatos) {
		Solicitud laSolicitud = solicitudes.get(Rest.texto(losDatos, "Token"));
		JsonObject laRespuesta = new JsonObject();
		String elError = null;
		if (laSolicitud == null || !laSolicitud.identificacion.equals(Rest.texto(losDatos, "Identificacion"))) {
			elError = "La solicitud de autenticación no existe.";
		} else if (laSolicitud.estado.equals("pendiente")) {
			// With CONSULTAS set to 0, the pre-incremented count starts at 1 and never equals it,
			// so only the aprobar order can approve.
			if (System.currentTimeMillis() > laSolicitud.vence) laSolicitud.estado = "vencida";
			else if (++laSolicitud.consultas == Rest.CONSULTAS) laSolicitud.estado = "aprobada";
		}
		if (elError == null && !laSolicitud.estado.equals("aprobada") && !laSolicitud.estado.equals("pendiente")) {
			elError = "La solicitud de autenticación fue " + laSolicitud.estado + ".";
		}
		laRespuesta.addProperty("SeRealizo", elError != null || laSolicitud.estado.equals("aprobada"));
		laRespuesta.addProperty("FueExitosa", elError == null);
		laRespuesta.addProperty("DebeMostrarElError", elError != null);
		laRespuesta.addProperty("DescripcionDelError", elError);
		if (elError == null && laSolicitud.estado.equals("aprobada")) {
			laRespuesta.addProperty("TokenDeAutenticacion", Rest.texto(losDatos, "Token"));
			laRespuesta.addProperty("Identificacion", laSolicitud.identificacion);
			laRespuesta.addProperty("NombreCompleto", laSolicitud.nombre);
		}
		return laRespuesta;
	}

	private static void cambie(String laIdentificacion, String elEstado) {
		for (Solicitud laSolicitud : solicitudes.values()) {
			if (laSolicitud.estado.equals("pendiente") && (laIdentificacion == null || laIdentificacion.equals(laSolicitud.identificacion))) {
				laSolicitud.estado = elEstado;
			}
		}
	}
}
