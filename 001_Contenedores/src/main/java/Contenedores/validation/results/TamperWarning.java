/*
 * Gson-mapped flag saying whether a warning should be shown, with the message text to show.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TamperWarning implements Serializable {

    @SerializedName("DebeMostrarLaAdvertencia")
    public boolean showWarning;

    @SerializedName("Mensaje")
    public String message;

    /**
     * The message is stored even when the flag is false.
     */
    public TamperWarning(boolean debeMostrarLaAdvertencia, String elMensaje) {
        showWarning = debeMostrarLaAdvertencia;
        message = elMensaje;
    }
}
