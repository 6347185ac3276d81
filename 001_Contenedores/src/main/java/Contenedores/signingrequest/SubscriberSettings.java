/*
 * Subscriber id, notification flag and token. It is the "DatosParaGenerar" payload built by
 * GenerateRequest.
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriberSettings implements Serializable {

    @SerializedName(value = "IdSuscriptor")
    String subscriberId;

    /**
     * This is a primitive boolean, so it is always written, with false as the default.
     */
    @SerializedName(value = "NotificacionesActivas")
    boolean notificationsEnabled;

    @SerializedName(value = "Token")
    String token;

    public SubscriberSettings(String elIdSuscriptor, boolean lasNotificacionesActivas, String elToken) {
        subscriberId = elIdSuscriptor;
        notificationsEnabled = lasNotificacionesActivas;
        token = elToken;
    }
}
