/*
 * Holds the program version number as a single constant, 27.
 */
package Contenedores;

public class InformacionDeVersion {
	
	public static final Integer VERSION = 27;
}
