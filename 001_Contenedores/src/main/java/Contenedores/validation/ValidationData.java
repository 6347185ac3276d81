/*
 * Gson-mapped input for validation that holds the signing certificate, identification, document
 * and document name, all as strings.
 */
package Contenedores.validation;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ValidationData implements Serializable {

    /**
     * Package-private access lets ValidationDataWithToken, in the same package, assign these
     * fields directly.
     */
    @SerializedName("CertificadoDeFirma")
    String signingCertificate;

    @SerializedName("Identificacion")
    String identification;

    @SerializedName("Documento")
    String document;

    @SerializedName("NombreDelDocumento")
    String documentName;

    /**
     * This empty constructor is the one the subclass constructor calls implicitly.
     */
    public ValidationData() {
    }

    public ValidationData(String elCertificadoDeFirma, String laIdentificacion, String elDocumento, String elNombreDelDocumento) {
        signingCertificate = elCertificadoDeFirma;
        identification = laIdentificacion;
        document = elDocumento;
        documentName = elNombreDelDocumento;
    }
}
