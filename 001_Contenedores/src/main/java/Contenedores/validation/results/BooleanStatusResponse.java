/*
 * One check result in the shape several result classes share: a status, a text answer and whether
 * the check was evaluated. Here the status is a boolean.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class BooleanStatusResponse implements Serializable {

    @SerializedName("EstadoRespuesta")
    public boolean responseStatus;

    @SerializedName("Respuesta")
    public String response;

    @SerializedName("SeEvalua")
    public boolean evaluated;

    public BooleanStatusResponse(boolean estadoRespuesta, String laRespuesta, boolean seEvalua) {
        responseStatus = estadoRespuesta;
        response = laRespuesta;
        evaluated = seEvalua;
    }
}
