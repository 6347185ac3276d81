/*
 * Gson-mapped signing reply that returns the maximum signing time, the hash to sign, a new token
 * and a success flag.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SignatureResponse implements Serializable {

    @SerializedName("TiempoMaximoDeFirma")
    public int maxSigningTime;

    @SerializedName("HashAFirmar")
    public String hashToSign;

    @SerializedName("NuevoToken")
    public String newToken;

    @SerializedName("FueExitosa")
    public boolean successful;

    /**
     * Flag-only form, so maxSigningTime is 0 and both strings are null.
     */
    public SignatureResponse(boolean fueExitosa) {
        successful = fueExitosa;
    }

    /**
     * Arguments follow the field order, with the flag last.
     */
    public SignatureResponse(int elTiempoMaximoDeFirma, String elHashAFirmar, String elNuevoToken, boolean fueExitosa) {
        maxSigningTime = elTiempoMaximoDeFirma;
        hashToSign = elHashAFirmar;
        newToken = elNuevoToken;
        successful = fueExitosa;
    }
}
