/*
 * Holds the result of a signing request: the success flag, verification code, token and its
 * expiry, the document summary, error details, and two timings in seconds. Gson fills it from JSON
 * keys that differ from the field names, so fueExitosa reads FueExitosaLaSolicitud and
 * tiempoDeEsperaEnSegundos reads TiempoDeEsperaParaConsultarLaFirmaEnSegundos.
 */
package Contenedores.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SignatureResponse implements Serializable
{	
	@SerializedName("FueExitosaLaSolicitud")
	public boolean fueExitosa;
	
	@SerializedName("CodigoDeVerificacion")
	public String codigoDeVerificacion;
	
	@SerializedName("TiempoDeEsperaParaConsultarLaFirmaEnSegundos")
	public int tiempoDeEsperaEnSegundos;
	
	@SerializedName("TiempoMaximoDeFirmaEnSegundos")
	public int tiempoMaximoDeFirmaEnSegundos;
		
	@SerializedName("Token")
	public String token;
	
	@SerializedName("DescripcionDelError")
	public String descripcionDelError;
	
	@SerializedName("DebeMostrarElError")
	public boolean debeMostrarElError;
	
	@SerializedName("ResumenDelDocumento")
	public String resumenDelDocumento;
	
	/**
	 * How this value parses into a Date depends on the date format of the Gson instance that reads
	 * the JSON.
	 */
	@SerializedName("FechaExpiracionDelToken")
	public Date fechaExpiracionDelToken;
	
	/**
	 * Sets only the success flag, so both ints stay 0 and the strings and the date stay null.
	 */
	public SignatureResponse (boolean fueExitosaLaSolicitud)
	{
		this.fueExitosa = fueExitosaLaSolicitud;
	}
	
	public SignatureResponse (boolean fueExitosaLaSolicitud, String elCodigoDeVerificacion, int elTiempoDeEsperaParaConsultarLaFirmaEnSegundos,
			int elTiempoMaximoDeFirmaEnSegundos, String elToken, String laDescripcionDelError, boolean debeMostrarElError,
			String elResumenDelDocumento, Date laFechaExpiracionDelToken)
	{
		this.fueExitosa = fueExitosaLaSolicitud;		
		this.codigoDeVerificacion = elCodigoDeVerificacion;
		this.tiempoDeEsperaEnSegundos = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
		this.tiempoMaximoDeFirmaEnSegundos = elTiempoMaximoDeFirmaEnSegundos;		
		this.token = elToken;
		this.descripcionDelError = laDescripcionDelError;
		this.debeMostrarElError = debeMostrarElError;		
		this.resumenDelDocumento = elResumenDelDocumento;
		this.fechaExpiracionDelToken = laFechaExpiracionDelToken;
	}
}
