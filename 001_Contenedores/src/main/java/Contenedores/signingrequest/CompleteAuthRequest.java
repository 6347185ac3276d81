/*
 * Request body that nests a SignatureResult under "DatosParaCompletarAutenticacion" beside
 * "ApiKey".
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompleteAuthRequest  implements Serializable {
    @SerializedName(value = "DatosParaCompletarAutenticacion")
    SignatureResult authData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    /**
     * The API key comes last here, unlike DeviceCompleteAuthRequest, which takes it first. The
     * other six arguments go to SignatureResult in order.
     */
    public CompleteAuthRequest(boolean fueExitosa, String laIdentificacion, String elCertificadoDeFirma, int elIdSolicitud, int elCodigoDeError, String elHashFirmado, String elApiKey) {
        authData = new SignatureResult(fueExitosa, laIdentificacion,
                elCertificadoDeFirma,
                elIdSolicitud, elCodigoDeError,
                elHashFirmado);
        apiKey = elApiKey;
    }
}
