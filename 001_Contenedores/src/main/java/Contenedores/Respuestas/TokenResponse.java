package Contenedores.Respuestas;

import java.io.Serializable;
import java.util.Date;

/**
 * Contenedor de datos para la respuesta al servicio de generar un token.
 */
public class TokenResponse implements Serializable {
    
    /**
     * Valor que indica si la solicitud ha sido satisfactoria.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    public boolean success;
    
    /**
     * Token generado para el usuario que requirió las operaciones.
     */
    @com.google.gson.annotations.SerializedName(value = "Token")
    public String token;
    
    /**
     * Fecha y hora en que expirará el token generado.
     */
    @com.google.gson.annotations.SerializedName(value = "FechaExpiracionDelToken")
    public Date tokenExpirationDate;
    
    /**
     * How tokenExpirationDate is written as text depends on the date settings of the Gson instance
     * that serializes it, so both sides must use matching settings.
     */
    public TokenResponse(boolean fueExitosa,
            String elToken,
            Date laFechaExpiracionDelToken) {
        this.success = fueExitosa;
        this.token = elToken;
        this.tokenExpirationDate = laFechaExpiracionDelToken;
    }
    
    /**
     * Token and expiration date stay null.
     */
    public TokenResponse(boolean fueExitosa) {
        this.success = fueExitosa;
    }
}
