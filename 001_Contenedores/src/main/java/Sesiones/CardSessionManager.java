/*
 * Drives a smart-card login: startSession checks for a client update, decides whether an attempt
 * should run, validates connectivity requirements, lists readers holding a card, and picks one
 * card, asking the view when several are valid. It then copies that card's slot, holder and
 * certificate data into the AppState singleton, has the authentication status fetched and connects
 * the signature hub. Connection state lives in AppState.state, which the three set methods move
 * between Desconectado, Conectando and Conectado. All prompts and messages in this class go
 * through the SessionView given to the constructor.
 */
package Sesiones;

import Contenedores.DatosPersonales;
import Contenedores.Lector;
import Contenedores.Tarjeta;

import Contenedores.errorcodes.ErrorCode;
import Contenedores.errorcodes.ErrorResult;

import Valvavo.InvocadorPKCS11;

import Estados.ActivationMode;
import Estados.ConnectionState2;
import Estados.SignerDeviceType;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import app.environment.CheckResult;
import app.environment.ClientUpdateScheduler;
import app.environment.RequirementsChecker;
import app.environment.VersionComparator;
import app.environment.VersionResult;
import app.environment.IdProtectDetector;
import app.environment.RemoteVersionConfig;

import app.session.AppState;
import app.session.SignatureHubClient;

import smartcard.CardReaderManager;

import authentication.AuthenticationService;

