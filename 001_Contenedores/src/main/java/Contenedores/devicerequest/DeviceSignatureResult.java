/*
 * Carries the result of a device signature: success flag, error code, signed hash, token and
 * identification. It is the "DatosParaGenerar" payload built by DeviceGenerateRequest.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceSignatureResult implements Serializable {
    @SerializedName(value = "FueExitosa")
    boolean succeeded;

    /**
     * The code is a plain int. Nothing here links it to the ErrorCode enum, whose Gson names are
     * strings such as "2".
     */
    @SerializedName(value = "CodigoDeError")
    int errorCode;

    @SerializedName(value = "HashFirmado")
    String signedHash;

    @SerializedName(value = "Token")
    String token;

    @SerializedName(value = "Identificacion")
    String identification;

    public DeviceSignatureResult(boolean fueExitosa, int elCodigoDeError, String elHashFirmado, String elToken, String laIdentificacion) {
        succeeded = fueExitosa;
        errorCode = elCodigoDeError;
        signedHash = elHashFirmado;
        token = elToken;
        identification = laIdentificacion;
    }
}
