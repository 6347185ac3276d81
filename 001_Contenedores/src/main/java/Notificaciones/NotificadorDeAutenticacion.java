/*
 * Shows and closes the authentication confirmation window and the error popups through one shared
 * instance. Opening a confirmation first queues the close of any open one, then decodes the entity
 * logo and builds the new controller. The close methods hand the hide to the JavaFX thread and
 * wake a thread waiting on the controller's monitor, using the controllers' static fields.
 */
package Notificaciones;

import Contenedores.Solicitud;

import java.util.Base64;

import javafx.application.Platform;
import javafx.scene.Scene;

public class NotificadorDeAutenticacion {

	private static NotificadorDeAutenticacion instancia;

	private NotificadorDeAutenticacion() {}

	public static NotificadorDeAutenticacion getInstancia() {
		if (instancia == null) {
			instancia = new NotificadorDeAutenticacion();
		}
		return instancia;
	}

	public void mostrarConfirmacionDeAutenticacion(Solicitud laSolicitud) {
		// Holding the shared instance's lock keeps two concurrent requests from interleaving their
		// close and open steps.
		synchronized (instancia) {
			cerrarConfirmacionDeAutenticacion();
			// Invalid Base64 throws IllegalArgumentException here, before any new window exists.
			byte[] elLogoDeLaEntidad = Base64.getDecoder().decode(laSolicitud.LogoDeLaEntidad);
			new ConfirmacionDeAutenticacionControlador(laSolicitud, elLogoDeLaEntidad, this);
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

	public void cerrarConfirmacionDeAutenticacion() {
		if (ConfirmacionDeAutenticacionControlador.laInstancia != null) {
			// The static fields are read again when the queued task runs, so it acts on whichever
			// confirmation is current at that moment.
			Platform.runLater(() -> {
				synchronized (ConfirmacionDeAutenticacionControlador.laInstancia) {
					ConfirmacionDeAutenticacionControlador.laInstancia.notify();
					ConfirmacionDeAutenticacionControlador.scene.getWindow().hide();
				}
			});
		}
	}

	public void cerrarNotificaciones() {
		if (NotificacionesControlador.laInstancia != null) {
			// These are captured now so the queued task hides the popup open at call time, not the
			// one the error methods create right after this call.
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

		// Closes only if the confirmation now shown belongs to this request id. A close for a
		// request that was already replaced does nothing.
		if (ConfirmacionDeAutenticacionControlador.laSolicitud != null
				&& ConfirmacionDeAutenticacionControlador.laSolicitud.IdDeLaSolicitud == elIdDeLaSolicitud) {
			this.cerrarConfirmacionDeAutenticacion();
		}
	}
}
