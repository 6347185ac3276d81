/*
 * Describes one reader event: the reader id, a CardEvent kind and an object handle.
 */
package Contenedores;

import Estados.CardEvent;

public class EventoDeLector {

	public String IdDeLector;
	public CardEvent TipoDeEvento;
	public long IdObjectHandle;
}
