/*
 * Runs two calls against the remote authentication service, each guarded by an availability check.
 * Each public method starts from a response built with false and asks a fresh client whether the
 * service is up. Only then does it build its payload through AuthenticationMapper and replace the
 * response with the client's answer. When the service is down, the false response is returned
 * unchanged.
 */
package authentication;

import Contenedores.credentials.ApiKeyHolder;
import Contenedores.credentials.AuthCredentials;
import Contenedores.errorcodes.ErrorResult;
import Contenedores.errorcodes.YearResponse;

import mibedex.client.MibedexServiceClient;

public class AuthenticationService {

	/**
	 * The check uses its own client instance, and each public method creates a separate one for
	 * the request itself.
	 */
	private boolean isAvailable() {

		MibedexServiceClient elConsultante = new MibedexServiceClient();
		
		return elConsultante.isAvailable();
		
	}

	public YearResponse fetchCertificateInfo()

	{

		YearResponse laRespuesta = new YearResponse(false);

		boolean estaDisponible = isAvailable();

		if(estaDisponible)

		{

			AuthenticationMapper elMapeador = new AuthenticationMapper();

			ApiKeyHolder losDatos = elMapeador.toAppConfig();

			MibedexServiceClient elConsultante = new MibedexServiceClient();

			laRespuesta = elConsultante.getCurrentYear(losDatos);

		}

		return laRespuesta;

	}
	
	public ErrorResult fetchAuthenticationStatus() {
		
		ErrorResult laRespuesta = new ErrorResult(false);
		
		boolean estaDisponible = isAvailable();
	
		if(estaDisponible) {
		
			AuthenticationMapper elMapeador = new AuthenticationMapper();
			
			AuthCredentials losDatos = elMapeador.buildAuthRequest();
			
			MibedexServiceClient elConsultante = new MibedexServiceClient();
			
			laRespuesta = elConsultante.validateCertificate(losDatos);
		
		}
		
		return laRespuesta;
		
	}

}
