/*
 * Request body for completing an authentication. It nests a SignatureOutcome under
 * "DatosParaCompletarAutenticacion" beside a top-level "ApiKey", so success flag, request id,
 * error code and signed hash travel together.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceCompleteAuthRequest  implements Serializable {

    @SerializedName(value = "ApiKey")
    String apiKey;

    @SerializedName(value = "DatosParaCompletarAutenticacion")
    SignatureOutcome authData;

    /**
     * The API key comes first here. The other six arguments go to SignatureOutcome in the same
     * order they are received.
     */
    public DeviceCompleteAuthRequest(String elApiKey,
            boolean  fueExitosa,
            String laIdentificacion,
            String elCertificadoDeFirma,
            int elIdSolicitud,
            int elCodigoDeError,
            String elHashFirmado) {
        authData = new SignatureOutcome(fueExitosa,
                                        laIdentificacion,
                                        elCertificadoDeFirma,
                                        elIdSolicitud,
                                        elCodigoDeError,
                                        elHashFirmado);
        apiKey = elApiKey;
    }

}
