package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para enviar a firmar un PDF al servicio REST con token.
 */
public class PdfWithTokenRequest implements Serializable {
    
    /**
     * Datos requeridos para enviar un PDF a firmar al servicio REST.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaSolicitarPDF")
    PdfWithTokenData payload;
    
    /**
     * API KEY convenida para autenticar al servicio REST al momento de enviar
     * la solicitud de firma del documento PDF.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * Reason, token and API key are adjacent String parameters in that order. A swap compiles and
     * places the values under the wrong keys.
     */
    public PdfWithTokenRequest(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String laRazon,
            String elToken,
            String elApiKey) {
        this.payload = new PdfWithTokenData(elCertificadoDeFirma, laIdentificacion, 
                elDocumento, laExtensionArchivo, elNombreDocumento, laRazon, elToken);
        this.apiKey = elApiKey;
    }
    
}
