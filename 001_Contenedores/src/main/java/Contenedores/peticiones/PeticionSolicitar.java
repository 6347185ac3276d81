package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class PeticionSolicitar implements Serializable{
    @c_2(a = "DatosParaSolicitar")
    DatosSolicitar datosParaSolicitar; 
    @c_2(a = "ApiKey")
    String apiKey; 
    
    /**
     * All four parameters are Strings. The first three pass to DatosSolicitar in order, and the
     * last one is apiKey.
     */
    public PeticionSolicitar(String elToken,String laIdentificacion, String elCertificadoDeFirma, String elApiKey) {
        this.datosParaSolicitar = new DatosSolicitar(elToken,laIdentificacion,elCertificadoDeFirma);
        this.apiKey = elApiKey; 
    }
  
    
}
