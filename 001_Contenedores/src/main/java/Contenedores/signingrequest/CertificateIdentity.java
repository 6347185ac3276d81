/*
 * Pairs a signing certificate with an identification for QueryRequest's "DatosParaConsultar". The
 * constructor takes the certificate first, the reverse of IdentityCertificate's constructor.
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertificateIdentity implements Serializable {
    @SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;

    @SerializedName(value = "Identificacion")
    String identification;

    public CertificateIdentity(String elCertificadoDeFirma, String laIdentificacion) {
        signingCertificate = elCertificadoDeFirma;
        identification = laIdentificacion;
    }
}
