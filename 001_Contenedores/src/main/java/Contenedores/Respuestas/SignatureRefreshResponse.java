package Contenedores.Respuestas;

import java.io.Serializable;

/**
 * Contenedor de datos para la respuesta al servicio de consulta del estado de la firma
 * en el dispositivo móvil.
 */
public class SignatureRefreshResponse implements Serializable {
    
    /**
     * Valor que indica si la consulta fue satisfactoria.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    public boolean success;
    
    /**
     * Máximo tiempo de espera para completar la firma en el dispositivo Android.
     */
    @com.google.gson.annotations.SerializedName(value = "TiempoMaximoDeFirma")
    public int maxSigningTime;
    
    /**
     * Hash que se debe firmar en el dispositivo móvil.
     */
    @com.google.gson.annotations.SerializedName(value = "HashAFirmar")
    public String hashToSign;
    
    /**
     * Nuevo token generado para el usuario que realizó la operación con el móvil.
     */
    @com.google.gson.annotations.SerializedName(value = "NuevoToken")
    public String newToken;
    
    /**
     * Constructor para crear una instancia de SignatureRefreshResponse con todos
     * los parámetros.
     * @param elTiempoMaximoDeFirma Máximo tiempo de espera para completar la firma en el dispositivo Android.
     * @param elHashAFirmar Hash que se debe firmar en el dispositivo móvil.
     * @param elNuevoToken Nuevo token generado para el usuario que realizó la operación con el móvil.
     * @param fueExitosa Valor que indica si la consulta fue satisfactoria.
     */
    public SignatureRefreshResponse(int elTiempoMaximoDeFirma,
            String elHashAFirmar,
            String elNuevoToken,
            boolean fueExitosa) {
        // Unlike SignatureRequestResponse, this reply carries no request id and adds newToken
        // instead. Success is also the last parameter here rather than the third.
        maxSigningTime = elTiempoMaximoDeFirma;
        hashToSign = elHashAFirmar;
        newToken = elNuevoToken;
        success = fueExitosa;
    }
    
    /**
     * Constructor para crear una instancia de SignatureRefreshResponse únicamente
     * con el parámetro de indicación de si la consulta fue satisfactoria.
     * @param fueExitosa Valor que indica si la consulta fue satisfactoria.
     */
    public SignatureRefreshResponse(boolean fueExitosa) {
        // maxSigningTime stays 0, and hashToSign and newToken stay null, so this constructor never
        // hands out a new token.
        success = fueExitosa;
    }
    
}
