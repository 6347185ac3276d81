/*
 * JSON result of a signing request. Gson maps the keys a to e onto these fields, so renaming a
 * field keeps the wire format; absent Integer keys stay null.
 */
package Contenedores;

import com.google.gson.annotations.SerializedName;

public class ResultadoDeFirma {
	
	@SerializedName("a")
	public String HashFirmadoDocumento; 
	@SerializedName("b")
	public String HashFirmadoResumen;
	@SerializedName("c")
	public String CodigoDeVerificacion; 
	@SerializedName("d")
	public Integer CodigoDeError; 
	@SerializedName("e")
	public Integer IdDelaSolicitud; 
}
