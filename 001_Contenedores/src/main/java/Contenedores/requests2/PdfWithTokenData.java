/*
 * Adds a token, serialized as "Token", to the PDF signing payload, so one object holds the
 * certificate, identification, document, extension, name, reason and token together.
 */
package Contenedores.requests2;

import java.io.Serializable;

/**
 * Contenedor de datos para enviar a firmar un documento PDF incluyendo el token.
 */
public class PdfWithTokenData extends PdfRequestData implements Serializable {
    
    @com.google.gson.annotations.SerializedName(value = "Token")
    String token;
    
    public PdfWithTokenData(String elCertificadoDeFirma,
            String laIdentificacion,
            String elDocumento,
            int laExtensionArchivo,
            String elNombreDocumento,
            String laRazon,
            String elToken) {
        // The fields are assigned here directly because the implicit super() call runs only
        // PdfRequestData's empty constructor, which sets nothing.
        this.signingCertificate = elCertificadoDeFirma;
        this.identification = laIdentificacion;
        this.document = elDocumento;
        this.extension = laExtensionArchivo;
        this.documentName = elNombreDocumento;
        this.reason = laRazon;
        this.token = elToken;
    }
}
