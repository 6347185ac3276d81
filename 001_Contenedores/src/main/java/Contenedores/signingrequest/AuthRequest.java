/*
 * Request body that nests an IdentityCertificate under "DatosParaSolicitarAutenticacion" beside
 * "ApiKey", with the identification passed first and the certificate second.
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthRequest  implements Serializable {
    @SerializedName(value = "DatosParaSolicitarAutenticacion")
    IdentityCertificate authData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public AuthRequest(String laIdentificacion, String elCertificadoDeFirma, String elApiKey) {
        authData = new IdentityCertificate(laIdentificacion, elCertificadoDeFirma);
        apiKey = elApiKey;
    }
}
