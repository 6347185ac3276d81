/*
 * Gson-mapped token reply with a success flag, the token text and its expiry as a java.util.Date.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public class TokenResponse implements Serializable {

    @SerializedName("FueExitosa")
    public boolean successful;

    @SerializedName("Token")
    public String token;

    /**
     * Gson parses this as a Date, so the JSON text has to match the date format the Gson instance
     * is set up with.
     */
    @SerializedName("FechaExpiracionDelToken")
    public Date tokenExpirationDate;

    public TokenResponse(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public TokenResponse(boolean fueExitosa, String elToken, Date laFechaExpiracionDelToken) {
        successful = fueExitosa;
        token = elToken;
        tokenExpirationDate = laFechaExpiracionDelToken;
    }
}
