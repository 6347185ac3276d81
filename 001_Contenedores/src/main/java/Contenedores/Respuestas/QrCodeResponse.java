package Contenedores.Respuestas;

import java.io.Serializable;

/**
 * Contenedor de datos para la respuesta al servicio de obtención de código QR.
 */
public class QrCodeResponse implements Serializable {
    
    /**
     * Valor que indica si la solicitud ha sido satisfactoria.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    public boolean success;
    
    /**
     * Código QR para autenticar al usuario con el dispositivo registrado.
     */
    @com.google.gson.annotations.SerializedName(value = "CodigoQR")
    public String qrCode;
    
    /**
     * Tiempo en segundos tras el cual se debe refrescar el código QR.
     */
    @com.google.gson.annotations.SerializedName(value = "TiempoDeRefrescamientoEnSegundos")
    public int refreshTimeSeconds;
    
    /**
     * refreshTimeSeconds is in seconds, so 30 means the QR code should be requested again after
     * half a minute.
     */
    public QrCodeResponse(String elCodigoQR,
            int elTiempoDeRefrescamientoEnSegundos,
            boolean fueExitosa) {
        qrCode = elCodigoQR;
        refreshTimeSeconds = elTiempoDeRefrescamientoEnSegundos;
        success = fueExitosa;
    }
    
    /**
     * The code stays null and refreshTimeSeconds stays 0. Being a primitive, the 0 is still
     * written to the JSON.
     */
    public QrCodeResponse(boolean fueExitosa) {
        success = fueExitosa;
    }
    
}
