/*
 * Maintains the single SignalR hub connection that delivers signing and authentication requests
 * and carries results back. connect() builds the connection with HubCredentials, registers
 * handlers for five server calls on the administradorDeClientes hub, subscribes itself to state
 * changes and waits for the start to finish. Each handler forwards to the ClientView given through
 * setView, which must be set before connect() runs. State changes are mapped to ConnectionState2
 * values, stored, and passed to the view together with the disconnect details that the server's
 * disconnect calls fill in just before disconnect() stops the connection.
 */
package app.session;

import Configuracion.ExcepcionDeConfiguracion;
import Configuracion.RepositorioDeConfiguracion;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;
import Contenedores.TipoDeDesconexion;

import Estados.ConnectionState2;
import Estados.DisconnectReason;
import Estados.SignatureFormat;
import Estados.SigningOutcome;
import Estados.SignerDeviceType;

import app.environment.CheckResult;
import app.environment.RequirementsChecker;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.StateChangedCallback;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.hubs.SubscriptionHandler;
import com.github.signalr4j.client.hubs.SubscriptionHandler1;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import org.apache.log4j.Logger;

public class SignatureHubClient implements StateChangedCallback {
    private static SignatureHubClient instance;
    /**
     * Must be assigned through setView before connect() is called, because every handler and
     * failure path uses it.
     */
    private ClientView view;
    private ConnectionState2 state = ConnectionState2.Desconectado;
    private HubConnection connection = null;
    HubProxy hubProxy = null;
    /**
     * Counts retries within one failed connect() run; retryConnect keeps it at no more than 1.
     */
    private int reconnectAttempts;
    /**
     * Recreated empty on each connect() and filled by the server-requested disconnect handlers.
     */
    private TipoDeDesconexion disconnectInfo;
    static final Logger logger = Logger.getLogger(SignatureHubClient.class);

    public static SignatureHubClient getInstance() {
        if (instance == null) {
            instance = new SignatureHubClient();
        }
        return instance;
    }

    private SignatureHubClient() {

    }

    public void setView(ClientView laVista) {
        this.view = laVista;
    }

    public boolean connect() {
        boolean SeConecto;
        RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
        // A fresh object here means a reason set during an earlier connection does not carry over
        // to this one.
        disconnectInfo = new TipoDeDesconexion();
        SeConecto = false;
        try {
            connection = new HubConnection(elRepositorio.obtenerUrlDelHub(), true);
            connection.setCredentials(new HubCredentials());
            hubProxy = connection.createHubProxy("administradorDeClientes");
            hubProxy.on("Firme", new SubscriptionHandler1<Solicitud>() {
                public void dispatchSigningRequest(Solicitud solicitud) {
                    // The two XAdES authentication formats go to the authentication view; every
                    // other format value is treated as a signing request.
                    if ((solicitud.TipoDeFirma == (SignatureFormat.XADESAUTENTICACION.getValue())) 
                            || (solicitud.TipoDeFirma == (SignatureFormat.XADESAUTENTICACIONMODERNA.getValue()))) {
                        handleAuthRequest(solicitud);
                    } else {
                        handleSignRequest(solicitud);
                    }
                }
                @Override
                public void run(Solicitud elObjeto){
                    dispatchSigningRequest(elObjeto);
                }
              }, Solicitud.class);  
            hubProxy.on("DesconecteSesionPrevia", new SubscriptionHandler() {
                @Override
                public void run() {
                    handleNewSessionDisconnect();
                }
            });
            // The server sends a request id here, and the view closes the signing windows for that
            // id.
            hubProxy.on("CierreLaFirmaPorqueSeFirmoEnElMovil", new SubscriptionHandler1<Integer>() {
                public void handleSignedOnMobile(Integer elIdSolicitud){
                    closeSigningWindows(elIdSolicitud.intValue());
                }
                @Override
                public void run(Integer elObjeto){
                    handleSignedOnMobile(elObjeto);
                }
              }, Integer.class);
            hubProxy.on("DesconecteLaSesionPorInactividad", new SubscriptionHandler() {
                @Override
                public void run() {
                    handleInactivityDisconnect();
                }
            });
            hubProxy.on("MuestreElMensajeDeFirmaNoRealizada", new SubscriptionHandler() {
                @Override
                public void run() {
                    handleUnfinishedSignature();
                }
            });
            connection.stateChanged(this);
            // start is awaited for up to 30 seconds; a timeout, like any failure other than a
            // configuration error, lands in the generic catch.
            connection.start(new ServerSentEventsTransport(new com.github.signalr4j.client.Logger() {
                @Override
                public void log(String mensaje, LogLevel nivel) {
                    System.out.println(mensaje);
                }
            })).get(30, TimeUnit.SECONDS);
            SeConecto = true;
            reconnectAttempts = 0;
        } catch (ExcepcionDeConfiguracion ex) {
            view.showServerUnavailable();
        } catch (Exception ex) {
            if (connection != null) {
                // The half-started connection is stopped before requirements are checked, and a
                // retry builds a new one.
                connection.stop();
            }
            // Retry trace: the first failure raises reconnectAttempts to 1 and calls connect()
            // again, which resets it to 0 on success, so nothing is shown here. If the nested call
            // fails with requirements still met, it cannot retry, finds the counter at 1, resets
            // it and shows both failure messages, and this call sees 0; on any other nested
            // failure the counter stays 1 and this call shows them instead, so at most one pair
            // appears.
            if (validateRequirements()) {
                retryConnect();
                // Read from the connection the nested call left in the field, since retryConnect
                // discards the nested return value.
                SeConecto = connection.getState() == ConnectionState.Connected;
                if (reconnectAttempts == 1) {
                    reconnectAttempts = 0;
                    logger.error("Conecte: ", ex);
                    view.showReconnectFailure();
                    view.showConnectionFailure();
                }
            }
        }
        return SeConecto;
    }

