package Contenedores;

import com.a.a.a.c_2;

import java.io.Serializable;

/**
 * Wraps the token variant with the API key. The token is nested inside, while the key sits at the
 * outer level.
 */
public class DatosParaObtenerParametroConApiKeyYToken implements Serializable {
	
	@c_2(a = "DatosParaObtenerParametroConToken")
	DatosParaObtenerParametroConToken DatosParaObtenerParametroConToken;
	@c_2(a = "ApiKey")
	String ApiKey;
	
	public DatosParaObtenerParametroConApiKeyYToken(String elCertificadoDeFirma, String laIdentificacion, String elToken, String elApiKey)
	{
		this.DatosParaObtenerParametroConToken = new DatosParaObtenerParametroConToken(elCertificadoDeFirma, laIdentificacion, elToken);	 
		this.ApiKey = elApiKey;
	}
	

}
