/*
 * Wraps a DatosGenerarQR, built from the first five constructor arguments, together with the API
 * key, so the JSON has "DatosParaGenerar" and "ApiKey" at the top level.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PeticionGenerarQR implements Serializable{
    @SerializedName("DatosParaGenerar")
    DatosGenerarQR datosParaGenerar; 
    
    @SerializedName("ApiKey")
    String apiKey; 
    public PeticionGenerarQR(boolean fueExitosa, int elCodigoDeError, String elHashFirmado, String elToken, String laIdentificacion, String elApiKey){
        this.datosParaGenerar = new DatosGenerarQR(fueExitosa,elCodigoDeError, elHashFirmado, elToken, laIdentificacion);
        this.apiKey = elApiKey;
        
    }
}
