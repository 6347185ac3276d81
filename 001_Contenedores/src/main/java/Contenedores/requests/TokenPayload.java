/*
 * Serialized by Gson as an object with a single Token key, which CancelRequest nests.
 */
package Contenedores.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenPayload implements Serializable 
{
	@SerializedName("Token")
	String token;
	
	public TokenPayload (String elToken)
	{
		this.token = elToken;
	}
}
