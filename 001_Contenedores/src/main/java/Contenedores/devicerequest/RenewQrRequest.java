/*
 * Request body for QR-code renewal. The constructor builds a QrRenewal from its first two
 * arguments and sends it beside a top-level "ApiKey".
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RenewQrRequest implements Serializable {

    @SerializedName(value = "DatosParaRenovarCodigoQR")
    QrRenewal renewData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public RenewQrRequest(String laIdentificacion, String elToken, String elApiKey) {
        renewData = new QrRenewal(laIdentificacion, elToken);
        apiKey = elApiKey;
    }

}
