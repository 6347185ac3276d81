/*
 * Token, identification and signing certificate of a signing request. Gson writes them as "Token",
 * "Identificacion" and "CertificadoDeFirma" inside SignRequestWrapper's "DatosParaSolicitar".
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignPayload implements Serializable {

    @SerializedName(value = "Token")
    String token;

    @SerializedName(value = "Identificacion")
    String identification;

    @SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;

    public SignPayload(String elToken, String laIdentificacion, String elCertificadoDeFirma) {
        token = elToken;
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
    }
}
