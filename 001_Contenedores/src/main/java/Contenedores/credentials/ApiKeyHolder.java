/*
 * Wraps one API key so that Gson writes it as a JSON object whose only member is "ApiKey".
 */
package Contenedores.credentials;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiKeyHolder  implements Serializable {

    @SerializedName(value = "ApiKey")
    public String apiKey;

    public ApiKeyHolder(String ApiKey) {
        apiKey = ApiKey;
    }
}