    private void retryConnect() {
        if (reconnectAttempts < 1) {
            reconnectAttempts++;
            connect();
        }
    }

    /**
     * Runs the connectivity checks; a failed check or any throwable from the checker makes the
     * result false and shows the matching view message.
     */
    private boolean validateRequirements() {
        boolean elResultado;
        elResultado = true;
        RequirementsChecker elValidador = new RequirementsChecker();
        try {
            ArrayList<CheckResult> losErrores = elValidador.runConnectivityChecks();
            if (hasValidationErrors(losErrores)) {
                elResultado = false;
                view.showValidationErrors(losErrores);
            }
        } catch (Throwable e) {
            elResultado = false;
            view.showValidationFailure();
            logger.error("LosRequisitosSonValidos: ", e);
        }
        return elResultado;
    }

    /**
     * Stops at the first failed check; an empty list reports no errors.
     */
    private boolean hasValidationErrors(ArrayList<CheckResult> elResultado) {
        boolean existenErrores;
        existenErrores = false;
        for (CheckResult resultado : elResultado) {
            if (resultado.passed) {
                existenErrores = false;
            } else {
                existenErrores = true;
                break;
            }
        }
        return existenErrores;
    }

    public void disconnect() {
        // Only an open connection is reported: the server is told through ReporteDesconexion with
        // a wait of up to 5 seconds, and the finally block stops the connection even if that
        // report fails or times out.
        if (this.state == ConnectionState2.Conectado) {
            try {
                this.hubProxy.invoke("ReporteDesconexion").get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                logger.error("Error desconectando : ", e);
            } finally {
                this.connection.stop();
                Runtime run = Runtime.getRuntime();
                run.gc();
            }
        }

    }

    private void handleSignRequest(Solicitud laSolicitudDeFirma) {
        try {
            // View exceptions are logged and swallowed so that a failure in the interface does not
            // propagate into the hub's handler.
            view.showSignatureRequest(laSolicitudDeFirma);
        } catch (Exception e) {
            logger.error("Firme: ", e);
        }
    }

    private void closeSigningWindows(int elIdSolicitud) {
        try {
            view.closeSigningWindows(elIdSolicitud);
        } catch (Exception e) {
            logger.error("CierreLasVentanasDeFirmaYAutenticacion: ", e);
        }
    }

    private void handleAuthRequest(Solicitud laSolicitudDeAutenticacion) {
        try {
            view.showAuthenticationRequest(laSolicitudDeAutenticacion);
        } catch (Exception e) {
            logger.error("Autentique: ", e);
        }
    }

