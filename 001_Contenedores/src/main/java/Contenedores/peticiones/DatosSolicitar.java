/*
 * Groups a token, a user identification and signing certificate text; PeticionSolicitar builds it
 * from its own arguments and sends it under "DatosParaSolicitar".
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 *Datos de solicitar peticion
 */
public class DatosSolicitar implements Serializable{
 
    @SerializedName("Token")
    String token;
    
    @SerializedName("Identificacion")
    String identificacion;
    
    @SerializedName("CertificadoDeFirma")
    String certificadoDeFirma;
    
    
    /**
     * The argument order is token, identification, certificate.
     */
    public DatosSolicitar(String elToken, String laIdentificacion, String elCertificadoDeFirma){
        this.token = elToken;
        this.identificacion = laIdentificacion;
        this.certificadoDeFirma = elCertificadoDeFirma;
    }
}
