/*
 * Response holding a success flag and a year. Its success key is "FueExitoso", not the
 * "FueExitosa" used elsewhere.
 */
package Contenedores.errorcodes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YearResponse  implements Serializable {

    @SerializedName(value = "FueExitoso")
    public boolean succeeded;

    @SerializedName(value = "Anio")
    public int year;

    public YearResponse(boolean FueExitoso) {
        succeeded = FueExitoso;
    }
}
