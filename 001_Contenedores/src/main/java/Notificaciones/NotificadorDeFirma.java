/*
 * Manages the signing confirmation window and the signing error popups through a lazily created
 * singleton. mostrarConfirmacionDeFirma queues the close of any earlier confirmation, decodes the
 * request's Base64 logo and opens a new ConfirmacionDeFirmaControlador. The close methods run on
 * the JavaFX thread: they notify the controller object's monitor to release a waiting thread, then
 * hide its window.
 */
package Notificaciones;

import Contenedores.Solicitud;

import java.util.Base64;

import javafx.application.Platform;
import javafx.scene.Scene;

public class NotificadorDeFirma {

	private static NotificadorDeFirma instancia;

	private NotificadorDeFirma() {}

	/**
	 * Created on first call; later calls return the same object.
	 */
	public static NotificadorDeFirma getInstancia() {
		if (instancia == null) {
			instancia = new NotificadorDeFirma();
		}
		return instancia;
	}

	public void mostrarConfirmacionDeFirma(Solicitud laSolicitud) {
		synchronized (instancia) {
			// The close is only queued, so the old window is hidden after this method returns.
			cerrarConfirmacionDeFirma();
			byte[] elLogoDeLaEntidad = Base64.getDecoder().decode(laSolicitud.LogoDeLaEntidad);
			new ConfirmacionDeFirmaControlador(laSolicitud, elLogoDeLaEntidad, this);
		}
	}

	public void cerrarConfirmacionDeFirma() {
		if (ConfirmacionDeFirmaControlador.laInstancia != null) {
			// The controller's static fields are looked up when the task runs, not when it is
			// queued.
			Platform.runLater(() -> {
				synchronized (ConfirmacionDeFirmaControlador.laInstancia) {
					ConfirmacionDeFirmaControlador.laInstancia.notify();
					ConfirmacionDeFirmaControlador.scene.getWindow().hide();
				}
			});
		}
	}

	public void mostrarErrorLecturaTarjeta() {
		cerrarNotificaciones();
		new NotificacionesControlador(
				"Ocurrió un error al leer los certificados de firma en su tarjeta.\nContacte al Centro de Soporte de Firma Digital,\nal teléfono +506 5555 0100 o al siguiente enlace:",
				"Error al firmar");
	}

	public void mostrarErrorFirma() {
		cerrarNotificaciones();
		new NotificacionesControlador(
				"Ocurrió un error al realizar la firma. Intente realizar la transacción nuevamente. \n"
						+ "Si el problema persiste, contacte al Centro de Soporte de Firma Digital, al teléfono +506 5555 0100 o al siguiente enlace:",
				"Error al firmar");
	}

	public void cerrarNotificaciones() {
		if (NotificacionesControlador.laInstancia != null) {
			// The current popup and scene are captured before queuing, so a
			// NotificacionesControlador created afterwards is not the one that gets hidden.
			final Object laInstanciaAnterior = NotificacionesControlador.laInstancia;
			final Scene laEscenaAnterior = NotificacionesControlador.scene;
			Platform.runLater(() -> {
				synchronized (laInstanciaAnterior) {
					laInstanciaAnterior.notify();
					laEscenaAnterior.getWindow().hide();
				}
			});
		}
	}

	public void cerrarSolicitudPorId(int elIdDeLaSolicitud) {

		// Acts only when the request being shown has this id; otherwise nothing is closed.
		if (ConfirmacionDeFirmaControlador.laSolicitud != null
				&& ConfirmacionDeFirmaControlador.laSolicitud.IdDeLaSolicitud == elIdDeLaSolicitud) {
			this.cerrarConfirmacionDeFirma();
		}
	}
}
