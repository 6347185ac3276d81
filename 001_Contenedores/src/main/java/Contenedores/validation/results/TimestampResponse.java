/*
 * Check result like IntStatusResponse with a timestamp date added. CertificateValidation holds it
 * as the official signing date.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public class TimestampResponse implements Serializable {

    @SerializedName("EstadoRespuesta")
    public int responseStatus;

    @SerializedName("Respuesta")
    public String response;

    @SerializedName("SeEvalua")
    public boolean evaluated;

    /**
     * Parsed as a java.util.Date using the Gson instance's date settings.
     */
    @SerializedName("FechaDeLaEstamaDeTiempo")
    public Date timestampDate;

    public TimestampResponse(int estadoRespuesta, String laRespuesta, boolean seEvalua, Date laFechaDeLaEstamaDeTiempo) {
        responseStatus = estadoRespuesta;
        response = laRespuesta;
        evaluated = seEvalua;
        timestampDate = laFechaDeLaEstamaDeTiempo;
    }
}
