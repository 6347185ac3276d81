package Contenedores.requests;

import com.a.a.a.c_2;

import java.io.Serializable;

/**
 * Nested inside ConsultRequest. The token comes first, then the identification.
 */
public class ConsultaPayload implements Serializable 
{
	@c_2(a = "Token")
	String token;
	
	@c_2(a = "Identificacion")
	String identificacion;
		
	public ConsultaPayload (String elToken, String laIdentificacion)
	{
		this.token = elToken;
		this.identificacion = laIdentificacion;
	}
}
