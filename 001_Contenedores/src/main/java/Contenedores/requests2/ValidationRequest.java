package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para la solicitud de validación de un certificado firmado digitalmente.
 */
public class ValidationRequest implements Serializable {
    
    /**
     * Datos requeridos para la validación de un certificado firmado.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaValidar")
    ValidationData payload;
    
    /**
     * Api KEY que autentica la invocación del servicio de validación.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * Wraps the three values under DatosParaValidar, the same key that ValidationWithTokenRequest
     * uses.
     */
    public ValidationRequest(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            String elApiKey) {
        payload = new ValidationData(elCertificadoDeFirma, laIdentificacion, elDocumento);
        apiKey = elApiKey;
    }
    
}
