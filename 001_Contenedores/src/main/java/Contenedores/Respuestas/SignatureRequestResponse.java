package Contenedores.Respuestas;

import java.io.Serializable;

/**
 * Contenedor de datos para la respuesta al requerimiento para firmar.
 */
public class SignatureRequestResponse implements Serializable {
    
    /**
     * Valor que indica si la solicitud ha sido satisfactoria.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    public boolean success;
    
    /**
     * Id de la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "IdSolicitud")
    public int requestId;
    
    /**
     * Máximo tiempo que la firma en dispositivo móvil esperará por ser firmada.
     */
    @com.google.gson.annotations.SerializedName(value = "TiempoMaximoDeFirma")
    public int maxSigningTime;
    
    /**
     * Hash generado sobre el documento que se debe firmar.
     */
    @com.google.gson.annotations.SerializedName(value = "HashAFirmar")
    public String hashToSign;
    
    /**
     * Constructor para crear una instancia de SignatureRequestResponse con todos
     * los parámetros
     * @param elIdSolicitud Id de la solicitud de firma.
     * @param elTiempoMaximoDeFirma Máximo tiempo que la firma en dispositivo móvil esperará por ser firmada.
     * @param elHashAFirmar Hash generado sobre el documento que se debe firmar.
     * @param fueExitosa Valor que indica si la solicitud ha sido satisfactoria.
     */
    public SignatureRequestResponse(int elIdSolicitud, 
            int elTiempoMaximoDeFirma, 
            boolean fueExitosa,
            String elHashAFirmar) {
        // Parameter order is id, time, success, hash. The two int parameters come first, and
        // swapping the id with the maximum time compiles without warning.
        requestId = elIdSolicitud;
        maxSigningTime= elTiempoMaximoDeFirma;
        success = fueExitosa;
        hashToSign = elHashAFirmar;
    }
    
    /**
     * Constructor para crear una instancia de SignatureRequestResponse únicamente
     * con el parámetro de indicación de si la solicitus ha sido satisfactoria.
     * @param fueExitosa Valor que indica si la solicitud ha sido satisfactoria.
     */
    public SignatureRequestResponse(boolean fueExitosa) {
        // requestId and maxSigningTime stay 0 and hashToSign stays null. Callers should check
        // success before using them, because the ints are still written as 0.
        success = fueExitosa;
    }
}
