/*
 * Pairs an identification with a signing certificate. It is the nested
 * "DatosParaSolicitarAutenticacion" payload that AuthRequestWithKey builds.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdentityCertificateData implements Serializable {

    @SerializedName(value = "Identificacion")
    String identification;

    @SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;

    public IdentityCertificateData(String laIdentificacion, String elCertificadoDeFirma) {
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
    }
}
