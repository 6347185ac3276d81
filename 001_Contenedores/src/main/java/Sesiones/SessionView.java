/*
 * Callbacks through which session code asks the user interface to show dialogs, status, errors and
 * results.
 */
package Sesiones;

import Contenedores.Tarjeta;

import Contenedores.errorcodes.ErrorResult;

import app.environment.CheckResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lo que la sesión de tarjeta (CardSessionManager) muestra al usuario; SessionController lo implementa.
 */
public interface SessionView {

    /**
     * Asks the user to choose one of several detected cards and returns the chosen card.
     */
    Tarjeta selectCard(List<Tarjeta> lasTarjetas);

    void showRetryConnectionError();

    void showDeleteCertificates();

    /**
     * Receives the environment check results so the interface can present which requirements pass
     * or fail.
     */
    void validateRequirements(ArrayList<CheckResult> losRequisitos);

    void showOutdatedComponent();

    void resetTrayIcon();

    void stopCardReader();

    void showInfo();

    void showWarning();

    void showAlert();

    void showTrayStatus();

    void disconnectByUser();

    void showAlreadyRunningError();

    void closeNotificationWindow();

    void showLoginError();

    /**
     * Shows the outcome of a validation, given as an ErrorResult.
     */
    void showValidationResult(ErrorResult elResultadoDeValidacion);

    void showUnknownCard();

    void showValidationMessage();

    void closeTrayMenu();

    void closeLoginOptions();

    void launchApplication();
}
