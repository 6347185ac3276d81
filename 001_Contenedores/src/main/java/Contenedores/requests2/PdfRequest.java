package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para enviar a firmar un PDF al servicio REST.
 */
public class PdfRequest implements Serializable {
    
    /**
     * Datos requeridos para enviar un PDF a firmar al servicio REST.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaSolicitarPDF")
    PdfRequestData payload;
    
    /**
     * API KEY convenida para autenticar al servicio REST al momento de enviar
     * la solicitud de firma del documento PDF.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * The payload key DatosParaSolicitarPDF differs from DatosParaSolicitar in
     * DocumentUploadRequest, even though the payload extends the same data class.
     */
    public PdfRequest(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String laRazon,
            String elApiKey) {
        this.payload = new PdfRequestData(elCertificadoDeFirma, laIdentificacion, 
                elDocumento, laExtensionArchivo, elNombreDocumento, laRazon);
        this.apiKey = elApiKey;
    }
    
}
