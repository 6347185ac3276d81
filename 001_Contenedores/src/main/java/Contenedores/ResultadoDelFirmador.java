/*
 * Signing outcome: a PinOutcome rejection code and the two signed hashes as strings.
 */
package Contenedores;

import Estados.PinOutcome;

public class ResultadoDelFirmador {
	
	public PinOutcome CodigoDeRechazo;
	public String HashFirmadoDelDocumento;
	public String HashFirmadoDelResumen;
}
