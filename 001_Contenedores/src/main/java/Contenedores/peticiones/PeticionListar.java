/*
 * Builds a listing request: the token and identification go into a DatosListado under
 * "DatosParaListar", and the API key sits beside it at the top level.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PeticionListar implements Serializable{
    
   
    @SerializedName("DatosParaListar")
    DatosListado datosParaListar; 
    
    @SerializedName("ApiKey")
    String apiKey; 
    
    public PeticionListar(String elToken, String laIdentificacion, String elApiKey){
        this.datosParaListar = new DatosListado(elToken, laIdentificacion); 
        this.apiKey = elApiKey; 
        
    
    }
}
