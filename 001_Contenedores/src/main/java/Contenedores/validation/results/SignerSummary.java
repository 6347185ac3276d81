/*
 * One signer's line in a ValidationSummary: name, identification and its int type, the two
 * guarantee flags and a timestamp date. hasTimestampDate is carried as its own flag beside
 * timestampDate and is not derived from it.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public class SignerSummary implements Serializable {

    @SerializedName("Firmante")
    public String signer;

    @SerializedName("Identificacion")
    public String identification;

    @SerializedName("GarantiaDeIntegridadYAutenticidad")
    public boolean integrityAndAuthenticity;

    @SerializedName("GarantiaDeValidezEnElTiempo")
    public boolean validityOverTime;

    /**
     * Gson parses this with the Gson instance's date settings, and it stays null when the JSON
     * omits it.
     */
    @SerializedName("FechaEstampaDeTiempo")
    public Date timestampDate;

    /**
     * Integer code whose meaning is not defined here.
     */
    @SerializedName("TipoIdentificacion")
    public int identificationType;

    @SerializedName("TieneFechaEstampaDeTiempo")
    public boolean hasTimestampDate;

    public SignerSummary(String elFirmante, String laIdentificacion, boolean garantiaDeIntegridadYAutenticidad, boolean garantiaDeValidezEnElTiempo, Date laFechaEstampaDeTiempo,int elTipoIdentificacion,boolean tieneFechaEstampaDeTiempo) {
        signer = elFirmante;
        identification = laIdentificacion;
        integrityAndAuthenticity = garantiaDeIntegridadYAutenticidad;
        validityOverTime = garantiaDeValidezEnElTiempo;
        timestampDate = laFechaEstampaDeTiempo;
        identificationType = elTipoIdentificacion;
        hasTimestampDate = tieneFechaEstampaDeTiempo;
    }
}
