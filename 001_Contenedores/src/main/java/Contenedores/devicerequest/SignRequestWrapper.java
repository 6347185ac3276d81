/*
 * Request body that builds a SignPayload from its first three arguments, in the same order, and
 * nests it under "DatosParaSolicitar" beside "ApiKey".
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignRequestWrapper implements Serializable {

    @SerializedName(value = "DatosParaSolicitar")
    SignPayload signData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public SignRequestWrapper(String elToken, String laIdentificacion, String elCertificadoDeFirma, String elApiKey) {
        signData = new SignPayload(elToken, laIdentificacion, elCertificadoDeFirma);
        apiKey = elApiKey;
    }
}
