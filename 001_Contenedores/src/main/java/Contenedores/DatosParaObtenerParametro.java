package Contenedores;

import com.a.a.a.c_2;

import java.io.Serializable;

/**
 * Request body holding the signing certificate and the identification.
 */
public class DatosParaObtenerParametro implements Serializable{
	
	@c_2(a = "CertificadoDeFirma")
	String CertificadoDeFirma;
	@c_2(a = "Identificacion")
	String Identificacion;
	
	public DatosParaObtenerParametro()
	{
		
	}
	
	public DatosParaObtenerParametro(String elCertificadoDeFirma, String laIdentificacion)
	{
		this.CertificadoDeFirma= elCertificadoDeFirma;
		this.Identificacion= laIdentificacion;
	}
}
