/*
 * Validity check result with a boolean status, a text answer and an evaluated flag.
 * CertificateValidation holds it under Vigencia.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ValidityStatus implements Serializable {

    @SerializedName("EstadoRespuesta")
    public boolean responseStatus;

    @SerializedName("Respuesta")
    public String response;

    @SerializedName("SeEvalua")
    public boolean evaluated;

    public ValidityStatus(boolean estadoRespuesta, String laRespuesta, boolean seEvalua) {
        responseStatus = estadoRespuesta;
        response = laRespuesta;
        evaluated = seEvalua;
    }
}
