/*
 * The nested payload of ConsultRequest, serialized by Gson as an object with Token and
 * Identificacion keys.
 */
package Contenedores.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsultaPayload implements Serializable 
{
	@SerializedName("Token")
	String token;
	
	@SerializedName("Identificacion")
	String identificacion;
		
	public ConsultaPayload (String elToken, String laIdentificacion)
	{
		this.token = elToken;
		this.identificacion = laIdentificacion;
	}
}
