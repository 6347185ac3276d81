/*
 * Holds a signing request parsed by Gson, with each field mapped to a one-letter JSON key, for
 * example "a" for the document hash to sign and "s" for the signature algorithm. Keys missing from
 * the JSON leave the defaults: null strings, 0 for ints and false for booleans.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

public class Solicitud
{
	@SerializedName("a")
	public String HashAFirmarDocumento;
	
	@SerializedName("b")
	public String HashAFirmarResumen;
		
	@SerializedName("c")
	public String ResumenDelDocumento;
	
	@SerializedName("d")
	public String NombreDeLaEntidad;
	
	@SerializedName("e")
	public String LogoDeLaEntidad;
	
	@SerializedName("f")
	public int TimeoutEnSegundos;

	@SerializedName("g")
	public int IdDeLaSolicitud;
	
	@SerializedName("h")
	public int TipoDeFirma;
	
	@SerializedName("i")
	public String Codigo1;

	@SerializedName("j")
	public String Codigo2;

	@SerializedName("k")
	public String Codigo3;
	
	@SerializedName("n")
	public String RazonSocial;
	
	@SerializedName("l")
	public String IdentidadDeMarca;
	
	@SerializedName("o")
	public boolean DebeInformarVencimiento;

	@SerializedName("p")
	public String TextoVencimiento;

	@SerializedName("q")
	public boolean UtilizaMotorDeRiesgos;
	
	@SerializedName("r")
	public ResultadoValidacionMotor ResultadoValidacionMotor;
	
	@SerializedName("s")
	public int AlgoritmoDeFirma;
}
