package Contenedores;

/**
 * A card reader with the card it holds (null when the card could not be read).
 */
public class Lector {
	private Tarjeta tarjeta;

	public Tarjeta getTarjeta() { return tarjeta; }
	public void setTarjeta(Tarjeta laTarjeta) { tarjeta = laTarjeta; }
}
