/*
 * Request body that nests a token and identification under "DatosParaListar" beside a top-level
 * "ApiKey".
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListRequest  implements Serializable {
    @SerializedName(value = "DatosParaListar")
    TokenIdentity listData;

    @SerializedName(value = "ApiKey")
    String apiKey;

    public ListRequest(String elToken, String laIdentificacion, String elApiKey) {
        listData = new TokenIdentity(elToken, laIdentificacion);
        apiKey = elApiKey;
    }
}
