/*
 * Builds a query request body: the constructor packs the device id, token and identification into
 * a DatosDispositivo and keeps the API key beside it, giving two top-level JSON keys.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PeticionConsulta implements Serializable{

    @SerializedName("DatosParaConsultar")
    DatosDispositivo datosParaConsultar; 
    
    @SerializedName("ApiKey")
    String apiKey; 
    
   
    
    public PeticionConsulta(int elIdDispositivoMovil, String elToken, String laIdentificacion, String elApiKey){
        this.datosParaConsultar= new DatosDispositivo(elIdDispositivoMovil, elToken, laIdentificacion); 
        this.apiKey = elApiKey; 
    }
}
