package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para completar la firma del documento en un dispositivo móvil.
 */
public class SignatureCompletionData implements Serializable {
    
    /**
     * Número de identificación de la persona que firma.
     */
    @com.google.gson.annotations.SerializedName(value = "Identificacion")
    String identification;
    
    /**
     * Código de error resultante de la operación en el dispositivo móvil.
     */
    @com.google.gson.annotations.SerializedName(value = "CodigoDeError")
    int errorCode;
    
    /**
     * Token asignado al dispositivo móvil para permitir la comunicación REST.
     */
    @com.google.gson.annotations.SerializedName(value = "Token")
    String token;
    
    /**
     * Id de la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "IdSolicitud")
    int requestId;
    
    /**
     * Constructor para generar una nueva instancia de SignatureCompletionData.
     * @param laIdentificacion Número de identificación de la persona que firma.
     * @param elCodigoDeError Código de error resultante de la operación en el dispositivo móvil.
     * @param elToken Token asignado al dispositivo móvil para permitir la comunicación REST.
     * @param elIdSolicitud Id de la solicitud de firma.
     */
    public SignatureCompletionData(String laIdentificacion, 
            int elCodigoDeError,
            String elToken,
            int elIdSolicitud) {
        // This payload has no success flag, certificate or hash, unlike SignatureResultData. Both
        // payloads are sent under the same key, DatosParaCompletarLaFirma, so on the wire they
        // differ only by which inner keys they carry.
        identification = laIdentificacion;
        errorCode = elCodigoDeError;
        token = elToken;
        requestId = elIdSolicitud;
    }
    
}
