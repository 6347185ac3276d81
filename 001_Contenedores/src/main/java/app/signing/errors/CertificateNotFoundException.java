/*
 * Checked exception whose fixed Spanish message reports a missing signing certificate; it takes no
 * custom text.
 */
package app.signing.errors;

public class CertificateNotFoundException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public CertificateNotFoundException() {
        super("El certificado de firma no fue encontrado");
    }
    
}
