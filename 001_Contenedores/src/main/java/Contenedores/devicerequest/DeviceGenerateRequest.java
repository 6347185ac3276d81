/*
 * Request body that nests a DeviceSignatureResult under "DatosParaGenerar" beside a top-level
 * "ApiKey".
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceGenerateRequest  implements Serializable {
    @SerializedName(value = "DatosParaGenerar")
    DeviceSignatureResult generateData;

    @SerializedName(value = "ApiKey")
    String apiKey;


    /**
     * The API key is the last argument. The first five go to DeviceSignatureResult unchanged and
     * in order.
     */
    public DeviceGenerateRequest( boolean fueExitosa, int elCodigoDeError, String elHashFirmado, String elToken, String laIdentificacion, String elApiKey) {
        generateData = new DeviceSignatureResult(fueExitosa, elCodigoDeError, elHashFirmado, elToken, laIdentificacion);
        apiKey = elApiKey;
    }

}
