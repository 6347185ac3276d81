/*
 * Extends ValidationData with a token, and Gson serializes the inherited fields together with
 * Token in one JSON object.
 */
package Contenedores.validation;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ValidationDataWithToken extends ValidationData implements Serializable {

    @SerializedName("Token")
    String token;

    /**
     * Implicitly runs the empty super constructor, then fills the inherited fields one by one.
     */
    public ValidationDataWithToken(String elCertificadoDeFirma, String laIdentificacion, String elDocumento, String elNombreDelDocumento , String elToken) {
        signingCertificate = elCertificadoDeFirma;
        identification = laIdentificacion;
        document = elDocumento;
        documentName = elNombreDelDocumento;
        token = elToken;
    }
}
