/*
 * Builds the JSON body for a consult call: the API key at the top level, with the token and
 * identification nested under DatosParaConsultar through a ConsultaPayload.
 */
package Contenedores.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsultRequest implements Serializable
{
	@SerializedName("ApiKey")
	String apiKey;
	
	@SerializedName("DatosParaConsultar")
	ConsultaPayload datosParaConsultar;
	
	public ConsultRequest (String elToken, String laIdentificacion, String elApiKey)
	{
		datosParaConsultar = new ConsultaPayload(elToken, laIdentificacion);
		this.apiKey = elApiKey;
	}
}
