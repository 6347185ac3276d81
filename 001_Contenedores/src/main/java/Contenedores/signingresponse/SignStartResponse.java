/*
 * Response to starting a signature. It gives the request id, the maximum signing time and the hash
 * that must be signed.
 */
package Contenedores.signingresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignStartResponse  implements Serializable {

    @SerializedName(value = "IdSolicitud")
    public int requestId;

    @SerializedName(value = "TiempoMaximoDeFirma")
    public int maxSigningTime;

    @SerializedName(value = "FueExitosa")
    public boolean succeeded;

    @SerializedName(value = "HashAFirmar")
    public String hashToSign;

    /**
     * This leaves requestId and maxSigningTime at 0 and hashToSign null, for a response that
     * carries only the success flag.
     */
    public SignStartResponse(boolean fueExitosa) {
        succeeded = fueExitosa;
    }

    public SignStartResponse(int elIdSolicitud, int elTiempoMaximoDeFirma, boolean fueExitosa, String elHashAFirmar) {
        requestId = elIdSolicitud;
        maxSigningTime = elTiempoMaximoDeFirma;
        succeeded = fueExitosa;
        hashToSign = elHashAFirmar;
    }
}
