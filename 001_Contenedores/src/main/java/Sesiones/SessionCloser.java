package Sesiones;

import app.session.AppState;
import app.session.SignatureHubClient;

import Estados.ConnectionState2;

/**
 * Se encarga de cerrar la sesión cuando una tarjeta ha sido éxtraida
 */
public class SessionCloser {

    /**
     * Permite realizar el cierre de la sesión
     *
     * @param elIdDelLector El id del lector asociado a la tarjeta que fue expulsada
     */
    public void closeSessionIfMatches(String elIdDelLector) {
        // The connection is checked first so that matchesReader, which dereferences readerId,
        // runs only while connected.
        if (hasActiveSession() && matchesReader(elIdDelLector)) {
            SignatureHubClient laConexionAlHub = SignatureHubClient.getInstance();
            laConexionAlHub.disconnect();
            // Clearing the reader id means later removals will not match this session.
            AppState.getInstance().readerId = null;
        }
    }

    private boolean matchesReader(String elIdDelLector) {
        boolean corresponde;
        if (AppState.getInstance().readerId.compareTo(elIdDelLector) == 0) {
            corresponde = true;
        } else {
            corresponde = false;
        }
        return corresponde;
    }

    private boolean hasActiveSession() {
        boolean existeUnaSesion;
        if (AppState.getInstance().state == ConnectionState2.Conectado) {
            existeUnaSesion = true;
        } else {
            existeUnaSesion = false;
        }
        return existeUnaSesion;
    }
}
