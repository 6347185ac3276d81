/*
 * Outcome of a certificate deletion. Three constructors build the three possible shapes: failure
 * only, failure with remaining attempts, or success. The fields are set only there and exposed
 * through getters.
 */
package Contenedores;

import java.util.List;

public class ResultadoAlBorrarLosCertificados {
	
	private CodigoDeError codigoDeError;
	private boolean FueExitoso;
	private Integer CantidadDeIntentosRestantes;
	private List<byte[]> CertificadosBorrados;

	/**
	 * Failure with no attempt count: FueExitoso is false, and both the count and the list are
	 * null.
	 */
	public ResultadoAlBorrarLosCertificados(CodigoDeError CodigoDeError)
	{
		this.codigoDeError = CodigoDeError;
		this.FueExitoso = false;
		this.CantidadDeIntentosRestantes = null;
		this.CertificadosBorrados = null;
	}
	
	/**
	 * Failure that also reports the remaining attempts, for example an error code with 2 left; the
	 * list stays null.
	 */
	public ResultadoAlBorrarLosCertificados(CodigoDeError CodigoDeError, Integer CantidadDeIntentosRestantes)
	{
		this.codigoDeError = CodigoDeError;
		this.FueExitoso = false;
		this.CantidadDeIntentosRestantes = CantidadDeIntentosRestantes;
		this.CertificadosBorrados = null;
	}
	
	/**
	 * Success: the code is SinErrores and FueExitoso is true. The given list is stored as the same
	 * reference, not copied.
	 */
	public ResultadoAlBorrarLosCertificados(List<byte[]> CertificadosBorrados)
	{
		this.codigoDeError = CodigoDeError.SinErrores;
		this.FueExitoso = true;
		this.CantidadDeIntentosRestantes = null;
		this.CertificadosBorrados = CertificadosBorrados;
	}
	
	public CodigoDeError getCodigoDeError()
	{
		return this.codigoDeError;
	} 
	
	public boolean getFueExitoso()
	{
		return this.FueExitoso;
	}
	
	public Integer getCantidadDeIntentosRestantes()
	{
		return this.CantidadDeIntentosRestantes;
	}
	
	/**
	 * Returns the stored list itself, which is null for both failure constructors.
	 */
	public List<byte[]> CertificadosBorrados()	
	{
		return this.CertificadosBorrados;
	}
}
