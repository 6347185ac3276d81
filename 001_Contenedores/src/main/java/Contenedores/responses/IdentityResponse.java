/*
 * Holds the result of an identity call. Gson maps it from the JSON keys named in the annotations,
 * and code can also build it directly through either of two constructors.
 */
package Contenedores.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdentityResponse implements Serializable
{
	@SerializedName("DebeMostrarElError")
	public boolean debeMostrarElError;
	
	@SerializedName("DescripcionDelError")
	public String descripcionDelError;
	
	@SerializedName("FueExitosa")
	public boolean fueExitosa;
	
	@SerializedName("SeRealizo")
	public boolean seRealizo;
	
	@SerializedName("TokenDeAutenticacion")
	public String tokenDeAutenticacion;
	
	@SerializedName("Identificacion")
	public String identificacion;
	
	@SerializedName("NombreCompleto")
	public String nombreCompleto;
	
	/**
	 * Short form for results built locally: it sets only fueExitosa, so the other flags stay false
	 * and every string field stays null.
	 */
	public IdentityResponse (boolean fueExitosa)
	{
		this.fueExitosa = fueExitosa;
	}
	
	/**
	 * Assigns all seven fields, and the parameters come in the same order the fields are declared.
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
