package Contenedores.signingrequest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of a signature used to complete authentication: success flag, identification, signing
 * certificate, request id, error code and signed hash.
 */
public class SignatureResult implements Serializable {
    @SerializedName(value = "FueExitosa")
    boolean succeeded;

    @SerializedName(value = "Identificacion")
    String identification;

    @SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;

    /**
     * This should match the IdSolicitud returned in SignStartResponse for the same signing round.
     */
    @SerializedName(value = "IdSolicitud")
    int requestId;

    /**
     * This is a raw int, not the ErrorCode enum, so Gson writes it as a number.
     */
    @SerializedName(value = "CodigoDeError")
    int errorCode;

    @SerializedName(value = "HashFirmado")
    String signedHash;


    public SignatureResult(boolean fueExitosa, String laIdentificacion, String elCertificadoDeFirma, int elIdSolicitud, int elCodigoDeError, String elHashFirmado) {
        succeeded = fueExitosa;
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
        requestId = elIdSolicitud;
        errorCode = elCodigoDeError;
        signedHash = elHashFirmado;
    }
}
