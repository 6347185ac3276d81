/*
 * Identifies a mobile device by numeric id, token and identification. It serves as the
 * "DatosParaConsultar" payload of DeviceQueryRequest.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    /**
     * This is a primitive int, so Gson always writes a number for it and never omits it as null.
     */
    @SerializedName(value = "IdDispositivoMovil")
    int deviceId;

    @SerializedName(value = "Token")
    String token;

    @SerializedName(value = "Identificacion")
    String identification;

    public DeviceInfo(int elIdDispositivoMovil, String elToken, String laIdentificacion) {
        deviceId = elIdDispositivoMovil;
        token = elToken;
        identification = laIdentificacion;
    }
}
