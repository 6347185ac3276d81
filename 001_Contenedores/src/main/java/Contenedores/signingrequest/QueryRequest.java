/*
 * Request body that builds a CertificateIdentity, with the certificate first and identification
 * second, and nests it under "DatosParaConsultar" beside "ApiKey".
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryRequest implements Serializable {

    @SerializedName(value = "DatosParaConsultar")
    CertificateIdentity queryData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public QueryRequest(String elCertificadoDeFirma, String laIdentificacion, String elApiKey) {
        queryData = new CertificateIdentity(elCertificadoDeFirma, laIdentificacion);
        apiKey = elApiKey;
    }
}
