package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para la solicitud de validación de un certificado firmado digitalmente.
 */
public class ValidationData implements Serializable {
    
    /**
     * Versión en base 64 del certificado que se validará.
     */
    @com.google.gson.annotations.SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;
    
    /**
     * Identificación del usuario al que le pertenece el certificado.
     */
    @com.google.gson.annotations.SerializedName(value = "Identificacion")
    String identification;
    
    /**
     * Versión en base 64 del documento que está siendo validado y que fue firmado por el usuario.
     */
    @com.google.gson.annotations.SerializedName(value = "Documento")
    String document;
    
    /**
     * Needed because the ValidationWithTokenData constructor implicitly calls this no-argument
     * super().
     */
    public ValidationData() {
        
    }
    
    /**
     * Unlike the upload payloads, this one has no extension or document name, only certificate,
     * identification and document.
     */
    public ValidationData(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento) {
        signingCertificate = elCertificadoDeFirma;
        identification = laIdentificacion;
        document = elDocumento;
    }
    
}
