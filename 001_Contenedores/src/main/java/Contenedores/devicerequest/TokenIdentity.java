/*
 * Pairs a token with an identification. It is the "DatosParaListar" payload of ListRequest.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenIdentity  implements Serializable {

    @SerializedName(value = "Token")
    String token;

    @SerializedName(value = "Identificacion")
    String identification;

    public TokenIdentity(String elToken, String laIdentificacion) {
        token = elToken;
        identification = laIdentificacion;
    }
}
