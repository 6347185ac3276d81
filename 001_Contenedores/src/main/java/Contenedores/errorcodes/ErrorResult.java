/*
 * Generic response holding a success flag and an ErrorCode. The constructor leaves errorCode null
 * until it is assigned or read by Gson.
 */
package Contenedores.errorcodes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorResult   implements Serializable {

    @SerializedName(value = "FueExitosa")
    public boolean succeeded;

    @SerializedName(value = "CodigoDeError")
    public ErrorCode errorCode;

    public ErrorResult(boolean fueExitosa) {
        succeeded = fueExitosa;
    }
}
