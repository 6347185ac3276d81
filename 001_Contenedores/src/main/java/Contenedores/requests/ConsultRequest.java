package Contenedores.requests;

import com.a.a.a.c_2;

import java.io.Serializable;

public class ConsultRequest implements Serializable
{
	@c_2(a = "ApiKey")
	String apiKey;
	
	@c_2(a = "DatosParaConsultar")
	ConsultaPayload datosParaConsultar;
	
	/**
	 * The API key comes last here but first in IdentityRequest. A swapped String argument still
	 * compiles.
	 */
	public ConsultRequest (String elToken, String laIdentificacion, String elApiKey)
	{
		datosParaConsultar = new ConsultaPayload(elToken, laIdentificacion);
		this.apiKey = elApiKey;
	}
}
