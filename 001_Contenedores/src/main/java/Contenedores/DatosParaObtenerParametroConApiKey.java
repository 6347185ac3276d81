/*
 * Gson request body that nests a DatosParaObtenerParametro under its own key and puts an ApiKey
 * string beside it.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DatosParaObtenerParametroConApiKey implements Serializable {
	
	@SerializedName("DatosParaObtenerParametro")
	DatosParaObtenerParametro DatosParaObtenerParametro;
	@SerializedName("ApiKey")
	String ApiKey;
	
	/**
	 * Builds the inner object from the certificate and identification, so callers pass three plain
	 * strings.
	 */
	public DatosParaObtenerParametroConApiKey(String elCertificadoDeFirma, String laIdentificacion, String elApiKey)
	{
		this.DatosParaObtenerParametro = new DatosParaObtenerParametro(elCertificadoDeFirma, laIdentificacion);	 
		this.ApiKey = elApiKey;
	}
	

}
