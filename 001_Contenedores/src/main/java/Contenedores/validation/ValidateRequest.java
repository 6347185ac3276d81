/*
 * Top-level body that Gson serializes: a ValidationData nested under DatosParaValidar, with an
 * ApiKey string beside it.
 */
package Contenedores.validation;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ValidateRequest implements Serializable {

    @SerializedName("DatosParaValidar")
    ValidationData validationData;

    @SerializedName("ApiKey")
    String apiKey;

    public ValidateRequest(ValidationData losDatosParaValidar, String elApiKey) {
        validationData = losDatosParaValidar;
        apiKey = elApiKey;
    }

}
