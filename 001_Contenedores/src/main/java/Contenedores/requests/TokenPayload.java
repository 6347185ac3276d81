package Contenedores.requests;

import com.a.a.a.c_2;

import java.io.Serializable;

/**
 * Nested inside CancelRequest. The token is stored as given, and null is allowed.
 */
public class TokenPayload implements Serializable 
{
	@c_2(a = "Token")
	String token;
	
	public TokenPayload (String elToken)
	{
		this.token = elToken;
	}
}
