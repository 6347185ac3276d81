package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para un requerimiento de subida de un documento al repositorio de documentos.
 */
public class DocumentUploadData implements Serializable {
    
    /**
     * Versión base 64 del certificado con el que se firmará el documento.
     */
    @com.google.gson.annotations.SerializedName(value = "CertificadoDeFirma")
    String signingCertificate;
    
    /**
     * Identificación de la persona dueña del certificado.
     */
    @com.google.gson.annotations.SerializedName(value = "Identificacion")
    String identification;
    
    /**
     * Versión base 64 del documento que se subirá al repositorio de información
     */
    @com.google.gson.annotations.SerializedName(value = "Documento")
    String document;
    
    /**
     * Extensión del archivo del documento.
     */
    @com.google.gson.annotations.SerializedName(value = "ExtensionArchivo")
    int extension;
    
    /**
     * Nombre del documento.
     */
    @com.google.gson.annotations.SerializedName(value = "NombreDocumento")
    String documentName;
    
    /**
     * Required by the subclasses, whose constructors implicitly call this no-argument super() and
     * then assign the fields themselves.
     */
    public DocumentUploadData() {
        
    }
    
    /**
     * extension is an int and is always written, so an unset value goes out as 0. The Strings are
     * stored as given, and no base 64 encoding happens in this class.
     */
    public DocumentUploadData(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento) {
        this.signingCertificate = elCertificadoDeFirma;
        this.identification = laIdentificacion;
        this.document = elDocumento;
        this.extension = laExtensionArchivo;
        this.documentName = elNombreDocumento;
    }
    
}
