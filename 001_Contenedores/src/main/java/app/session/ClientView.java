/*
 * Lists the callbacks SignatureHubClient uses to reach the user interface: showing errors and
 * incoming requests, closing signing windows, reporting state changes and supplying the disconnect
 * message texts.
 */
package app.session;

import Contenedores.Solicitud;
import Contenedores.TipoDeDesconexion;

import Estados.ConnectionState2;

import app.environment.CheckResult;

import java.util.ArrayList;

public interface ClientView {

    public void showConfigurationError();

    public void showConnectionError();
    
    public void showOutdatedVersion();
    
    public void showErrorNotification();
    
    /**
     * Receives the previous and new connection state plus the disconnect details, which hold a
     * reason only after the server asked for a disconnect.
     */
    public void onStateChanged(ConnectionState2 elEstadoAnterior, ConnectionState2 elEstadoNuevo, 
            TipoDeDesconexion laDesconexion);
    
    public void showSignatureRequest(Solicitud laSolicitudDeFirma);
    
    public void showServerUnavailable();
    
    public void showValidationErrors(ArrayList<CheckResult> losErrores);
    
    public void showValidationFailure();
    
    public void showConnectionFailure();
    
    public void showReconnectFailure();
    
    public String getNewSessionMessage();
    
    public String getInactivityMessage();
    
    public void showAuthenticationRequest(Solicitud laSolicitudDeAutenticacion);
    
    public void showUnfinishedSignature();
    
    public void closeSigningWindows(int elIdSolicitud);
}
