package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class PeticionSolicitarAutenticacion implements Serializable{
    @c_2(a = "DatosParaSolicitarAutenticacion")
    DatosSolicitarAutenticacion datosParaSolicitarAutenticacion; 
    @c_2(a = "ApiKey")
    String apiKey;
    
    /**
     * The first two arguments build DatosSolicitarAutenticacion; apiKey is kept beside the nested
     * object, not inside it.
     */
    public PeticionSolicitarAutenticacion(String laIdentificacion, String elCertificadoDeFirma, String elApiKey){
        this.datosParaSolicitarAutenticacion = new DatosSolicitarAutenticacion(laIdentificacion, elCertificadoDeFirma);
        this.apiKey = elApiKey;
        
    }
    

}
