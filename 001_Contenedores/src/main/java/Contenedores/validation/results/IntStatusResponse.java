/*
 * Check result with an int status, a text answer and an evaluated flag. CertificateValidation uses
 * it for the trust hierarchy.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class IntStatusResponse implements Serializable {

    @SerializedName("EstadoRespuesta")
    public int responseStatus;

    @SerializedName("Respuesta")
    public String response;

    @SerializedName("SeEvalua")
    public boolean evaluated;

    public IntStatusResponse(int estadoRespuesta, String laRespuesta, boolean seEvalua) {
        responseStatus = estadoRespuesta;
        response = laRespuesta;
        evaluated = seEvalua;
    }
}
