package Contenedores.responses;

import com.a.a.a.c_2;

import java.io.Serializable;

public class IdentityResponse implements Serializable
{
	@c_2(a = "DebeMostrarElError")
	public boolean debeMostrarElError;
	
	@c_2(a = "DescripcionDelError")
	public String descripcionDelError;
	
	@c_2(a = "FueExitosa")
	public boolean fueExitosa;
	
	@c_2(a = "SeRealizo")
	public boolean seRealizo;
	
	@c_2(a = "TokenDeAutenticacion")
	public String tokenDeAutenticacion;
	
	@c_2(a = "Identificacion")
	public String identificacion;
	
	@c_2(a = "NombreCompleto")
	public String nombreCompleto;
	
	/**
	 * Only fueExitosa is set. The strings stay null and the other booleans stay false.
	 */
	public IdentityResponse (boolean fueExitosa)
	{
		this.fueExitosa = fueExitosa;
	}
	
	/**
	 * Three booleans lead in the order debeMostrarElError, fueExitosa, seRealizo. A swapped pair
	 * still compiles.
	 */
	public IdentityResponse (boolean debeMostrarElError, String laDescripcionDelError, boolean fueExitosa, boolean seRealizo,
							 String elTokenDeAutenticacion, String laIdentificacion, String elNombreCompleto)
	{		
		this.debeMostrarElError = debeMostrarElError;
		this.descripcionDelError = laDescripcionDelError;
		this.fueExitosa = fueExitosa;
		this.seRealizo = seRealizo;
		this.tokenDeAutenticacion = elTokenDeAutenticacion;
		this.identificacion = laIdentificacion;
		this.nombreCompleto = elNombreCompleto;
	}
}
