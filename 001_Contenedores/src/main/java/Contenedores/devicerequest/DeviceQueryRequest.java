/*
 * Request body that builds a DeviceInfo from its first three arguments and nests it under
 * "DatosParaConsultar", beside a top-level "ApiKey".
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceQueryRequest implements Serializable {

    @SerializedName(value = "DatosParaConsultar")
    DeviceInfo queryData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public DeviceQueryRequest(int elIdDispositivoMovil, String elToken, String laIdentificacion, String elApiKey) {
        queryData = new DeviceInfo(elIdDispositivoMovil, elToken, laIdentificacion);
        apiKey = elApiKey;
    }
}
