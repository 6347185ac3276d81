/*
 * Starts card-reader monitoring through the CardReaderManager singleton and marks
 * AppState.monitoringActive, which CardSessionManager.startSession checks before calling
 * view.stopCardReader, and which SessionConnector.connectIfReady sets before its connection thread
 * starts.
 */
package Sesiones;

import smartcard.CardReaderManager;

import app.session.AppState;

import org.apache.log4j.Logger;

public class SessionStarter {

    final static Logger logger = Logger.getLogger(SessionStarter.class);

    public void runConnectionTask() {
        try {
            CardReaderManager elControlador = CardReaderManager.getInstance();
            elControlador.startMonitoring();
            // Set only if monitoring started; any failure is logged.
            AppState.getInstance().monitoringActive = true;
        } catch (Throwable e) {
            logger.error("Ocurrió un error al iniciar el monitoreo de los lectores", e);
        }
    }

}
