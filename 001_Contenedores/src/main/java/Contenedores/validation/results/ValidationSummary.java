/*
 * Document-wide integrity and time-validity flags plus a list of SignerSummary entries, nested in
 * ValidationReport.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ValidationSummary implements Serializable {

    @SerializedName("GarantiaDeIntegridadYAutenticidad")
    public boolean integrityAndAuthenticity;

    @SerializedName("GarantiaDeValidezEnElTiempo")
    public boolean validityOverTime;

    @SerializedName("ResumenDeFirmas")
    public List<SignerSummary> signerSummaries;

    /**
     * Stores the list reference as given, and a null list stays null, so callers need to check
     * before iterating.
     */
    public ValidationSummary(boolean garantiaDeIntegridadYAutenticidad, boolean garantiaDeValidezEnElTiempo, List<SignerSummary> elResumenDeFirmas) {
        integrityAndAuthenticity = garantiaDeIntegridadYAutenticidad;
        validityOverTime = garantiaDeValidezEnElTiempo;
        signerSummaries = elResumenDeFirmas;
    }
}
