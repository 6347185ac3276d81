package Contenedores;

import com.a.a.a.c_2;

/**
 * Device, system and browser details with two boolean validation flags.
 */
public class ResultadoValidacionMotor {
	

	@c_2(a = "s")
	public boolean DispositivoSeguro;
	@c_2(a = "t")
	public boolean NegocioConocido;
	@c_2(a = "u")
	public String Dispositivo;
	@c_2(a = "v")
	public String SistemaOperativo;
	@c_2(a = "w")
	public String Navegador;
}
