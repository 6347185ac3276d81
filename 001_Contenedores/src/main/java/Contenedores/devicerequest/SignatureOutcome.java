/*
 * Result of a device-side signature used to complete authentication. It holds success flag,
 * identification, signing certificate, request id, error code and signed hash.
 */
package Contenedores.devicerequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignatureOutcome implements Serializable {

    @SerializedName(value = "FueExitosa")
    boolean  succeeded;

    @SerializedName(value = "Identificacion")
    String identification;

    @SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;

    /**
     * This is the id a signing request was given. SignStartResponse also writes its id under the
     * same "IdSolicitud" key.
     */
    @SerializedName(value = "IdSolicitud")
    int requestId;

    /**
     * This is a raw int, not the ErrorCode enum. Gson writes it as a JSON number.
     */
    @SerializedName(value = "CodigoDeError")
    int errorCode;

    @SerializedName(value = "HashFirmado")
    String signedHash;

    public SignatureOutcome(boolean fueExitosa, String laIdentificacion, String elCertificadoDeFirma,
                     int elIdSolicitud, int elCodigoDeError, String elHashFirmado) {
        succeeded = fueExitosa;
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
        requestId = elIdSolicitud;
        errorCode = elCodigoDeError;
        signedHash = elHashFirmado;
    }
}
