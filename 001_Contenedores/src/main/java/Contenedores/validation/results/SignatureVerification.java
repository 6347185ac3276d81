/*
 * Verification outcome for one signature: validity, an error detail, the integrity guarantee, a
 * time-validity result, an error flag, per-certificate detail and the signer's identity.
 * ValidationReport holds a list of these.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SignatureVerification implements Serializable {

    @SerializedName("EsValida")
    public boolean valid;

    @SerializedName("DetalleDelError")
    public String errorDetail;

    @SerializedName("GarantiaDeIntegridadYAutenticidad")
    public boolean integrityAndAuthenticity;

    /**
     * The same JSON key is a boolean in ValidationSummary and SignerSummary, but here it is an
     * ErrorResult, so the JSON has to carry an object at this key.
     */
    @SerializedName("GarantiaDeValidezEnElTiempo")
    public ErrorResult validityOverTime;

    @SerializedName("OcurrioUnError")
    public boolean errorOccurred;

    @SerializedName("Detalle")
    public CertificateValidation detail;

    @SerializedName("AutoriaDelFirmante")
    public SignerIdentity signerAuthorship;

    public SignatureVerification(boolean esValida, String elDetalleDelError,boolean garantiaDeIntegridadYAutenticidad,ErrorResult laGarantiaDeValidezEnElTiempo,boolean ocurrioUnError,CertificateValidation elDetalle,SignerIdentity laAutoriaDelFirmante) {
            valid = esValida;
            errorDetail = elDetalleDelError;
            integrityAndAuthenticity = garantiaDeIntegridadYAutenticidad;
            validityOverTime = laGarantiaDeValidezEnElTiempo;
            errorOccurred = ocurrioUnError;
            detail = elDetalle;
            signerAuthorship = laAutoriaDelFirmante;
        }

}
