/*
 * Pairs an API key with an authentication certificate. Gson writes them as "ApiKey" and
 * "CertificadoDeAutenticacion". The fields are package-private and only the constructor sets them.
 */
package Contenedores.credentials;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthCredentials  implements Serializable {

    @SerializedName(value = "ApiKey")
    String apiKey;

    @SerializedName(value = "CertificadoDeAutenticacion")
    String authCertificate;

    public AuthCredentials(String elApiKey, String elCertificadoDeAutenticacion) {
        apiKey = elApiKey;
        authCertificate = elCertificadoDeAutenticacion;
    }
}
