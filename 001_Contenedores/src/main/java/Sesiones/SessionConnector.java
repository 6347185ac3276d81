/*
 * Checks connectivity requirements and either starts a connection or shows the failed checks.
 * connectIfReady runs the checks once; on success it shows the connecting tray state, starts
 * reader monitoring and launches a HiloConexion thread with ConnectionTray.sessionHandler. On
 * failure it closes any open failed-requirements window before opening a new one with the results.
 */
package Sesiones;

import Notificaciones.ValidacionesFallidasControlador;

import Tray.ConnectionTray;
import Tray.HiloConexion;

import app.environment.CheckResult;
import app.environment.RequirementsChecker;

import java.util.ArrayList;

import javafx.application.Platform;

public class SessionConnector {

    public ArrayList<CheckResult> getValidationRequirements() {
        RequirementsChecker elValidador = new RequirementsChecker();
        return elValidador.runConnectivityChecks();
    }

    public boolean meetsRequirements(ArrayList<CheckResult> losRequisitos) {
        RequirementsChecker elValidador = new RequirementsChecker();
        return elValidador.allRequirementsMet(losRequisitos);
    }

    public boolean hasRequirementErrors(ArrayList<CheckResult> losRequisitos) {
        RequirementsChecker elValidador = new RequirementsChecker();
        // Returns evaluateRequirements, which CardSessionManager.validateRequirements reads as all
        // requirements met; connectIfReady connects on true despite this method's name.
        return elValidador.evaluateRequirements(losRequisitos);
    }

    public void connectIfReady() {

        ArrayList<CheckResult> losRequisitos = getValidationRequirements();
        if (hasRequirementErrors(losRequisitos)) {
            ConnectionTray.getInstance().showConnecting();

            // Monitoring starts before the connection thread and sets monitoringActive, so startSession
            // does not call view.startCardMonitoring.
            SessionStarter elMonitor = new SessionStarter();
            elMonitor.runConnectionTask();

            ConnectionTray.getInstance();
            HiloConexion elHilo = new HiloConexion(ConnectionTray.sessionHandler);
            elHilo.start();
        } else {
            closeFailedRequirementsWindow();
            showFailedRequirements(losRequisitos);
        }
    }


    public void showFailedRequirements(ArrayList<CheckResult> losRequisitos) {

        // The Conectar menu item is disabled while the failed results are shown.
        ConnectionTray.getInstance().disableMenuItem("Conectar");
        ValidacionesFallidasControlador validacionesFallidasControlador = new ValidacionesFallidasControlador(losRequisitos);
    }

    public void closeFailedRequirementsWindow() {

        if (ValidacionesFallidasControlador.laInstancia != null) {
            // The window is hidden on the JavaFX thread; notify needs the monitor of laInstancia,
            // hence the synchronized block, and wakes one thread waiting on it.
            Platform.runLater(() -> {
                synchronized (ValidacionesFallidasControlador.laInstancia) {
                    ValidacionesFallidasControlador.laInstancia.notify();
                    ValidacionesFallidasControlador.scene.getWindow().hide();
                }
            });
        }

    }

}
