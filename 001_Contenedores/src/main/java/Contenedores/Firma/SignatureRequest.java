/*
 * Gson-mapped signing request with a numeric request id, a maximum signing time, a success flag
 * and the hash to be signed.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SignatureRequest implements Serializable {

    @SerializedName("IdSolicitud")
    public int requestId;

    /**
     * Plain int, so its unit is not fixed by this class.
     */
    @SerializedName("TiempoMaximoDeFirma")
    public int maxSigningTime;

    @SerializedName("FueExitosa")
    public boolean successful;

    @SerializedName("HashAFirmar")
    public String hashToSign;

    /**
     * Only the flag is set, so requestId and maxSigningTime default to 0 and hashToSign to null.
     */
    public SignatureRequest(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public SignatureRequest(int elIdSolicitud, int elTiempoMaximoDeFirma, boolean fueExitosa, String elHashAFirmar) {
        requestId = elIdSolicitud;
        maxSigningTime = elTiempoMaximoDeFirma;
        successful = fueExitosa;
        hashToSign = elHashAFirmar;
    }

}
