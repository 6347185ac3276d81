/*
 * Reports the outcome of validating a QR code: a success flag, the code itself and whether it had
 * been validated before, mapped by Gson.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class QrValidationResponse implements Serializable {

    @SerializedName("FueExitosa")
    public boolean successful;

    @SerializedName("CodigoQR")
    public String qrCode;

    @SerializedName("YaFueValidado")
    public boolean alreadyValidated;

    /**
     * Leaves qrCode null and alreadyValidated false.
     */
    public QrValidationResponse(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public QrValidationResponse(boolean fueExitosa, String elCodigoQR, boolean yaFueValidado) {
        successful = fueExitosa;
        qrCode = elCodigoQR;
        alreadyValidated = yaFueValidado;
    }
}
