/*
 * Result of a PIN entry: a PinEntryResult state and the PIN as a char array.
 */
package Contenedores;

import Estados.PinEntryResult;

public class Pin {
	public PinEntryResult Estado;
	public char[] Valor;
}
