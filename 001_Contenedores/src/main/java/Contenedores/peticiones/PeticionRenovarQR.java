package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class PeticionRenovarQR implements Serializable{
    @c_2(a = "DatosParaRenovarCodigoQR")
    DatosRenovarQR datosParaRenovarCodigoQR; 
    
    @c_2(a = "ApiKey")
    String apiKey; 
    
    /**
     * Identification comes first and token second, unlike PeticionListar, so keep call sites
     * matched to this order.
     */
    public PeticionRenovarQR(String laIdentificacion, String elToken, String elApiKey){
        this.datosParaRenovarCodigoQR= new DatosRenovarQR(laIdentificacion, elToken); 
        this.apiKey = elApiKey;
        
    }
    
}
