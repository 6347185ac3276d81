/*
 * Gson request body that nests a token-bearing parameter object under
 * DatosParaObtenerParametroConToken and puts an ApiKey string beside it.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DatosParaObtenerParametroConApiKeyYToken implements Serializable {
	
	@SerializedName("DatosParaObtenerParametroConToken")
	DatosParaObtenerParametroConToken DatosParaObtenerParametroConToken;
	@SerializedName("ApiKey")
	String ApiKey;
	
	/**
	 * Builds the nested object from the certificate, identification and token, so the nested JSON
	 * holds all three keys.
	 */
	public DatosParaObtenerParametroConApiKeyYToken(String elCertificadoDeFirma, String laIdentificacion, String elToken, String elApiKey)
	{
		this.DatosParaObtenerParametroConToken = new DatosParaObtenerParametroConToken(elCertificadoDeFirma, laIdentificacion, elToken);	 
		this.ApiKey = elApiKey;
	}
	

}
