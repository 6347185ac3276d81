package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para el requerimiento de subida al repositorio de documentos.
 */
public class DocumentUploadRequest implements Serializable {
    
    /**
     * Datos requeridos para el requerimiento de subida de un documento
     * al repositorio de documentos.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaSolicitar")
    DocumentUploadData payload;
    
    /**
     * API KEY convenida para autenticar al servicio REST al momento de completar
     * la solicitud de envío del documento al repositorio de documentos.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * Only the API key stays at the top level. The other five arguments go into the
     * DatosParaSolicitar object, and the token variant uses the same key.
     */
    public DocumentUploadRequest(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String elApiKey) {
        this.payload = new DocumentUploadData(elCertificadoDeFirma, 
                laIdentificacion, 
                elDocumento, 
                laExtensionArchivo, 
                elNombreDocumento);
        this.apiKey = elApiKey;
    }
    
}
