/*
 * Extends the upload payload with a signing reason serialized as "Razon", so a PDF signing request
 * carries the certificate, identification, document, extension, name and reason in one Gson
 * object.
 */
package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para enviar a firmar un documento PDF.
 */
public class PdfRequestData extends DocumentUploadData implements Serializable {
    
    /**
     * Razón de firma para el documento.
     */
    @com.google.gson.annotations.SerializedName(value = "Razon")
    String reason;

    /**
     * PdfWithTokenData's constructor implicitly calls this empty constructor and then sets every
     * field itself.
     */
    public PdfRequestData() {
        
    }
    
    public PdfRequestData(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String laRazon) {
        this.signingCertificate = elCertificadoDeFirma;
        this.identification = laIdentificacion;
        this.document = elDocumento;
        this.extension = laExtensionArchivo;
        this.documentName = elNombreDocumento;
        this.reason = laRazon;
    }
    
}
