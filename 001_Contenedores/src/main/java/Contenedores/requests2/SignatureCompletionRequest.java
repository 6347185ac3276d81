package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para completar la firma en el servicio REST.
 */
public class SignatureCompletionRequest implements Serializable {
    
    /**
     * Datos para completar el requerimiento de firma y que son 
     * enviados por el dispositivo Android.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaCompletarLaFirma")
    SignatureCompletionData payload;
    
    /**
     * API KEY convenida para autenticar al servicio REST al momento de completar
     * la solicitud de firma.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * Constructor para generar una nuevar instancia de SignatureCompletionRequest.
     * @param laIdentificacion Número de identificación de la persona.
     * @param elCodigoDeError Código de error enviado por el dispositivo móvil.
     * @param elToken Token para comunicarse con el servicio REST.
     * @param elIdSolicitud Id de la solicitud de firma.
     * @param elApiKey API KEY convenida para autenticar el servicio REST.
     */
    public SignatureCompletionRequest(String laIdentificacion, 
            int elCodigoDeError,
            String elToken,
            int elIdSolicitud,
            String elApiKey) {
        // The payload is always built here, so the nested DatosParaCompletarLaFirma object is
        // written even when every argument is null. Only the API key sits at the top level beside
        // it.
        payload = new SignatureCompletionData(laIdentificacion, elCodigoDeError, elToken, elIdSolicitud);
        apiKey = elApiKey;
    }
    
}
