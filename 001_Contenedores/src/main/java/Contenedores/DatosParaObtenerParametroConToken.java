/*
 * Adds a Token field to the parameter body. Gson also writes the inherited CertificadoDeFirma and
 * Identificacion, which gives three JSON keys.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DatosParaObtenerParametroConToken extends DatosParaObtenerParametro implements Serializable{
	
	@SerializedName("Token")
	String Token;
	
	public DatosParaObtenerParametroConToken()
	{
		
	}
	
	/**
	 * Sets the package-private inherited fields directly, after the implicit no-argument super
	 * constructor has left them null.
	 */
	public DatosParaObtenerParametroConToken(String elCertificadoDeFirma, String laIdentificacion, String elToken)
	{
		this.CertificadoDeFirma= elCertificadoDeFirma;
		this.Identificacion= laIdentificacion;
		this.Token= elToken;
	}
}
