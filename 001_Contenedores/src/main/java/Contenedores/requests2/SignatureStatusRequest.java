package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para consultar el estado de un proceso de firma digital
 * enviado previamente desde un programa cliente al servicio. 
 */
public class SignatureStatusRequest implements Serializable {
    
    /**
     * Datos requeridos para consultar el estado de la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaConsultar")
    SignatureStatusData payload;
    
    /**
     * Api KEY que autentica la invocación del servicio de consulta.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;

    /**
     * This request uses the same wrapper key, DatosParaConsultar, as
     * SignatureStatusWithTokenRequest. The two differ on the wire only by the Token key inside the
     * payload.
     */
    public SignatureStatusRequest(int elIdSolicitud,
            String laIdentificacion,
            String elCertificadoDeFirma,
            String elApiKey) {
        payload = new SignatureStatusData(elIdSolicitud, laIdentificacion, elCertificadoDeFirma);
        apiKey = elApiKey;
    }
    
}
