/*
 * A flat JSON body that carries the API key and an identification under the keys ApiKey and
 * Identificacion; the constructor takes the key first.
 */
package Contenedores.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdentityRequest implements Serializable 
{
	@SerializedName("ApiKey")
	String apiKey;
	
	@SerializedName("Identificacion")
	String identificacion;
	
    public IdentityRequest(String elApiKey, String laIdentificacion)
    {
    	this.apiKey = elApiKey;
    	this.identificacion = laIdentificacion;
    }
}
