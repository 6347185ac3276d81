/*
 * Implements SessionView by turning session events into visible effects: tray icon states,
 * notification popups, the certificate-deletion dialog and the options login form. It holds the
 * card reader manager and the observer given at construction, and leaves card selection to
 * CertificateSelector. Several methods hide an open window of the same kind before opening a new
 * one, so an earlier copy is hidden before its replacement appears.
 */
package Sesiones;

import Contenedores.Tarjeta;
import Contenedores.TipoDeDesconexion;

import Contenedores.errorcodes.ErrorResult;

import Notificaciones.MensajesDeError;
import Notificaciones.NotificacionDeComponenteDeFirmaDesactualizadoControlador;
import Notificaciones.NotificacionesControlador;
import Notificaciones.Notificador;
import Notificaciones.ReintentosDeConexionControlador;

import Sesiones.Inicio.BorrarCertificados.BorrarCertificadosFormController;

import Tray.ConnectionTray;
import Tray.ConsolaControlador;
import Tray.Opciones.Autenticacion.FormularioDeIngresoOpcionesControlador;

import Estados.DisconnectReason;

import app.environment.CheckResult;

import smartcard.CardReaderManager;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

public class SessionController implements SessionView {

    /**
     * Kept from the constructor: cardReaders is used by stopCardReader and application by
     * launchApplication.
     */
    private CardReaderManager cardReaders;
    private CardReaderObserver application;

    public SessionController(CardReaderManager losLectores, CardReaderObserver laAplicacion) {
        this.cardReaders = losLectores;
        this.application = laAplicacion;
    }

    @Override
    public Tarjeta selectCard(List<Tarjeta> lasTarjetas) {
        CertificateSelector elSelector = new CertificateSelector();
        // The chosen card is whatever CertificateSelector returns for the given list.
        Tarjeta laTarjetaSeleccionada = elSelector.selectCertificate(lasTarjetas);
        return laTarjetaSeleccionada;
    }

    @Override
    public void showRetryConnectionError() {
        String elMensaje = Notificaciones.MensajesDeError.mensajeErrorLecturaTarjeta();
        // The tray switches to its problem and retry states, any open retry window is hidden, and
        // then a new one opens with the card-reading message.
        resetTrayIcon();
        closeRetryWindow();
        new Notificaciones.ReintentosDeConexionControlador(elMensaje);
    }

    @Override
    public void showDeleteCertificates() {
        ConnectionTray.getInstance().hideCertificateDeleteWindow();
        ConnectionTray.getInstance().hideReconnectionRetryWindow();
        ConnectionTray.getInstance().hideValidationFailedWindow();
        // Passing this makes this controller the view for the session started after a successful
        // deletion, but only on the dialog's first construction.
        new BorrarCertificadosFormController(this);
    }

    @Override
    public void validateRequirements(ArrayList<CheckResult> losRequisitos) {
        resetTrayIcon();
        SessionConnector elValidador = new SessionConnector();
        // Closing first keeps the previous failed-requirements window from staying up under the
        // new list.
        elValidador.closeFailedRequirementsWindow();
        elValidador.showFailedRequirements(losRequisitos);
    }

    @Override
    public void showOutdatedComponent() {
        new NotificacionDeComponenteDeFirmaDesactualizadoControlador("");
    }

    @Override
    public void resetTrayIcon() {
        ConnectionTray.getInstance().showConnectionProblem();
        ConnectionTray.getInstance().showRetry();
    }

    private void closeRetryWindow() {
        // The static instance is checked here and then used on the FX thread. notify requires
        // holding the monitor, hence the synchronized block; it wakes one thread waiting on that
        // instance before the window is hidden.
        if (null != ReintentosDeConexionControlador.laInstancia) {
            Platform.runLater(() -> {
                synchronized (ReintentosDeConexionControlador.laInstancia) {
                    ReintentosDeConexionControlador.laInstancia.notify();
                    ReintentosDeConexionControlador.scene.getWindow().hide();
                }
            });
        }
    }

