/*
 * Gson-mapped result whose keys s to w fill two boolean flags and three strings; absent booleans
 * stay false.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

public class ResultadoValidacionMotor {
	

	@SerializedName("s")
	public boolean DispositivoSeguro;
	@SerializedName("t")
	public boolean NegocioConocido;
	@SerializedName("u")
	public String Dispositivo;
	@SerializedName("v")
	public String SistemaOperativo;
	@SerializedName("w")
	public String Navegador;
}
