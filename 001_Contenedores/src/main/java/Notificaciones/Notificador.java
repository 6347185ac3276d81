package Notificaciones;

/**
 * Clase que hace un popup con un mensaje.
 *
 */
public class Notificador {

	/**
	 * All methods are static; an instance holds no state.
	 */
	public Notificador() {

	}

	/**
	 * Popup con un mensaje
	 *
	 * @param elMensaje
	 *            Mensaje de tipo String que va dentro del popup
	 */
	public static void mostrarInformacion(String elMensaje) {
		// Constructing the controller opens the popup; nothing is returned to wait on.
		new NotificacionesControlador(elMensaje, "Información");
	}

	/**
	 * Popup con un mensaje de conexión de tarejta
	 *
	 * @param elMensaje
	 *            Mensaje de tipo String que va dentro del popup
	 */
	public static void mostrarInformacionDeTarjeta(String elMensaje) {
		new NotificacionDeTarjetaControlador(elMensaje, "Información");
	}

	/**
	 * Popup con un mensaje de conexión de tarjeta con un titulo personalizado
	 *
	 * @param elMensaje
	 *            Mensaje de tipo String que va dentro del popup
	 * @param elTitulo
	 *            Título de tipo String del popup
	 */
	public static void mostrarNotificacionDeTarjeta(String elMensaje, String elTitulo) {
		new NotificacionDeTarjetaControlador(elMensaje, elTitulo);
	}

	/**
	 * The normal and Grande variants use separate controllers with the same message and title
	 * arguments.
	 */
	public static void mostrarInformacionConSoporte(String elMensaje, String elTitulo) {
		new NotificacionInformacionConSoporteControlador(elMensaje, elTitulo);
	}

	public static void mostrarInformacionConSoporteGrande(String elMensaje, String elTitulo) {
		new NotificacionInformacionConSoporteGrandeControlador(elMensaje, elTitulo);
	}

	/**
	 * Popup de error con un mensaje
	 *
	 * @param elMensaje
	 *            Mensaje de tipo String que va dentro del popup
	 */
	public static void mostrarError(String elMensaje) {
		new NotificacionesControlador(elMensaje, "Error", true);
	}

}
