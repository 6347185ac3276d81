package Contenedores;

import com.a.a.a.c_2;

/**
 * Signed hashes plus verification and request identifiers returned for a signature.
 */
public class ResultadoDeFirma {
	
	@c_2(a = "a")
	public String HashFirmadoDocumento; 
	@c_2(a = "b")
	public String HashFirmadoResumen;
	@c_2(a = "c")
	public String CodigoDeVerificacion; 
	@c_2(a = "d")
	public Integer CodigoDeError; 
	@c_2(a = "e")
	public Integer IdDelaSolicitud; 
}
