/*
 * Pairs a token with a user identification; PeticionListar wraps it under "DatosParaListar" next
 * to the API key.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DatosListado implements Serializable{
    @SerializedName("Token")
    String token;
    @SerializedName("Identificacion")
    String identificacion;
    
    public DatosListado(String elToken, String laIdentificacion){
        this.token = elToken;
        this.identificacion = laIdentificacion;
    }
    
}
