/*
 * Couples a message with an integer result code under the keys Mensaje and Resultado; no code
 * values are defined here.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ErrorResult implements Serializable {

    @SerializedName("Mensaje")
    public String message;

    @SerializedName("Resultado")
    public int result;

    public ErrorResult(String elMensaje,int elResultado) {
        message = elMensaje;
        result = elResultado;
    }

}
