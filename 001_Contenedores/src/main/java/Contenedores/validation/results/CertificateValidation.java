/*
 * Groups the per-check results for one certificate: integrity, trust hierarchy, validity,
 * certificate type, revocation and the official signing date. Each check is its own Gson-mapped
 * type. Integrity and validity have boolean statuses, the others have int statuses, and the
 * signing date adds a Date.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class CertificateValidation implements Serializable {

    @SerializedName("Integridad")
    public BooleanStatusResponse integrity;

    @SerializedName("JerarquiaDeConfianza")
    public IntStatusResponse trustHierarchy;

    @SerializedName("Vigencia")
    public ValidityStatus validity;

    @SerializedName("TipoDeCertificado")
    public CertificateTypeStatus certificateType;

    @SerializedName("Revocacion")
    public RevocationStatus revocation;

    @SerializedName("FechaOficialDeLaFirma")
    public TimestampResponse officialSigningDate;

    /**
     * Argument order matches field order, and a null argument leaves that check absent.
     */
    public CertificateValidation(BooleanStatusResponse laIntegridad, IntStatusResponse laJerarquiaDeConfianza, ValidityStatus laVigencia, CertificateTypeStatus elTipoDeCertificado, RevocationStatus laRevocacion, TimestampResponse laFechaOficialDeLaFirma) {
        integrity = laIntegridad;
        trustHierarchy = laJerarquiaDeConfianza;
        validity = laVigencia;
        certificateType = elTipoDeCertificado;
        revocation = laRevocacion;
        officialSigningDate = laFechaOficialDeLaFirma;
    }
}
