/*
 * Wraps one subscriber id, written by Gson as "IdSuscriptor".
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriberId implements Serializable {

    @SerializedName(value = "IdSuscriptor")
    String subscriberId;

    public SubscriberId(String elIdSuscriptor) {
        subscriberId = elIdSuscriptor;
    }

}
