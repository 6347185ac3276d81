/*
 * Pairs an identification with a token. It is the "DatosParaRenovarCodigoQR" payload built by
 * RenewQrRequest.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QrRenewal implements Serializable {
    @SerializedName(value = "Identificacion")
    String identification;

    @SerializedName(value = "Token")
    String token;

    public QrRenewal(String laIdentificacion, String elToken) {
        identification = laIdentificacion;
        token = elToken;
    }
}
