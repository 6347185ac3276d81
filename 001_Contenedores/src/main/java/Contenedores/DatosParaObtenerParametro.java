/*
 * Gson request body with a signing certificate and an identification. The SerializedName values
 * equal the field names, so the JSON keys are CertificadoDeFirma and Identificacion.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DatosParaObtenerParametro implements Serializable{
	
	@SerializedName("CertificadoDeFirma")
	String CertificadoDeFirma;
	@SerializedName("Identificacion")
	String Identificacion;
	
	/**
	 * The subclass constructor runs this one implicitly; it leaves both fields null.
	 */
	public DatosParaObtenerParametro()
	{
		
	}
	
	public DatosParaObtenerParametro(String elCertificadoDeFirma, String laIdentificacion)
	{
		this.CertificadoDeFirma= elCertificadoDeFirma;
		this.Identificacion= laIdentificacion;
	}
}
