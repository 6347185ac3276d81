package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para consultar el estado de un proceso de firma digital
 * enviado previamente desde un programa cliente al servicio. 
 */
public class SignatureStatusWithTokenRequest implements Serializable {
    
    /**
     * Datos requeridos para consultar el estado de la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaConsultar")
    SignatureStatusWithTokenData payload;
    
    /**
     * Api KEY que autentica la invocación del servicio de consulta.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;

    /**
     * The token goes inside the payload, not beside ApiKey at the top level, because it is a field
     * of SignatureStatusWithTokenData.
     */
    public SignatureStatusWithTokenRequest(int elIdSolicitud,
            String laIdentificacion,
            String elCertificadoDeFirma,
            String elToken,
            String elApiKey) {
        payload = new SignatureStatusWithTokenData(elIdSolicitud, laIdentificacion, elCertificadoDeFirma, elToken);
        apiKey = elApiKey;
    }
    
}
