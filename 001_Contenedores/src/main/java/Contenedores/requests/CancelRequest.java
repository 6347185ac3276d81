package Contenedores.requests;

import com.a.a.a.c_2;

import java.io.Serializable;

public class CancelRequest implements Serializable
{
	@c_2(a = "ApiKey")
	String apiKey;
	
	@c_2(a = "DatosParaCancelar")
	TokenPayload datosParaCancelar;
	
	/**
	 * Takes the token first and the API key second, and both are Strings.
	 */
	public CancelRequest (String elToken, String elApiKey)
	{
		datosParaCancelar = new TokenPayload(elToken);
		this.apiKey = elApiKey;
	}
}
