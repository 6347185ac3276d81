package authentication;

import Contenedores.authentication.ApiKeyHolder;
import Contenedores.authentication.AuthCredentials;
import Contenedores.authentication.responses.ErrorResult;
import Contenedores.authentication.responses.YearResponse;

import clients.authentication.GaudiServiceClient;

public class AuthenticationService {

	private boolean isAvailable() {

		GaudiServiceClient elConsultante = new GaudiServiceClient();
		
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

			GaudiServiceClient elConsultante = new GaudiServiceClient();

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
			
			GaudiServiceClient elConsultante = new GaudiServiceClient();
			
			laRespuesta = elConsultante.validateCertificate(losDatos);
		
		}
		
		return laRespuesta;
		
	}

}
