/*
 * Builds an authentication request: the identification and signing certificate go into a
 * DatosSolicitarAutenticacion, and the API key sits next to it in the top-level JSON.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PeticionSolicitarAutenticacion implements Serializable{
    @SerializedName("DatosParaSolicitarAutenticacion")
    DatosSolicitarAutenticacion datosParaSolicitarAutenticacion; 
    @SerializedName("ApiKey")
    String apiKey;
    
    /**
     * The API key comes last in the argument list, after the data that is nested.
     */
    public PeticionSolicitarAutenticacion(String laIdentificacion, String elCertificadoDeFirma, String elApiKey){
        this.datosParaSolicitarAutenticacion = new DatosSolicitarAutenticacion(laIdentificacion, elCertificadoDeFirma);
        this.apiKey = elApiKey;
        
    }
    

}
