package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para la solicitud de validación de un certificado firmado digitalmente.
 */
public class ValidationWithTokenRequest implements Serializable {
    
    /**
     * Datos requeridos para la validación de un certificado firmado.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaValidar")
    ValidationWithTokenData payload;
    
    /**
     * Api KEY que autentica la invocación del servicio de validación.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * The token goes into the nested payload, not beside ApiKey. All four arguments are Strings,
     * so a swap causes no compile error.
     */
    public ValidationWithTokenRequest(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            String elToken,
            String elApiKey) {
        payload = new ValidationWithTokenData(elCertificadoDeFirma, laIdentificacion, elDocumento, elToken);
        apiKey = elApiKey;
    }
    
}
