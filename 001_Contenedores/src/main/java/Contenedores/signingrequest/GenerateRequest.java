/*
 * Request body that builds SubscriberSettings from subscriber id, notification flag and token,
 * nests it under "DatosParaGenerar", and adds "ApiKey".
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenerateRequest  implements Serializable {
    @SerializedName(value = "DatosParaGenerar")
    SubscriberSettings generateData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public GenerateRequest(String elIdSuscriptor, boolean lasNotificacionesActivas, String elToken, String elApiKey) {
        generateData = new SubscriberSettings(elIdSuscriptor, lasNotificacionesActivas,
                elToken);
        apiKey = elApiKey;
    }
}
