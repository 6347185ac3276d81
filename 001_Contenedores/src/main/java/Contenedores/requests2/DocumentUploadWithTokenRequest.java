package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para el requerimiento de subida al repositorio de documentos
 * con el uso de token de autenticación.
 */
public class DocumentUploadWithTokenRequest implements Serializable {
    
    /**
     * Datos requeridos para el requerimiento de subida de un documento
     * al repositorio de documentos con el uso de token de autenticación.
     */
    @com.google.gson.annotations.SerializedName(value = "DatosParaSolicitar")
    DocumentUploadWithTokenData payload;
    
    /**
     * API KEY convenida para autenticar al servicio REST al momento de completar
     * la solicitud de envío del documento al repositorio de documentos.
     */
    @com.google.gson.annotations.SerializedName(value = "ApiKey")
    String apiKey;
    
    /**
     * The token is the sixth argument, just before the API key. Both are Strings, so swapping them
     * compiles and sends each value under the other's key.
     */
    public DocumentUploadWithTokenRequest(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String elToken,
            String elApiKey) {
        this.payload = new DocumentUploadWithTokenData(elCertificadoDeFirma, 
                laIdentificacion, 
                elDocumento, 
                laExtensionArchivo, 
                elNombreDocumento,
                elToken);
        this.apiKey = elApiKey;
    }
    
}
