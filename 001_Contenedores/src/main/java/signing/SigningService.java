/*
 * Exposes the signing workflow calls: start an authentication, complete it, update or read the
 * notification setting, and check for pending requests. Each call is guarded by an availability
 * check against the service's base URL. Every method holds a default result and asks a fresh
 * client whether the service answers. Only then does it build its payload through SigningMapper
 * and take the client's answer; when the check fails, the default comes back. getConfiguration
 * defaults to true, and every other method defaults to false.
 */
package signing;

import Contenedores.signingrequest.CompleteAuthRequest;
import Contenedores.signingrequest.ConfigQueryRequest;
import Contenedores.signingrequest.AuthRequest;
import Contenedores.signingrequest.QueryRequest;
import Contenedores.signingrequest.GenerateRequest;
import Contenedores.signingresponse.AuthResponse;
import Contenedores.signingresponse.SignStartResponse;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;

import app.signing.MibedexServiceClient;

public class SigningService 

{
	
	private boolean isAvailable() {

		// The check uses its own client instance, and each public method then creates another for
		// the actual call.
		MibedexServiceClient elConsultante = new MibedexServiceClient();
		
		return elConsultante.isAvailableAtBaseUrl();
		
	}
	
	//Inicio
	public SignStartResponse requestAuthentication()
	
	{
	
		SignStartResponse laRespuesta = new SignStartResponse(false);
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible)
		
		{
			
			SigningMapper elMapeador = new SigningMapper();
			
			AuthRequest losDatos = elMapeador.toAuthRequest();
			
			MibedexServiceClient elConsultante = new MibedexServiceClient();
			
			laRespuesta = elConsultante.requestAuthentication(losDatos);
			
		}
	
		return laRespuesta;
	
	}
	
	
	//Completar firma.
	public AuthResponse completeAuthentication(ResultadoFirmaSolicitud losDatosParaCompletar) {
		
		AuthResponse laRespuesta = new AuthResponse(false);
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {
			
			SigningMapper elMapeador = new SigningMapper();
			
			// The caller's signing result is combined with the session's current certificate and
			// identification before it is sent.
			CompleteAuthRequest losDatos = elMapeador.toCompleteAuthRequest(losDatosParaCompletar);
			
			MibedexServiceClient elConsultante = new MibedexServiceClient();
			
			laRespuesta = elConsultante.completeAuthentication(losDatos);
			
		}
		
		return laRespuesta;
		
	}
	

	//Obtener estado de funcionalidad de notificacion
	public boolean updateNotifications(boolean lasNotificacionesActivas) {
		
		// The result is false both when the service is unreachable and when the client reports
		// failure, so callers cannot tell the two apart from this value.
		boolean laRespuesta = false;

		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {
			
			SigningMapper elMapeador = new SigningMapper();
			
			GenerateRequest losDatos = elMapeador.toNotificationRequest(lasNotificacionesActivas);
		
			MibedexServiceClient elConsultante = new MibedexServiceClient();
			
			laRespuesta = elConsultante.updateConfiguration(losDatos);
			
		}
		
		return laRespuesta;
		
	}
	
	//Si el servicio no esta disponible se devuelve true.
	public boolean getConfiguration() {
		
		boolean laRespuesta = true;
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {
			
			SigningMapper elMapeador = new SigningMapper();
			
			ConfigQueryRequest losDatos = elMapeador.toConfigQueryRequest();
			
			MibedexServiceClient elConsultante = new MibedexServiceClient();
			
			laRespuesta = elConsultante.getConfiguration(losDatos);
			
		}
		
		return laRespuesta;
		
	}
	
	public boolean hasPendingRequests() {
		
		// The result is false when the service is unreachable, so an outage reads the same as
		// having no pending requests.
		boolean laRespuesta = false;
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {

			SigningMapper elMapeador = new SigningMapper();
			
			QueryRequest losDatos = elMapeador.toPendingRequestsQuery();
			
			MibedexServiceClient elConsultante = new MibedexServiceClient();
			
			laRespuesta = elConsultante.getPendingRequests(losDatos);

		}
		
		return laRespuesta;
		
	}
	
}
