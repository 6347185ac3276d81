/*
 * Spanish display text for signature validation: status lines and a numbered title, plus labels
 * and descriptions for integrity, long-term validity, signer and signing date.
 */
package mibedex.client2;

public class Messages {
    /**
     * These three each take one argument for %s via String.format, e.g. signatureTitleFormat with
     * 2 gives "Firma Digital #2".
     */
    public static final String validSignatureMessage = "La firma es válida hoy %s";
    public static final String invalidSignatureMessage = "La firma no es válida hoy %s";
    public static final String signatureTitleFormat = "Firma Digital #%s";

    public static final String integrityGuarantee = "Garantía de integridad y autenticidad";
    public static final String timeValidityGuarantee = "Garantía de validez en el tiempo";
    public static final String signerLabel = "Firmante";
    public static final String officialSigningDate = "Fecha oficial de la firma";
    public static final String noDateLabel = "Sin fecha";

    public static final String integrityDescription = "El documento no ha sido modificado después de ser firmado. Las firmas fueron realizadas con certificados digitales de la jerarquía nacional.";
    public static final String longTermValidityDescription = "El documento contiene todos los elementos que aseguran la validez de las firmas a través del tiempo.";
    public static final String signerDescription = "Persona física o jurídica que realizó la firma digital.";
    public static final String signingDateDescription = "Fecha en que una autoridad competente ubica la firma en el tiempo.";
}
