package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para consultar el estado de un proceso de firma digital
 * enviado previamente desde un programa cliente al servicio. 
 */
public class SignatureStatusData implements Serializable {
    
    /**
     * Id de la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "IdSolicitud")
    int requestId;
    
    /**
     * Identificación del usuario dueño del certificado.
     */
    @com.google.gson.annotations.SerializedName(value = "Identificacion")
    String identification;
    
    /**
     * Versión en base 64 del certificado con el que se firmó.
     */
    @com.google.gson.annotations.SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;
    
    /**
     * Needed by SignatureStatusWithTokenData, whose constructor implicitly calls this no-argument
     * super(). Removing it breaks that subclass.
     */
    public SignatureStatusData() {
        
    }
    
    /**
     * Identification and certificate are both Strings, so swapping them compiles silently.
     */
    public SignatureStatusData(int elIdSolicitud,
            String laIdentificacion,
            String elCertificadoDeFirma) {
        requestId = elIdSolicitud;
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
    }
    
}
