/*
 * Stand-in del servicio de configuración del agente (app.signing.MibedexServiceClient):
 * wcfv2/Bccr.Firma.Fva.Configuraciones.Mibedex.Servicios/ ElServicioEstaDisponible (GET) y, por POST,
 * SoliciteLaAutenticacion y CompleteLaAutenticacion (hash por firmar y firma verificada, como en
 * servidores.ServicioDeRegistroMovil), ActualiceLaConfiguracion (con el token de la autenticación),
 * ObtengaLaConfiguracion (lo guardado para el suscriptor, true si nada) y
 * ConsulteYNotifiqueSolicitudEnProcesoAlAgenteMibedexPorAccesibilidad (el hub de prueba envía la solicitud que retuvo
 * para la identificación por tener NotificacionesActivas = false, y contesta si la había). NotificacionesActivas = true es lo que el agente envía al deshabilitar la
 * accesibilidad. Lo guardado vive en memoria mientras corre el stand-in.
 */
package servidores;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicioDeConfiguracion {

	static final ServicioDeRegistroMovil autenticacion = new ServicioDeRegistroMovil(false);
	static final Map<String, Boolean> notificaciones = new ConcurrentHashMap<>();

	public static void registrar(HttpsServer https) {
		Rest.servicio(https, "/wcfv2/Bccr.Firma.Fva.Configuraciones.Mibedex.Servicios/", (laOperacion, elCuerpo) -> {
			JsonObject losDatos = ServicioDeFirma.datos(elCuerpo);
			String elSuscriptor = Rest.texto(losDatos, "IdSuscriptor");
			switch (laOperacion) {
				case "SoliciteLaAutenticacion": return autenticacion.soliciteLaAutenticacion(losDatos);
				case "CompleteLaAutenticacion": return autenticacion.completeLaAutenticacion(losDatos);
				case "ActualiceLaConfiguracion":
					if (autenticacion.sesion(Rest.texto(losDatos, "Token"), elSuscriptor) == null) return false;
					notificaciones.put(elSuscriptor, losDatos.get("NotificacionesActivas").getAsBoolean());
					System.out.println("Configuración de " + elSuscriptor + ": NotificacionesActivas = " + notificaciones.get(elSuscriptor));
					return true;
				case "ObtengaLaConfiguracion": return notificaciones.getOrDefault(elSuscriptor, true);
				case "ConsulteYNotifiqueSolicitudEnProcesoAlAgenteMibedexPorAccesibilidad":
					return Hub.hayPendiente(Rest.texto(losDatos, "Identificacion"));
				default: return null;
			}
		});
	}
}
