/*
 * Builds a request body by packing the token, identification and certificate into a DatosSolicitar
 * under "DatosParaSolicitar", and keeps the API key as a sibling field.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PeticionSolicitar implements Serializable{
    @SerializedName("DatosParaSolicitar")
    DatosSolicitar datosParaSolicitar; 
    @SerializedName("ApiKey")
    String apiKey; 
    
    public PeticionSolicitar(String elToken,String laIdentificacion, String elCertificadoDeFirma, String elApiKey) {
        this.datosParaSolicitar = new DatosSolicitar(elToken,laIdentificacion,elCertificadoDeFirma);
        this.apiKey = elApiKey; 
    }
  
    
}
