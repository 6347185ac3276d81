/*
 * Implements ClientView by routing connection and request events to notifications, the tray icon,
 * and the signing and authentication confirmation windows. Connection state changes go to the tray
 * manager captured when the handler is created; other methods reach the tray or a notifier through
 * its shared instance. Helpers hide an open notification or retry window on the FX thread before a
 * replacement is shown.
 */
package Sesiones;

import Contenedores.Solicitud;
import Contenedores.TipoDeDesconexion;

import Estados.ConnectionState2;

import Notificaciones.MensajesDeError;
import Notificaciones.NotificacionDeErrorControlador;
import Notificaciones.NotificacionDeFirmaNoCompletaControlador;
import Notificaciones.NotificacionesControlador;
import Notificaciones.Notificador;
import Notificaciones.NotificadorDeAutenticacion;
import Notificaciones.NotificadorDeFirma;
import Notificaciones.ReintentosDeConexionControlador;

import Tray.ConnectionTray;

import app.environment.CheckResult;

import app.session.ClientView;

import java.util.ArrayList;

import javafx.application.Platform;

public class SessionNotificationHandler implements ClientView {

    /**
     * Captured once when the handler is built. Only onStateChanged uses it; other methods call
     * ConnectionTray.getInstance() again.
     */
    private Tray.ConnectionTray trayManager = Tray.ConnectionTray.getInstance();

    @Override
    public void showConfigurationError() {
        String elMensaje = MensajesDeError.mensajeSesionEnOtroDispositivo();
        Notificador.mostrarInformacion(elMensaje);
    }

    @Override
    public void showConnectionError() {
        String elMensaje = MensajesDeError.mensajeSesionInactiva();
        Notificador.mostrarInformacion(elMensaje);
    }

    @Override
    public void onStateChanged(ConnectionState2 elEstadoAnterior, ConnectionState2 elNuevoEstado, TipoDeDesconexion tipoDeDesconexion) {
        // Both states and the disconnect type are forwarded unchanged to the tray.
        trayManager.onConnectionStateChanged(elEstadoAnterior, elNuevoEstado, tipoDeDesconexion);
    }

    @Override
    public void showSignatureRequest(Solicitud laSolicitudDeFirma) {
        NotificadorDeFirma.getInstancia().mostrarConfirmacionDeFirma(laSolicitudDeFirma);
    }

    @Override
    public void showAuthenticationRequest(Solicitud laSolicitudDeAutenticion) {
        NotificadorDeAutenticacion.getInstancia().mostrarConfirmacionDeAutenticacion(laSolicitudDeAutenticion);
    }

    @Override
    public void showServerUnavailable() {
        String elMensaje = MensajesDeError.mensajeUrlNoEncontrado();
        Notificador.mostrarError(elMensaje);
    }

    @Override
    public void showValidationFailure() {
        String elMensaje = MensajesDeError.mensajeErrorInicioSesion();
        Notificador.mostrarError(elMensaje);
    }

    @Override
    public void showValidationErrors(ArrayList<CheckResult> losRequisitos) {
        ConnectionTray.getInstance().showConnectionProblem();
        // The previous failed-requirements window is closed before the new list is shown.
        SessionConnector elValidador = new SessionConnector();
        elValidador.closeFailedRequirementsWindow();
        elValidador.showFailedRequirements(losRequisitos);
    }

    @Override
    public void showReconnectFailure() {
        ConnectionTray.getInstance().showConnectionProblem();
        ConnectionTray.getInstance().showRetry();
    }

    @Override
    public void showOutdatedVersion() {
        String elMensaje = MensajesDeError.mensajeVersionDesactualizada();
        Notificador.mostrarInformacion(elMensaje);
    }

    @Override
    public void showErrorNotification() {
        new NotificacionDeErrorControlador("");
    }

    @Override
    public void showConnectionFailure() {
        // The old retry window is hidden first, so the new one does not open over it.
        closeRetryWindow();
        new ReintentosDeConexionControlador("Ocurrió un error al intentar iniciar sesión, intente nuevamente. Si el error persiste ingrese al Centro de Soporte de Firma Digital,"
                + " \nal teléfono +506 5555 0100 o al siguiente enlace: ");
    }

    @Override
    public String getNewSessionMessage() {
        // Returns the same text that showConfigurationError displays, for callers that show it
        // themselves.
        return MensajesDeError.mensajeSesionEnOtroDispositivo();
    }

    @Override
    public String getInactivityMessage() {
        // Returns the same text that showConnectionError displays.
        return MensajesDeError.mensajeSesionInactiva();
    }

    public void closeRetryWindow() {
        // Holding the retry window instance's monitor, as notify requires, this wakes one thread
        // waiting on it and then hides the window on the FX thread.
        if (null != ReintentosDeConexionControlador.laInstancia) {
            Platform.runLater(() -> {
                synchronized (ReintentosDeConexionControlador.laInstancia) {
                    ReintentosDeConexionControlador.laInstancia.notify();
                    ReintentosDeConexionControlador.scene.getWindow().hide();
                }
            });
        }
    }

    /**
     * Static, so it can be called without a handler; it follows the same pattern as
     * closeRetryWindow for the generic notification window.
     */
    public static void closeNotificationWindow() {
        if (null != NotificacionesControlador.laInstancia) {
            Platform.runLater(() -> {
                synchronized (NotificacionesControlador.laInstancia) {
                    NotificacionesControlador.laInstancia.notify();
                    NotificacionesControlador.scene.getWindow().hide();
                }
            });
        }
    }

    @Override
    public void showUnfinishedSignature() {
        // The generic notification is hidden before the unfinished-signature notice opens.
        closeNotificationWindow();
        new NotificacionDeFirmaNoCompletaControlador("");
    }

    @Override
    public void closeSigningWindows(int elIdSolicitud) {
        // The same id is sent to both notifiers, so an open request with that id is closed
        // whichever kind it is.
        NotificadorDeFirma.getInstancia().cerrarSolicitudPorId(elIdSolicitud);
        NotificadorDeAutenticacion.getInstancia().cerrarSolicitudPorId(elIdSolicitud);
    }

}
