package Sesiones;

import Contenedores.EventoDeLector;

import Estados.ActivationMode;
import Estados.CardEvent;
import Estados.FeatureToggle;
import Estados.OptionToggle;
import Estados.OutcomeStatus;

import app.environment.CheckResult;
import app.environment.ClientUpdateScheduler;
import app.session.AppState;
import app.session.SignatureHubClient;

import mibedex.client.MibedexStatusThread;

import smartcard.CardReaderManager;

import Tray.AgentRestarter;
import Tray.ConnectionTray;
import Tray.UiCreator;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * El agente una vez que ha sido iniciado permanece a la espera de que la tarjeta se conecte o desconecte
 * Esta clase se subscribe al manejador de tarjetas y en base al evento de tarjeta detectado (Inserción o remoción)
 * realiza las operaciones necesarias para el inicio de sesión y el cierre de sesión
 * Además, se encarga de habilitar el ícono del agente de firma y el menú emergente
 */
public class CardReaderObserver implements Observer {


    private SessionController cardManager;
    private SessionNotificationHandler hubListener;
    private CardReaderManager cardReaderManager;

    /**
     * Se inicializa la clase y se asigna el estado de certificate template como Deshabilitado
     * Se ejecutan todos los métodos de inicialización
     */
    public CardReaderObserver() {
        // Subscribes only when registered. Otherwise cardReaderManager stays null and SessionController receives
        // null.
        if (AppState.getInstance().pkcs11LibraryFound) {
            subscribeToCardReaders();
        }
        // cardManager must exist before the UI is created and before it is handed to
        // ConnectionTray below.
        createCardManager();
        updateYearAndStartThread();
        createUserInterface();
        registerHubListener();
        scheduleUpdateChecks();
        // The flags are set only after every initialization step has run. accessibility starts
        // as Deshabilitado.
        AppState.getInstance().canOpenConsole = true;
        AppState.getInstance().notificationsActive = true;
        AppState.getInstance().accessibility = FeatureToggle.Deshabilitado;
        AppState.getInstance().canOpenSign = true;
        AppState.getInstance().canOpenValidate = true;
        AppState.getInstance().canOpenMobileRegistration = true;
        AppState.getInstance().canOpenMobileUnlock = true;
        AppState.getInstance().canOpenConfiguration = true;
        AppState.getInstance().canOpenMyAccount = true;

        //Si el systray esta activado, iniciamos el vigilante
        if (AppState.getInstance().shortcuts == OptionToggle.Habilitado) {
            startTrayThread();
        }

        // indicamos al Connection Systray que puede empezar
        ConnectionTray.getInstance();
        // getInstance() runs first so the tray exists before its static sessionHandler is
        // assigned.
        ConnectionTray.sessionHandler = cardManager;

        // Se valida que se cumplan los requisitos antes de iniciar la sesión
        if (AppState.getInstance().pkcs11LibraryFound) {
            SessionConnector elValidador = new SessionConnector();
            ArrayList<CheckResult> losRequisitos = elValidador.getValidationRequirements();

            // Even when the requirements are met, startCoordination also requires errorCode to be
            // Correcto.
            if (elValidador.meetsRequirements(losRequisitos)) {
                startCoordination();
            }
        }
    }

    /**
     * Se subscribe al lector
     */
    public void subscribeToCardReaders() {
        try {
            cardReaderManager = CardReaderManager.getInstance();
            cardReaderManager.addObserver(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Actualiza el evento que se recibió el manejador de tarjetas
     *
     * @param o   El objeto que imlementa el observable
     * @param arg El evento de tarjeta recibido
     */
    @Override
    public void update(Observable o, Object arg) {
        // Any other argument type throws ClassCastException.
        EventoDeLector elEvento = (EventoDeLector) arg;

        // An insertion starts a session only in Automatico mode. A removal is always handled.
        if (elEvento.TipoDeEvento == CardEvent.Insercion && AppState.getInstance().startMode == ActivationMode.Automatico) {
            startCoordination();
        } else if (elEvento.TipoDeEvento == CardEvent.Remocion) {
            forgetObjectHandle(elEvento.IdObjectHandle);
            closeSessionForReader(elEvento.IdDeLector);
        }
    }

    private void createCardManager() {
        this.cardManager = new SessionController(cardReaderManager, this);
    }

    private void createUserInterface() {
        UiCreator elCreadorDeUI = new UiCreator();
        try {
            elCreadorDeUI.createUi(cardManager);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void registerHubListener() {
        hubListener = new SessionNotificationHandler();
        SignatureHubClient.getInstance().setView(hubListener);
    }

    private void scheduleUpdateChecks() {
        ClientUpdateScheduler elVerificador = new ClientUpdateScheduler();
        elVerificador.scheduleUpdateChecks();
    }

    private void startCoordination() {
        if (requirementsAreCorrect()) {
            CardSessionManager elCoordinador = new CardSessionManager(cardManager);
            try {
                elCoordinador.startSession(false, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private boolean requirementsAreCorrect() {
        boolean sonCorrectas = false;
        if (AppState.getInstance().errorCode == OutcomeStatus.Correcto) {
            sonCorrectas = true;
        }
        return sonCorrectas;
    }

    private void closeSessionForReader(String elIdDelLector) {
        SessionCloser elCoordinador = new SessionCloser();
        elCoordinador.closeSessionIfMatches(elIdDelLector);
    }

    private void forgetObjectHandle(long elIdObjectHandle) {
        // cleanupSlotId holds the id of the card whose certificate deletion window is open. -1
        // means no such card.
        if (AppState.getInstance().cleanupSlotId == elIdObjectHandle) {
            ConnectionTray.getInstance().hideCertificateDeleteWindow();
            AppState.getInstance().cleanupSlotId = -1;
        }
    }

    private void updateYearAndStartThread() {
        // currentYear receives the current calendar year.
        AppState.getInstance().currentYear = LocalDateTime.now().getYear();
        MibedexStatusThread elHilo = new MibedexStatusThread();
        elHilo.start();
    }

    /**
     * Crea un vigilante para el Systray
     */
    private void startTrayThread() {
        AgentRestarter elHilo = new AgentRestarter();
        elHilo.start();
    }

}
