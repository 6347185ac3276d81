/*
 * Revocation check result with an int status, a text answer and an evaluated flag, matching
 * IntStatusResponse field for field.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RevocationStatus implements Serializable {

    @SerializedName("EstadoRespuesta")
    public int responseStatus;

    @SerializedName("Respuesta")
    public String response;

    @SerializedName("SeEvalua")
    public boolean evaluated;

    public RevocationStatus(int estadoRespuesta, String laRespuesta, boolean seEvalua) {
        responseStatus = estadoRespuesta;
        response = laRespuesta;
        evaluated = seEvalua;
    }
}
