/*
 * Authentication response with a success flag, a token and the token's expiry date. Gson reads or
 * writes the Date through its date handling.
 */
package Contenedores.signingresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class AuthResponse  implements Serializable {

    @SerializedName(value = "FueExitosa")
    public boolean succeeded;

    @SerializedName(value = "Token")
    public String token;

    @SerializedName(value = "FechaExpiracionDelToken")
    public Date tokenExpiration;

    /**
     * This leaves token and tokenExpiration null, for a response that reports failure only.
     */
    public  AuthResponse(boolean fueExitosa) {
        succeeded = fueExitosa;

    }

    public  AuthResponse(boolean fueExitosa, String elToken, Date laFechaExpiracionDelToken) {
        succeeded = fueExitosa;
        token = elToken;
        tokenExpiration = laFechaExpiracionDelToken;
    }
}
