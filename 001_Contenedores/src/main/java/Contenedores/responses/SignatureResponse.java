package Contenedores.responses;

import com.a.a.a.c_2;

import java.io.Serializable;
import java.util.Date;

public class SignatureResponse implements Serializable
{	
	@c_2(a = "FueExitosaLaSolicitud")
	public boolean fueExitosa;
	
	@c_2(a = "CodigoDeVerificacion")
	public String codigoDeVerificacion;
	
	@c_2(a = "TiempoDeEsperaParaConsultarLaFirmaEnSegundos")
	public int tiempoDeEsperaEnSegundos;
	
	@c_2(a = "TiempoMaximoDeFirmaEnSegundos")
	public int tiempoMaximoDeFirmaEnSegundos;
		
	@c_2(a = "Token")
	public String token;
	
	@c_2(a = "DescripcionDelError")
	public String descripcionDelError;
	
	@c_2(a = "DebeMostrarElError")
	public boolean debeMostrarElError;
	
	@c_2(a = "ResumenDelDocumento")
	public String resumenDelDocumento;
	
	@c_2(a = "FechaExpiracionDelToken")
	public Date fechaExpiracionDelToken;
	
	/**
	 * Leaves every other field at its default: null strings and date, 0 for both times, false for
	 * debeMostrarElError.
	 */
	public SignatureResponse (boolean fueExitosaLaSolicitud)
	{
		this.fueExitosa = fueExitosaLaSolicitud;
	}
	
	/**
	 * Parameters follow the field order. Both times are in seconds, and a swap of the two ints or
	 * the strings still compiles.
	 */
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
