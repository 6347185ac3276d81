/*
 * Request body that wraps one subscriber id under "DatosParaConsultarConfiguracion" beside a
 * top-level "ApiKey".
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigQueryRequest  implements Serializable {

    @SerializedName(value = "DatosParaConsultarConfiguracion")
    SubscriberId configData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public ConfigQueryRequest(String elIdSuscriptor, String elApiKey) {
        configData = new SubscriberId(elIdSuscriptor);
        apiKey = elApiKey;
    }
}
