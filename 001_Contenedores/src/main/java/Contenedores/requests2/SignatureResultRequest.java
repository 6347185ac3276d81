package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para enviar el resultado de un evento de firma
 * para un usuario que ha usado un certificado digital.
 */
public class SignatureResultRequest implements Serializable {

    /**
     * Datos para lanzar el resultado de la firma para el hash firmado.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaCompletarLaFirma")
    SignatureResultData payload;
    
    /**
     * Api KEY que autentica la invocación del servicio.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * Constructor para generar una nueva instancia de SignatureResultRequest con los parámetros
     * necesarios para responder al requerimiento de firma.
     * @param laIdentificacion Número de identificación del usuario que usó el certificado.
     * @param elCertificadoDeFirma Versión en base 64 del certificado que se firmó.
     * @param fueExitosa Indicador de que todo el proceso fue exitoso y que la firma ya ha sido realizada.
     * @param elCodigoDeError Código de error en el dispositivo móvil, que servirá para traducir un mensaje adecuado al
     * usuario.
     * @param elHashFirmado Hash firmado previamente por el usuario.
     * @param elIdSolicitud Id de la solicitud para el requerimiento de firma digital.
     * @param elApiKey Llave interna de seguridad para comunicar con el servicio REST.
     */
    public SignatureResultRequest(String laIdentificacion,
            String elCertificadoDeFirma,
            boolean fueExitosa,
            int elCodigoDeError,
            String elHashFirmado,
            int elIdSolicitud,
            String elApiKey) {
        // All arguments except the API key pass straight into the payload in the same order.
        // Adding a field therefore means changing the SignatureResultData constructor and this
        // call together. The wrapper key is the same one SignatureCompletionRequest uses.
        payload = new SignatureResultData(laIdentificacion, elCertificadoDeFirma, fueExitosa, elCodigoDeError, elHashFirmado
        , elIdSolicitud);
        apiKey = elApiKey;
    }
}
