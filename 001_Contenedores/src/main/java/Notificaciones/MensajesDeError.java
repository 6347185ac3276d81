/*
 * Holds the Spanish user-facing texts. Most static methods return a fixed string literal. Two
 * switch methods map a certificate ErrorCode to a matching title and body. Nothing is stored, so
 * the methods can be called in any order.
 */
package Notificaciones;

import Contenedores.errorcodes.ErrorCode;

/**
 * Every member is static, so callers use the class name and never need an instance.
 */
public class MensajesDeError {

	/** Mensaje de error */
	public static String mensajeSinComponentes() {
		// The \n characters split the text into fixed lines, and the doubled break leaves a blank
		// line before the closing sentence.
		String elMensaje = "No se puede ejecutar el Servicio de Firma Digital porque alguno de los\n componentes requeridos para su ejecución no se encuentra en el\n sistema.\n"
				+ "\nContacte al Centro de Soporte de Firma Digital.";
		return elMensaje;
	}

	public static String mensajeYaEnEjecucion() {
		String elMensaje = "La aplicación ya se encuentra en ejecución.";
		return elMensaje;
	}

	public static String mensajeErrorLecturaTarjeta() {
		// The sentence ends in a colon with nothing after it, so any text meant to follow must be
		// added where the message is shown.
		String elMensaje = "Error leyendo la información de su tarjeta. Por favor inserte de nuevo su tarjeta. Si el problema persiste contacte al Centro de Soporte de Firma Digital, al teléfono +506 5555 0100 o al siguiente enlace:";
		return elMensaje;
	}

	public static String mensajeErrorInicioSesion() {
		String elMensaje = "Ha ocurrido un error al iniciar sesión.";
		return elMensaje;
	}

	public static String mensajeInserteTarjeta() {
		String elMensaje = "Por favor inserte su tarjeta.";
		return elMensaje;
	}

	public static String mensajeTarjetaRetirada() {
		String elMensaje = "El suscriptor ha retirado la tarjeta del lector.";
		return elMensaje;
	}

	public static String mensajeSesionEnOtroDispositivo() {
		String elMensaje = "Fin de la sesión. Se ha iniciado sesión desde otro dispositivo.";
		return elMensaje;
	}

	public static String mensajeVersionDesactualizada() {
		String elMensaje = "La versión actual de la aplicación no coincide con ultima versión publicada. Contacte al Centro de Soporte de Firma Digital o descargue la versión más reciente del siguiente link www.centro-ayuda.example";
		return elMensaje;
	}

	public static String mensajeSesionInactiva() {
		String elMensaje = "Se ha finalizado la sesión por inactividad.";
		return elMensaje;
	}

	public static String mensajeUrlNoEncontrado() {
		String elMensaje = "No se puede ejecutar el Cliente por que el URL del Servicio de Firma Digital no fue encontrado en el sistema";
		return elMensaje;
	}

	public static String mensajeAutenticarse() {
		return "Para autenticarse.";
	}

	public static String mensajeErrorCorregirTarjeta() {
		// Like the card-reading message, it ends in a colon with nothing after it.
		return "Ocurrió un error al intentar corregir la tarjeta. Intente realizar la transacción nuevamente, si el problema persiste,  contacte al Centro de Soporte de Firma Digital,  al teléfono +506 5555 0100 o al siguiente enlace:";
	}

	/**
	 * Maps only the three certificate codes to short titles. Any other code reaches default and
	 * yields an empty string. A null code makes the enum switch throw NullPointerException.
	 */
	public static String tituloDeCertificado(ErrorCode elCodigoDeError) {
		String elTituloAMostrar = "";
		switch (elCodigoDeError) {
		case CertificadoNoValido:
			elTituloAMostrar = "Certificado no válido";
			break;

		case CertificadoNoVigente:
			elTituloAMostrar = "Certificado vencido";
			break;

		case CertificadoRevocado:
			elTituloAMostrar = "Certificado revocado";
			break;
		default:
			break;
		}
		return elTituloAMostrar;
	}

	/**
	 * Uses the same three cases as tituloDeCertificado, so a code gets a body exactly when it gets
	 * a title, and every other code gets an empty string.
	 */
	public static String mensajeDeCertificado(ErrorCode elCodigoDeError) {
		String elMensajeAMostrar = "";
		switch (elCodigoDeError) {
		case CertificadoNoValido:
			elMensajeAMostrar = "Su certificado de firma digital no es válido.";
			break;

		case CertificadoNoVigente:
			elMensajeAMostrar = "Su certificado de firma digital se encuentra vencido.";
			break;

		case CertificadoRevocado:
			elMensajeAMostrar = "Su certificado de firma digital se encuentra revocado.";
			break;
		default:
			break;
		}
		return elMensajeAMostrar;
	}

	public static String mensajeTarjetaDesconocida() {
		return "Se ha detectado que insertó una tarjeta desconocida, favor contactar al Centro de Soporte de Firma Digital.";
	}

	/**
	 * Unlike mensajeSinComponentes, this text carries no contact sentence; mensajeContacteSoporte
	 * holds that sentence on its own.
	 */
	public static String mensajeAgenteNoConecta() {
		return "El Agente MIBEDEX no se puede conectar con la tarjeta porque uno de los componentes requeridos para su ejecución no se encuentra en el sistema.";
	}

	public static String mensajeContacteSoporte() {
		// Also ends in a colon with nothing after it.
		return "Contacte al Centro de Soporte de Firma Digital, al teléfono +506 5555 0100 o al siguiente enlace:";
	}
}
