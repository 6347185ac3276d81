package Contenedores;

import com.a.a.a.c_2;

import java.io.Serializable;

/**
 * Wraps a DatosParaObtenerParametro built from the first two arguments and adds the API key beside
 * it.
 */
public class DatosParaObtenerParametroConApiKey implements Serializable {
	
	@c_2(a = "DatosParaObtenerParametro")
	DatosParaObtenerParametro DatosParaObtenerParametro;
	@c_2(a = "ApiKey")
	String ApiKey;
	
	public DatosParaObtenerParametroConApiKey(String elCertificadoDeFirma, String laIdentificacion, String elApiKey)
	{
		this.DatosParaObtenerParametro = new DatosParaObtenerParametro(elCertificadoDeFirma, laIdentificacion);	 
		this.ApiKey = elApiKey;
	}
	

}
