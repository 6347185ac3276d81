/*
 * Holds the identification and token that PeticionRenovarQR nests for renewing a QR code; the
 * constructor takes identification first, then token.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DatosRenovarQR implements Serializable{
    @SerializedName("Identificacion")
    String identificacion;
    
    @SerializedName("Token")
    String token; 
    
    public DatosRenovarQR(String laIdentificacion, String elToken){
            this.identificacion = laIdentificacion;
            this.token = elToken;
        
    }
    
}