    public void sendSigningResult(ResultadoDeFirma laRespuesta) {
        try {
            // The returned future is not awaited, so only exceptions thrown by invoke itself reach
            // the catch and its dialog.
            hubProxy.invoke("FirmaRealizada", laRespuesta);
        } catch (Exception e) {
            logger.error("InformeDeFirmaRealizada ", e);
            JOptionPane.showMessageDialog(null, "No se puede establecer comunicaci" 
                    + "\u00c3\u00b3n con el Servicio de Firma Digital.");
        }
    }

    public void sendTimeoutResult(Solicitud laSolicitudDeFirma, String elCodigoDeVerificacion) {
        ResultadoDeFirma laRespuesta;
        laRespuesta = new ResultadoDeFirma();
        // The error code is the enum ordinal, so it depends on the declaration order of
        // SigningOutcome.
        laRespuesta.CodigoDeError = SigningOutcome.TimeOutDeFirma.ordinal();
        laRespuesta.CodigoDeVerificacion = elCodigoDeVerificacion;
        laRespuesta.IdDelaSolicitud = laSolicitudDeFirma.IdDeLaSolicitud;
        try {
            // Same server method as a normal result; only the error code, verification code and
            // request id are filled.
            this.hubProxy.invoke("FirmaRealizada", laRespuesta);
        } catch (Exception e) {
            logger.error("InformeTiempoVencidoDeFirma ", e);
            JOptionPane.showMessageDialog(null, "No se puede establecer comunicaci\u00c3\u00b3n con el Servicio de Firma Digital.");
        }
    }

    @Override
    public void stateChanged(ConnectionState elEstadoAnterior, ConnectionState elNuevoEstado) {
        // Both library states map one-to-one onto ConnectionState2 values, and the result is
        // stored before the view is told.
        ConnectionState2 elEstadoNuevo = null, elEstadoAnte = null;
        switch (elNuevoEstado) {
            case Connecting:
                elEstadoNuevo = ConnectionState2.Conectando;
                break;
            case Connected:
                elEstadoNuevo = ConnectionState2.Conectado;
                // Every transition to Connected sets signerDeviceType in AppState to Tarjeta.
                AppState.getInstance().signerDeviceType = SignerDeviceType.Tarjeta;
                break;
            case Reconnecting:
                elEstadoNuevo = ConnectionState2.Reconectando;
                break;
            case Disconnected:
                elEstadoNuevo = ConnectionState2.Desconectado;
                break;
        }
        switch (elEstadoAnterior) {
            case Connecting:
                elEstadoAnte = ConnectionState2.Conectando;
                break;
            case Connected:
                elEstadoAnte = ConnectionState2.Conectado;
                break;
            case Reconnecting:
                elEstadoAnte = ConnectionState2.Reconectando;
                break;
            case Disconnected:
                elEstadoAnte = ConnectionState2.Desconectado;
                break;
        }
        this.state = elEstadoNuevo;
        System.out.println("El estado de la sesion: " + elEstadoNuevo.name());
        // disconnectInfo is passed as is, so a reason set by a disconnect handler accompanies the
        // state changes that follow.
        view.onStateChanged(elEstadoAnte, elEstadoNuevo, disconnectInfo);
    }

    private void handleNewSessionDisconnect() {
        // The reason and the view-supplied message are stored before disconnect(), so any state
        // change reported after the stop reaches the view with them.
        disconnectInfo.setTipoDeDesconexion(DisconnectReason.DESCONEXION_POR_NUEVO_INICIO.getValue());
        String elMensaje = view.getNewSessionMessage();
        disconnectInfo.setMensajeDesconexion(elMensaje);
        disconnect();
    }

    private void handleInactivityDisconnect() {
        // Same order as the new-session case, with the inactivity reason and message.
        disconnectInfo.setTipoDeDesconexion(DisconnectReason.DESCONEXION_POR_INACTIVIDAD.getValue());
        String elMensaje = view.getInactivityMessage();
        disconnectInfo.setMensajeDesconexion(elMensaje);
        disconnect();
    }

    private void handleUnfinishedSignature() {
        try {
            view.showUnfinishedSignature();
        } catch (Exception exception) {
            logger.error("Firma no completada consulta: ", exception);
        }
    }
}
