/*
 * Pairs an identification with a signing certificate. It is the "DatosParaSolicitarAutenticacion"
 * payload that AuthRequest builds.
 */
package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdentityCertificate implements Serializable {
    @SerializedName(value = "Identificacion")
    String identification;

    @SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;

    public IdentityCertificate(String laIdentificacion, String elCertificadoDeFirma) {
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
    }
}