    @Override
    public void stopCardReader() {
        this.cardReaders.startMonitoring();
    }

    @Override
    public void showInfo() {
        String elMensaje = Notificaciones.MensajesDeError.mensajeErrorInicioSesion();
        Notificaciones.Notificador.mostrarError(elMensaje);
    }

    @Override
    public void showWarning() {
        String elMensaje = Notificaciones.MensajesDeError.mensajeInserteTarjeta();
        Notificaciones.Notificador.mostrarInformacionDeTarjeta(elMensaje);

    }

    @Override
    public void showAlert() {
        String elMensaje = Notificaciones.MensajesDeError.mensajeTarjetaRetirada();
        Notificaciones.Notificador.mostrarInformacionDeTarjeta(elMensaje);

    }

    @Override
    public void showTrayStatus() {
        ConnectionTray.getInstance().showConnected();
    }

    @Override
    public void disconnectByUser() {
        TipoDeDesconexion elTipoDeDesconexion;

        elTipoDeDesconexion = new TipoDeDesconexion();
        // The disconnect reason is wrapped in TipoDeDesconexion because the tray method takes that
        // type.
        elTipoDeDesconexion.setTipoDeDesconexion(DisconnectReason.DESCONEXION_POR_USUARIO.getValue());
        ConnectionTray.getInstance().showDisconnected(elTipoDeDesconexion);
    }

    @Override
    public void showAlreadyRunningError() {
        new NotificacionesControlador("La aplicación ya se encuentra en ejecución.",
                "Error al iniciar la aplicación");
    }

    @Override
    public void closeNotificationWindow() {
        // Follows the same pattern as closeRetryWindow, applied to the generic notification
        // window.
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
    public void showLoginError() {
        // Any open retry window is hidden before a new one opens with the fixed login-error
        // message.
        closeRetryWindow();
        new ReintentosDeConexionControlador("Ocurrió un error al intentar iniciar sesión, intente nuevamente. Si el error persiste ingrese al Centro de Soporte de Firma Digital,"
                + " \nal teléfono +506 5555 0100 o al siguiente enlace: ");
    }

    @Override
    public void showValidationResult(ErrorResult elResultadoDeValidacion) {
        // Title and message are both looked up by the same error code.
        String elTitulo = MensajesDeError.tituloDeCertificado(elResultadoDeValidacion.errorCode);
        String elMensaje = MensajesDeError.mensajeDeCertificado(elResultadoDeValidacion.errorCode);
        Notificador.mostrarNotificacionDeTarjeta(elMensaje, elTitulo);
    }

    @Override
    public void showUnknownCard() {
        String elTitulo = "Tarjeta Desconocida";
        String elMensaje = MensajesDeError.mensajeTarjetaDesconocida();
        Notificaciones.Notificador.mostrarInformacionConSoporte(elMensaje, elTitulo);
    }

    @Override
    public void showValidationMessage() {
        String elTitulo = "Validación";
        String elMensaje = MensajesDeError.mensajeAgenteNoConecta() + "\n\n" + MensajesDeError.mensajeContacteSoporte();
        Notificaciones.Notificador.mostrarInformacionConSoporteGrande(elMensaje, elTitulo);
    }

    @Override
    public void closeTrayMenu() {
        ConnectionTray.getInstance().hideCertificateDeleteWindow();
    }

    @Override
    public void closeLoginOptions() {
        // An open options login form is closed before a new one is created.
        ConsolaControlador.Instancia().CierreElFormularioDeIngresoALasOpcionesSiEstaAbierto();
        new FormularioDeIngresoOpcionesControlador(true);
    }

    @Override
    public void launchApplication() {
        // Delegates to the observer passed to the constructor.
        this.application.subscribeToCardReaders();
    }
}
