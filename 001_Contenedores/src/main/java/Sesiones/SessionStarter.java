package Sesiones;

import smartcard.CardReaderManager;

import app.session.AppState;

public class SessionStarter {

    public void runConnectionTask() {
        try {
            CardReaderManager elControlador = CardReaderManager.getInstance();
            elControlador.startMonitoring();
            // Set only if monitoring started; any failure is silently ignored.
            AppState.getInstance().forceLogout = true;
        } catch (Throwable e) {

        }
    }

}
