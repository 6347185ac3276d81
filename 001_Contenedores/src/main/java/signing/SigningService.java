package signing;

import Contenedores.signing.requests.CompleteAuthRequest;
import Contenedores.signing.requests.ConfigQueryRequest;
import Contenedores.signing.requests.AuthRequest;
import Contenedores.signing.requests.QueryRequest;
import Contenedores.signing.requests.GenerateRequest;
import Contenedores.signing.requests.responses.AuthResponse;
import Contenedores.signing.requests.responses.SignStartResponse;
import Contenedores.results.ResultadoFirmaSolicitud;

import clients.signing.GaudiServiceClient;

public class SigningService 

{
	
	private boolean isAvailable() {

		GaudiServiceClient elConsultante = new GaudiServiceClient();
		
		return elConsultante.isAvailableAtBaseUrl();
		
	}
	
	//Inicio
	public SignStartResponse fetchSignerInfo()
	
	{
	
		SignStartResponse laRespuesta = new SignStartResponse(false);
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible)
		
		{
			
			SigningMapper elMapeador = new SigningMapper();
			
			AuthRequest losDatos = elMapeador.toIdentityRequest();
			
			GaudiServiceClient elConsultante = new GaudiServiceClient();
			
			laRespuesta = elConsultante.requestAuthentication(losDatos);
			
		}
	
		return laRespuesta;
	
	}
	
	
	//Completar firma.
	public AuthResponse completeSignature(ResultadoFirmaSolicitud losDatosParaCompletar) {
		
		AuthResponse laRespuesta = new AuthResponse(false);
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {
			
			SigningMapper elMapeador = new SigningMapper();
			
			CompleteAuthRequest losDatos = elMapeador.toSignatureResult(losDatosParaCompletar);
			
			GaudiServiceClient elConsultante = new GaudiServiceClient();
			
			laRespuesta = elConsultante.completeAuthentication(losDatos);
			
		}
		
		return laRespuesta;
		
	}
	

	//Obtener estado de funcionalidad de notificacion
	public boolean updateNotifications(boolean lasNotificacionesActivas) {
		
		boolean laRespuesta = false;

		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {
			
			SigningMapper elMapeador = new SigningMapper();
			
			GenerateRequest losDatos = elMapeador.toNotificationRequest(lasNotificacionesActivas);
		
			GaudiServiceClient elConsultante = new GaudiServiceClient();
			
			laRespuesta = elConsultante.updateConfiguration(losDatos);
			
		}
		
		return laRespuesta;
		
	}
	
	//Si el servicio no esta disponible se devuelve true.
	public boolean checkCertificate() {
		
		boolean laRespuesta = true;
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {
			
			SigningMapper elMapeador = new SigningMapper();
			
			ConfigQueryRequest losDatos = elMapeador.toTokenRequest();
			
			GaudiServiceClient elConsultante = new GaudiServiceClient();
			
			laRespuesta = elConsultante.getConfiguration(losDatos);
			
		}
		
		return laRespuesta;
		
	}
	
	public boolean validateSignature() {
		
		boolean laRespuesta = false;
		
		boolean estaDisponible = isAvailable();
		
		if(estaDisponible) {

			SigningMapper elMapeador = new SigningMapper();
			
			QueryRequest losDatos = elMapeador.toCertificateRequest();
			
			GaudiServiceClient elConsultante = new GaudiServiceClient();
			
			laRespuesta = elConsultante.getPendingRequests(losDatos);

		}
		
		return laRespuesta;
		
	}
	
}
