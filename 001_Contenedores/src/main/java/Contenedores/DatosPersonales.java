/*
 * Plain holder of a person's identification and name.
 */
package Contenedores;

public class DatosPersonales {

	public String Identificacion;
	public String Nombre;
}
