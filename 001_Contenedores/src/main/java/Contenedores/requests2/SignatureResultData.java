package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos con el resultado de la firma realizada con un certificado digital.
 */
public class SignatureResultData implements Serializable {
    
    /**
     * Número de identificación del usuario que usó el certificado.
     */
    @com.google.gson.annotations.SerializedName(value = "Identificacion")
    String identification;
    
    /**
     * Versión en base 64 del certificado que se firmó.
     */
    @com.google.gson.annotations.SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;
    
    /**
     * Indicador de que todo el proceso fue exitoso y que la firma ya ha sido
     * realizada.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    boolean success;
    
    /**
     * Código de error en el dispositivo móvil, que servirá para traducir un 
     * mensaje adecuado al usuario.
     */
    @com.google.gson.annotations.SerializedName(value = "CodigoDeError")
    int errorCode;
    
    /**
     * Hash firmado previamente por el usuario.
     */
    @com.google.gson.annotations.SerializedName(value = "HashFirmado")
    String signedHash;
    
    /**
     * Id de la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "IdSolicitud")
    int requestId;
    
    /**
     * Fields are package-private and have no getters, so outside this package values can be set
     * only through this constructor. errorCode and requestId are primitives and are always
     * written, even when 0, while null strings are left out by default Gson.
     */
    public SignatureResultData(String laIdentificacion,
            String elCertificadoDeFirma,
            boolean fueExitosa,
            int elCodigoDeError,
            String elHashFirmado,
            int elIdSolicitud) {
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
        success = fueExitosa;
        errorCode = elCodigoDeError;
        signedHash = elHashFirmado;
        requestId = elIdSolicitud;
    }
}
