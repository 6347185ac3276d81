package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para consultar el estado de un proceso de firma digital
 * enviado previamente desde un programa cliente al servicio ya incluyendo el respectivo token. 
 */
public class SignatureStatusWithTokenData extends SignatureStatusData implements Serializable {
    
    /**
     * Token de autenticación.
     */
    @com.google.gson.annotations.SerializedName(value = "Token")
    String token;
    
    /**
     * Assigns the inherited fields directly after the implicit no-argument super(). Gson writes
     * them in one object together with Token.
     */
    public SignatureStatusWithTokenData(int elIdSolicitud,
            String laIdentificacion,
            String elCertificadoDeFirma,
            String elToken) {
        requestId = elIdSolicitud;
        identification = laIdentificacion;
        signingCertificate = elCertificadoDeFirma;
        token = elToken;
    }

}
