/*
 * Plain holder of certificate display fields; both dates are kept as strings.
 */
package Contenedores;

public class DatosDeCertificadoAMostrar {

	public String NombreDeSuscriptor;
	public String Emisor;
	public String FechaEmision;
	public String FechaVencimiento;
}
