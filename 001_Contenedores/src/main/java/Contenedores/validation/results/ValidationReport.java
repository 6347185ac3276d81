/*
 * Full validation report: an error string, a success flag, the summary, a list of per-signature
 * verifications, the tamper warning and the current date. DocumentValidationResult nests it.
 * Summary and signatures are separate views: a per-signer list inside ValidationSummary and the
 * detailed list held here.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ValidationReport implements Serializable {

    @SerializedName("ErrorGeneradoAlValidar")
    public String validationError;

    @SerializedName("FueExitosa")
    public boolean successful;

    @SerializedName("Resumen")
    public ValidationSummary summary;

    /**
     * Nothing ties its order or length to summary.signerSummaries.
     */
    @SerializedName("Firmas")
    public List<SignatureVerification> signatures;

    @SerializedName("ResultadoAdvertenciaCambiosEnDocumentoPDf")
    public TamperWarning tamperWarning;

    @SerializedName("FechaActual")
    public Date currentDate;

    public ValidationReport(String elErrorGeneradoAlValidar, boolean fueExitosa,ValidationSummary elResumen,List<SignatureVerification> lasFirmas,TamperWarning elResultadoAdvertenciaCambiosEnDocumentoPDf,Date laFechaActual) {
        validationError = elErrorGeneradoAlValidar;
        successful = fueExitosa;
        summary = elResumen;
        signatures = lasFirmas;
        tamperWarning = elResultadoAdvertenciaCambiosEnDocumentoPDf;
        currentDate = laFechaActual;
    }
}
