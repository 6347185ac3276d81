package Contenedores;

import com.a.a.a.c_2;

/**
 * Fields are public. Any that are unset keep Java defaults: null for strings and the object, 0 for
 * ints, false for booleans. Keys are not in alphabetical field order.
 */
public class Solicitud
{
	@c_2(a = "a")
	public String HashAFirmarDocumento;
	
	@c_2(a = "b")
	public String HashAFirmarResumen;
		
	@c_2(a = "c")
	public String ResumenDelDocumento;
	
	@c_2(a = "d")
	public String NombreDeLaEntidad;
	
	@c_2(a = "e")
	public String LogoDeLaEntidad;
	
	@c_2(a = "f")
	public int TimeoutEnSegundos;

	@c_2(a = "g")
	public int IdDeLaSolicitud;
	
	@c_2(a = "h")
	public int TipoDeFirma;
	
	@c_2(a = "i")
	public String Codigo1;

	@c_2(a = "j")
	public String Codigo2;

	@c_2(a = "k")
	public String Codigo3;
	
	@c_2(a = "n")
	public String RazonSocial;
	
	@c_2(a = "l")
	public String IdentidadDeMarca;
	
	@c_2(a = "o")
	public boolean DebeInformarVencimiento;

	@c_2(a = "p")
	public String TextoVencimiento;

	@c_2(a = "q")
	public boolean UtilizaMotorDeRiesgos;
	
	@c_2(a = "r")
	public ResultadoValidacionMotor ResultadoValidacionMotor;
	
	@c_2(a = "s")
	public int AlgoritmoDeFirma;
}
