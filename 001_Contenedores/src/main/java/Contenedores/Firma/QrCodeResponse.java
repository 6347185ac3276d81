/*
 * Gson-mapped reply with a QR code string, a refresh interval in seconds and a success flag.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class QrCodeResponse implements Serializable {

    @SerializedName("CodigoQR")
    public String qrCode;

    @SerializedName("TiempoDeRefrescamientoEnSegundos")
    public int refreshSeconds;

    @SerializedName("FueExitosa")
    public boolean successful;

    /**
     * Sets only the flag, so qrCode is null and refreshSeconds reads as 0 seconds.
     */
    public QrCodeResponse(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public QrCodeResponse(String elCodigoQR, int elTiempoDeRefrescamientoEnSegundos, boolean fueExitosa) {
        qrCode = elCodigoQR;
        refreshSeconds = elTiempoDeRefrescamientoEnSegundos;
        successful = fueExitosa;
    }
}
