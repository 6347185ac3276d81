/*
 * Has the same shape as ValidateRequest but nests a ValidationDataWithToken under the
 * DatosParaValidarConToken key, next to the ApiKey.
 */
package Contenedores.validation;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ValidateWithTokenRequest implements Serializable {

    /**
     * Gson also writes the inherited ValidationData fields inside this object.
     */
    @SerializedName("DatosParaValidarConToken")
    ValidationDataWithToken validationData;

    @SerializedName("ApiKey")
    String apiKey;

    public ValidateWithTokenRequest(ValidationDataWithToken losDatosParaValidarConToken, String elApiKey) {
        validationData = losDatosParaValidarConToken;
        apiKey = elApiKey;
    }

}
