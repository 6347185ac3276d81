/*
 * Builds the JSON body for a cancel call: the API key at the top level and the token nested under
 * DatosParaCancelar as a TokenPayload.
 */
package Contenedores.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelRequest implements Serializable
{
	@SerializedName("ApiKey")
	String apiKey;
	
	@SerializedName("DatosParaCancelar")
	TokenPayload datosParaCancelar;
	
	public CancelRequest (String elToken, String elApiKey)
	{
		datosParaCancelar = new TokenPayload(elToken);
		this.apiKey = elApiKey;
	}
}
