/*
 * Mutable bundle of inputs for one signing request: document and summary hashes, algorithm,
 * certificate, reader ids, Minutos and Segundos, and the PIN as text.
 */
package Contenedores;

import Estados.SignatureAlgorithm;

import java.security.cert.X509Certificate;

public class DatosParaFirmar {

	public byte[] HashAFirmarDocumento;
	public byte[] HashAFirmarResumen;	
	public SignatureAlgorithm Algoritmo;	
	public X509Certificate Certificado;
	public String IdDelLector;
	public long IdSlotDelLector;	
	public int Minutos;
	public int Segundos;
	public String Pin;
	
	
}
