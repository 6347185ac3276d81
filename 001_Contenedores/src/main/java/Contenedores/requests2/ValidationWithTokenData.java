package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para la solicitud de validación de un certificado firmado
 * digitalmente incluyendo el token.
 */
public class ValidationWithTokenData extends ValidationData implements Serializable {
    
    /**
     * Token a ser utilizado junto con el servicio de validación.
     */
    @com.google.gson.annotations.SerializedName(value = "Token")
    String token;
    
    /**
     * Assigns the inherited fields itself, so a field added to ValidationData must also be set
     * here.
     */
    public ValidationWithTokenData(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            String elToken){
        signingCertificate = elCertificadoDeFirma;
        identification = laIdentificacion;
        document = elDocumento;
        token = elToken;
    }
    
}
