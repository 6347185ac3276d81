package Contenedores.Respuestas;

import java.io.Serializable;

/**
 * Contenedores de datos para la respuesta al servicio de validación de un 
 * código QR.
 */
public class QrValidationResponse implements Serializable {
    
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
     * Indicación de que el código QR ya fue validado con anterioridad.
     */
    @com.google.gson.annotations.SerializedName(value = "YaFueValidado")
    public boolean alreadyValidated;
    
    /**
     * alreadyValidated is separate from success, so a reply can be successful and still report
     * that the code was validated before.
     */
    public QrValidationResponse(boolean fueExitosa, 
            String elCodigoQR,
            boolean yaFueValidado) {
        this.success = fueExitosa;
        this.qrCode = elCodigoQR;
        this.alreadyValidated = yaFueValidado;
    }
    
    /**
     * qrCode stays null and alreadyValidated stays false. On the wire this looks the same as a
     * genuine false.
     */
    public QrValidationResponse(boolean fueExitosa) {
        this.success = fueExitosa;
    }
}
