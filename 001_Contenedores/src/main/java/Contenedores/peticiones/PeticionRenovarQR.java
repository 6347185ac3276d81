/*
 * Builds a QR renewal request by nesting identification and token in a DatosRenovarQR under
 * "DatosParaRenovarCodigoQR", with the API key kept at the top level.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PeticionRenovarQR implements Serializable{
    @SerializedName("DatosParaRenovarCodigoQR")
    DatosRenovarQR datosParaRenovarCodigoQR; 
    
    @SerializedName("ApiKey")
    String apiKey; 
    
    public PeticionRenovarQR(String laIdentificacion, String elToken, String elApiKey){
        this.datosParaRenovarCodigoQR= new DatosRenovarQR(laIdentificacion, elToken); 
        this.apiKey = elApiKey;
        
    }
    
}
