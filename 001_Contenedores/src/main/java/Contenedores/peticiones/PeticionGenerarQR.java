package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class PeticionGenerarQR implements Serializable{
    @c_2(a = "DatosParaGenerar")
    DatosGenerarQR datosParaGenerar; 
    
    @c_2(a = "ApiKey")
    String apiKey; 
    public PeticionGenerarQR(boolean fueExitosa, int elCodigoDeError, String elHashFirmado, String elToken, String laIdentificacion, String elApiKey){
        // Arguments before elApiKey go to DatosGenerarQR in the same order. apiKey stays outside
        // the nested object.
        this.datosParaGenerar = new DatosGenerarQR(fueExitosa,elCodigoDeError, elHashFirmado, elToken, laIdentificacion);
        this.apiKey = elApiKey;
        
    }
}
