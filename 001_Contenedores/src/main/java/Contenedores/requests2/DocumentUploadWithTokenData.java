package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para un requerimiento de subida de un documento al repositorio de documentos
 * con el uso de token de verificación
 */
public class DocumentUploadWithTokenData extends DocumentUploadData implements Serializable {
    
    /**
     * Token para la verificación de autenticación en el sistema.
     */
    @com.google.gson.annotations.SerializedName(value = "Token")
    String token;
    
    /**
     * Repeats the parent's assignments instead of delegating to its five-argument constructor. A
     * field added to DocumentUploadData must therefore also be set here.
     */
    public DocumentUploadWithTokenData(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String elToken) {
        this.signingCertificate = elCertificadoDeFirma;
        this.identification = laIdentificacion;
        this.document = elDocumento;
        this.extension = laExtensionArchivo;
        this.documentName = elNombreDocumento;
        this.token = elToken;
    }
    
}
