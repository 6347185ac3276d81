/*
 * Request body that puts an identification and a signing certificate under
 * "DatosParaSolicitarAutenticacion", beside a top-level "ApiKey". The constructor builds the
 * nested IdentityCertificateData from its first two arguments.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthRequestWithKey implements Serializable {

    @SerializedName(value = "DatosParaSolicitarAutenticacion")
    IdentityCertificateData authData;

    @SerializedName(value = "ApiKey")
    String apiKey;


    public AuthRequestWithKey(String laIdentificacion, String elCertificadoDeFirma, String elApiKey) {
        authData = new IdentityCertificateData(laIdentificacion, elCertificadoDeFirma);
        apiKey = elApiKey;
    }

}