import app.system.OperatingSystem;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CardSessionManager {

    private SessionView view;
    final static Logger logger = Logger.getLogger(CardSessionManager.class);

    public CardSessionManager(SessionView laVista) {
        this.view = laVista;
    }

    //region "Conectar"
    public void startSession(boolean desdeLaOpcionConectarDelMenu, boolean debeIniciarSesion) throws Throwable {

        // When ClientUpdateScheduler.needsUpdate reports true, the method only calls restartClient
        // and returns; reader checks and connection steps run only when no update is needed.
        if (checkPrerequisites()) {
            runSessionChecks();
        } else {

            // os.name is lowercased and matched on linux; on Linux the library check and reader
            // listing below are skipped, and the attempt goes ahead as if readers held a card.
            String elSistemaOperativo = getOperatingSystem();
            boolean esLinux = false;
            if (elSistemaOperativo.toLowerCase().contains("linux"))
                esLinux = true;

            boolean tieneLectoresConTarjeta = false;

            if (!esLinux) {
                // pkcs11LibraryFound is read from AppState right after this call, so on non-Linux
                // systems the call must come first.
                RequirementsChecker elValidador = new RequirementsChecker();
                elValidador.checkPkcs11Library();

                // Monitoring and the reader count apply only to registered installs. Monitoring is
                // skipped when monitoringActive is set, which SessionStarter does after starting card
                // monitoring.
                if (AppState.getInstance().pkcs11LibraryFound) {
                    if (!AppState.getInstance().monitoringActive) {
                        view.stopCardReader();
                    }
                    // Readers are listed here only to decide whether an attempt is worth making;
                    // they are listed again just before a card is chosen.
                    tieneLectoresConTarjeta = listReaders().size() > 0;
                }
            }

            // The attempt runs when the caller asks for it, when at least one reader holds a card,
            // or on Linux; otherwise the only effect is a warning, shown only while the state is
            // Desconectado.
            if (debeIniciarSesion || tieneLectoresConTarjeta || esLinux) {

                if (AppState.getInstance().pkcs11LibraryFound) {

                    // connecting acts as an in-progress flag. A call made while another attempt
                    // runs, or while a non-mobile session is connecting or connected, does
                    // nothing.
                    if (!AppState.getInstance().connecting && !hasActiveSession()) {

                        // In automatic start mode any caller proceeds; otherwise only a call from
                        // the menu's connect option does.
                        if (AppState.getInstance().startMode == ActivationMode.Automatico || desdeLaOpcionConectarDelMenu) {
                            // noReadersFound is cleared here, so a later true value can only come
                            // from selectCard finding no readers.
                            AppState.getInstance().connecting = true;
                            // Any Throwable from the steps below sets Desconectado and is
                            // rethrown, and the finally block clears connecting in every case, so
                            // a failed attempt never blocks later ones.
                            try {
                            AppState.getInstance().noReadersFound = false;
                            boolean cumpleConLosRequisitos = validateRequirements();

                            // validateRequirements has just forced Desconectado, so Conectando is
                            // set only once the checks pass, and the card chosen from a fresh
                            // reader list is the one connectCard stores and validates.
                            if (cumpleConLosRequisitos) {
                                setConnecting();
                                List<Lector> losLectores = listReaders();
                                Tarjeta laTarjeta = selectCard(losLectores);
                                connectCard(laTarjeta, desdeLaOpcionConectarDelMenu);
                            }
                            } catch (Throwable e) {
                                setDisconnected();
                                throw e;
                            } finally {
                                AppState.getInstance().connecting = false;
                            }
                        }
                        AppState.getInstance().connecting = false;
                    }
                } else {
                    view.showValidationMessage();
                }
            } else {
                if (AppState.getInstance().state == ConnectionState2.Desconectado)
                    view.showWarning();
            }
        }
    }

    private String getOperatingSystem()
    {
        return System.getProperty("os.name");
    }

    //endregion

    //region "Refrescar"
    public void refreshSession() {
        // Unlike startSession, only the update check runs here: restartClient is called when an
        // update is needed, and no connection is attempted either way.
        if (checkPrerequisites()) {
            runSessionChecks();
        }
    }
    //endregion

    //region Checks previous to session start

    private Boolean checkPrerequisites()
    {
        ClientUpdateScheduler elVerificador = new ClientUpdateScheduler();
        return elVerificador.needsUpdate();
    }

    private void runSessionChecks() {
        ClientUpdateScheduler elVerificador = new ClientUpdateScheduler();
        elVerificador.restartClient();
    }

    private boolean validateRequirements() {
        // The state is forced to Desconectado before the checks, so a failed check ends the
        // attempt disconnected while the view receives the full list of results.
        setDisconnected();

        RequirementsChecker elValidador = new RequirementsChecker();
        ArrayList<CheckResult> losRequisitos = elValidador.runConnectivityChecks();

        boolean cumpleConLosRequisitos = elValidador.evaluateRequirements(losRequisitos);
        if (!cumpleConLosRequisitos) {
            view.validateRequirements(losRequisitos);
        }
        return cumpleConLosRequisitos;
    }

    //endregion

    //region To split Connect over smaller methods

    private void connectCard(Tarjeta laTarjeta, boolean desdeOpcionConectar) throws PKCS11Exception, Throwable {
        // A null card, from no readers, no valid card, a cleanup prompt or a null choice from the
        // view, goes to handleMenuConnect and ends Desconectado.
        if (isCardSelected(laTarjeta)) {
            // Slot, holder and certificate data are written into AppState before the status check,
            // so they stay there even when validateCertificateStatus ends disconnected.
            storeSlotInfo(laTarjeta);

            // A subject without a SERIALNUMBER field throws inside CertificateParser here;
            // startSession's catch then sets Desconectado and rethrows.
            DatosPersonales losDatosPersonales = extractPersonalData(laTarjeta.getCertificadoDeAutenticacion());
            storePersonalData(losDatosPersonales);
            storeCardData(laTarjeta);

            validateCertificateStatus(laTarjeta);
        } else {
            handleMenuConnect(desdeOpcionConectar);
            setDisconnected();
        }
    }

    private void handleMenuConnect(boolean desdeOpcionConectar) throws PKCS11Exception, Throwable {
        // noReadersFound is only true here when selectCard found no readers, so these messages appear
        // only for a menu-started attempt without readers.
        if (desdeOpcionConectar && AppState.getInstance().noReadersFound) {
            // An unrecognized card reported by CardReaderManager together with esElDriverAnterior
            // on InvocadorPKCS11.Instancia() selects the unknown-card message; every other case
            // gets the general warning.
            if (CardReaderManager.getInstance().hasUnrecognizedCard() && InvocadorPKCS11.Instancia().esElDriverAnterior) {

                view.showUnknownCard();
            } else {
                view.showWarning();
            }
        }
    }

    private void storeCardData(Tarjeta laTarjeta) {

        AppState.getInstance().authCertificate = laTarjeta.getCertificadoDeAutenticacion();
        AppState.getInstance().signCertificate = laTarjeta.getCertificadoDeFirma();
        AppState.getInstance().cardSerialNumber = laTarjeta.getNumeroDeSerieDeLaTarjeta();
    }

    private void storePersonalData(DatosPersonales losDatosPersonales) {
        // holderName receives the title-cased holder name and holderId the identification, both
        // from the authentication certificate subject.
        AppState.getInstance().holderName = toTitleCase(losDatosPersonales.Nombre);
        AppState.getInstance().holderId = losDatosPersonales.Identificacion;
    }

    private void syncConnectionState() {
        // On a successful hub connect, invalidCertificates is cleared before the state becomes
        // Conectado; a failed connect just sets Desconectado, with no message from this method.
        boolean seConecto = SignatureHubClient.getInstance().connect();
        if (seConecto) {
            clearSessionData();
            setConnected();
        } else {
            setDisconnected();
        }
    }

    private void clearSessionData() {
        AppState.getInstance().invalidCertificates = null;
    }

    private void validateCertificateStatus(Tarjeta laTarjeta) {

        try {

            // Every outcome except SinErrores ends disconnected with a message. Exceptions are
            // logged and also end disconnected with a generic error.
            if (CardReaderManager.getInstance().certificatesArePresent()) {

                AuthenticationService elCoordinador = new AuthenticationService();
                ErrorResult elResultadoDeValidacion = elCoordinador.fetchAuthenticationStatus();

                if (elResultadoDeValidacion.succeeded) {

                    // Example: succeeded with SinErrores and a hub connect returning true gives
                    // Conectado and then handleValidCertificates; if the hub connect returns false
                    // the state is Desconectado, no message is shown and handleValidCertificates
                    // is skipped.
                    if (elResultadoDeValidacion.errorCode == ErrorCode.SinErrores) {
                        syncConnectionState();
                        if (AppState.getInstance().state == ConnectionState2.Conectado) {
                            handleValidCertificates();
                        }
                    } else if (elResultadoDeValidacion.errorCode == ErrorCode.ProblemasAlValidar) {
                        setDisconnected();
                        logger.error("Ocurrió un error al intentar validar el estado del certificado de autenticación. FueExitosa = " + elResultadoDeValidacion.succeeded + ", CodigoDeError = " + elResultadoDeValidacion.errorCode.toString());
                        view.showLoginError();
                        view.resetTrayIcon();
                    } else {
                        setDisconnected();
                        view.showValidationResult(elResultadoDeValidacion);
                    }

                } else {
                    // A result with succeeded false is handled like ProblemasAlValidar:
                    // disconnected, logged, login error and tray icon reset.
                    setDisconnected();
                    logger.error("Ocurrió un error al intentar validar el estado del certificado de autenticación. FueExitosa = " + elResultadoDeValidacion.succeeded);
                    view.showLoginError();
                    view.resetTrayIcon();
                }

            } else {
                setDisconnected();
                view.showRetryConnectionError();
            }

        } catch (Throwable e) {
            logger.error("Ocurrió un error en conecteSiLosCertificadosEstanPresentes", e);
            setDisconnected();
            view.showLoginError();
            view.resetTrayIcon();
        }

    }

    private void handleValidCertificates() {

        try {

            // Presence is tested again after the hub connect; if the certificates are gone,
            // isLoaded is cleared and the hub session opened by syncConnectionState is closed.
            if (CardReaderManager.getInstance().certificatesArePresent()) {
                AppState.getInstance().isLoaded = true;

                Boolean seCambioLaInterfaz = updateInterface();
                // A false result means showTrayStatus threw; the hub session is then closed and
                // the state returned to Desconectado.
                if (!seCambioLaInterfaz) {
                    disconnectAndUpdateInterface();
                }
            } else {
                AppState.getInstance().isLoaded = false;
                SignatureHubClient.getInstance().disconnect();
                setDisconnected();
            }

        } catch (Throwable e) {
            logger.error("Ocurrió un error en conecteSiLosCertificadosEstanPresentes", e);
        }

    }

    private void checkComponentVersion() {
        AppState.getInstance().componentOutdated = false;
        try {
            String laVersionActual = "";
            String laVersionInstalada = "";

            boolean debeValidarLaVersion = false;

            switch (OperatingSystem.current) {
                case linux: {

                    debeValidarLaVersion = true;

                    RemoteVersionConfig elConsultanteDelServicio = new RemoteVersionConfig();
                    laVersionActual = elConsultanteDelServicio.getCurrentLinuxVersion();

                    IdProtectDetector elConsultanteDeVersionIDProtect = new IdProtectDetector();
                    VersionResult elResultadoVersionIDProtect = elConsultanteDeVersionIDProtect.detectIdProtect();
                    if (elResultadoVersionIDProtect.obtained) {
                        laVersionInstalada = elResultadoVersionIDProtect.version;
                    } else {
                        throw new Exception("No fue posible obtener la versión del componente de firma en Linux");
                    }
                    break;
                }
            }

            if (debeValidarLaVersion) {
                VersionComparator lasReglasVersionIDProtect = new VersionComparator();
                if (lasReglasVersionIDProtect.isLowerThan(laVersionInstalada, laVersionActual)) {
                    AppState.getInstance().componentOutdated = true;
                }
            }

        } catch (Exception ex) {
            logger.error("VerifiqueSiElComponenteEstaDesactualizado: " + ex.getMessage());
        }
    }

    private Boolean updateInterface() {
        Boolean seCambio;
        // Returns true when showTrayStatus completes and false when it throws anything, so
        // handleValidCertificates never sees the exception itself.
        try {
            view.showTrayStatus();
            seCambio = true;
        } catch (Throwable e) {
            logger.error("Ocurrió un error en conecteSiLosCertificadosEstanPresentes", e);
            seCambio = false;
        }
        return seCambio;
    }

    private void disconnectAndUpdateInterface() {

        // isLoaded is set true on this path as well, and setDisconnected runs last even when
        // disconnectByUser throws.
        AppState.getInstance().isLoaded = true;

        SignatureHubClient.getInstance().disconnect();

        try {
            view.disconnectByUser();

        } catch (Throwable e) {
            logger.error("Ocurrió un error en DesconecteElClienteYCambieLaInterfazComoDesconectado", e);
        }

        setDisconnected();
    }

    private DatosPersonales extractPersonalData(X509Certificate certificadoDeAutenticacion) {
        return CertificateParser.extractPersonalData(certificadoDeAutenticacion);
    }


    private void storeSlotInfo(Tarjeta laTarjeta) {
        AppState.getInstance().readerId = laTarjeta.getIdSlotDescription();
        AppState.getInstance().readerSlotId = laTarjeta.getIdObjectHandle();
    }

    private boolean isCardSelected(Tarjeta laTarjeta) {
        boolean seSeleccionoUnaTarjeta;

        if (laTarjeta != null) {
            seSeleccionoUnaTarjeta = true;
        } else {
            seSeleccionoUnaTarjeta = false;
        }
        return seSeleccionoUnaTarjeta;
    }


    /**
     * Example: three readers where two cards have valid certificates send a two-card list to
     * view.selectCard; one valid card is returned directly; no valid card leads to the cleanup
     * check. With no readers, noReadersFound is set so handleMenuConnect can report it, and null
     * is returned.
     */
    private Tarjeta selectCard(List<Lector> losLectores) {

        Tarjeta laTarjeta = null;
        if (hasReaders(losLectores)) {

            List<Tarjeta> lasTarjetas = getCardsFromReaders(losLectores);

            // countValidCards and filterValidCards apply the same test, so the count equals the
            // filtered list's size and get(0) below always finds the single valid card.
            int laCantidadDeTarjetasValidas = countValidCards(lasTarjetas);

            if (hasValidCards(laCantidadDeTarjetasValidas)) {

                List<Tarjeta> lasTarjetasValidas = filterValidCards(lasTarjetas);

                if (hasMultipleValidCards(laCantidadDeTarjetasValidas)) {

                    laTarjeta = view.selectCard(lasTarjetasValidas);

                } else {

                    laTarjeta = lasTarjetasValidas.get(0);
                }
            } else {
                // On the cleanup path the card's object handle is kept in cleanupSlotId for the
                // prompt, and the method returns null.
                if (needsCertificateCleanup(lasTarjetas)) {
                    Tarjeta laTarjetaABorrarCertificados = lasTarjetas.get(0); // Conectar también puede llegar a pedir la limpieza de la única tarjeta inválida
                    AppState.getInstance().cleanupSlotId = laTarjetaABorrarCertificados.getIdObjectHandle();
                    view.showDeleteCertificates();
                } else {
                    // Several invalid cards, or a single card failing either test in
                    // needsCertificateCleanup, end here.
                    setDisconnected();
                    view.showUnknownCard();
                }
            }
        } else {
            AppState.getInstance().noReadersFound = true;
            setDisconnected();
        }

        return laTarjeta;
    }

    private void setConnected() {
        AppState.getInstance().state = ConnectionState2.Conectado;
    }

    private void setDisconnected() {
        AppState.getInstance().state = ConnectionState2.Desconectado;
    }

    private boolean hasMultipleValidCards(int laCantidadDeTarjetasValidas) {
        boolean hayMasDeUna;
        if (laCantidadDeTarjetasValidas > 1) {
            hayMasDeUna = true;
        } else {
            hayMasDeUna = false;
        }
        return hayMasDeUna;
    }

    private boolean hasValidCards(int laCantidadDeTarjetasValidas) {
        return laCantidadDeTarjetasValidas > 0;
    }

    private List<Tarjeta> filterValidCards(List<Tarjeta> lasTarjetas) {
        List<Tarjeta> lasTarjetasValidas;
        lasTarjetasValidas = new ArrayList<Tarjeta>();
        for (Tarjeta laTarjeta : lasTarjetas) {
            if (laTarjeta.getTieneCertificadosValidos()) {
                lasTarjetasValidas.add(laTarjeta);
            }
        }
        return lasTarjetasValidas;
    }

    private boolean needsCertificateCleanup(List<Tarjeta> lasTarjetasNoValidas) {
        // Applies only when exactly one card is present in total; since selectCard calls it only
        // after finding no valid card, that card is invalid. It must also report true for both
        // getTieneElCertificadoDeFirmaYAutenticacion and getTieneObjetosDeMas.
        if (lasTarjetasNoValidas.size() == 1) {
            Tarjeta laTarjeta = lasTarjetasNoValidas.get(0);
            if (laTarjeta.getTieneElCertificadoDeFirmaYAutenticacion() && laTarjeta.getTieneObjetosDeMas()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private int countValidCards(List<Tarjeta> lasTarjetas) {
        int laCantDeTarjetasValidas = 0;
        for (Tarjeta laTarjeta : lasTarjetas) {
            if (laTarjeta.getTieneCertificadosValidos())
                laCantDeTarjetasValidas++;
        }
        return laCantDeTarjetasValidas;
    }

    private List<Tarjeta> getCardsFromReaders(List<Lector> losLectores) {
        List<Tarjeta> lasTarjetas;

        lasTarjetas = new ArrayList<Tarjeta>();
        for (Lector elLector : losLectores) {
            lasTarjetas.add(elLector.getTarjeta());
        }
        return lasTarjetas;
    }

    private boolean hasReaders(List<Lector> losLectores) {
        boolean hayLectores;
        if (losLectores.size() > 0) {
            hayLectores = true;
        } else {
            hayLectores = false;
        }
        return hayLectores;
    }

    private List<Lector> listReaders() throws Throwable {

        return CardReaderManager.getInstance().listReadersWithCard();

    }

    private void setConnecting() {
        AppState.getInstance().state = ConnectionState2.Conectando;
    }

    private boolean hasActiveSession() {

        boolean existeUnaSesion;

        // Returns false for Desconectado and for Conectado with a Movil signer device; true for
        // Conectando, for Conectado with any other device type, and for any other state value.
        if ((AppState.getInstance().state == ConnectionState2.Conectado) && (AppState.getInstance().signerDeviceType == SignerDeviceType.Movil)) {
            existeUnaSesion = false;
        } else {
            if (AppState.getInstance().state == ConnectionState2.Desconectado) {
                existeUnaSesion = false;
            } else {
                existeUnaSesion = true;
            }
        }

        return existeUnaSesion;
    }


    private static String toTitleCase(String laCadena) {
        // Example: NOMBRE  DE-LA CRUZ is lowercased, then the first letter at the start and after
        // each whitespace is raised, giving Nombre  De-la Cruz; a hyphen starts no new word, and
        // non-letters such as an opening parenthesis keep the flag set until the next letter.
        char[] caracteres = laCadena.toLowerCase().toCharArray();
        boolean esPrimeraLetra = true;
        for (int i = 0; i < caracteres.length; i++) {
            if (esPrimeraLetra && Character.isLetter(caracteres[i])) {
                caracteres[i] = Character.toUpperCase(caracteres[i]);
                esPrimeraLetra = false;
            } else if (Character.isWhitespace(caracteres[i])) {
                esPrimeraLetra = true;
            }
        }
        return String.valueOf(caracteres);
    }
    //endregion

}
