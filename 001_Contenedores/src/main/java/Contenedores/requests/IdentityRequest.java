package Contenedores.requests;

import com.a.a.a.c_2;

import java.io.Serializable;

public class IdentityRequest implements Serializable 
{
	@c_2(a = "ApiKey")
	String apiKey;
	
	@c_2(a = "Identificacion")
	String identificacion;
	
    /**
     * The API key comes first here, unlike ConsultRequest, where it comes last.
     */
    public IdentityRequest(String elApiKey, String laIdentificacion)
    {
    	this.apiKey = elApiKey;
    	this.identificacion = laIdentificacion;
    }
}
