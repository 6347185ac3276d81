/*
 * Shows a modal, undecorated JavaFX window that asks the card holder for the card PIN, signs a
 * hash issued by the server, counts down the allowed signing time and reports the outcome through
 * SignatureService. A public constructor stores the request data in static fields and calls run()
 * on a single shared instance. run() starts the JavaFX toolkit and calls start() on the FX thread,
 * and start() loads the FXML with this object as controller, which triggers initialize().
 * initialize() chooses between an error-only mode (request id 0) and a signing mode, where a
 * one-second Timeline drives the countdown. A successful signature, a rejection, an expiry, a
 * blocked PIN or an unrecoverable signing problem ends in a call to completeAuthentication with
 * either the signed hash or an error code. A token from a successful completion is stored before
 * the device-loading form opens.
 */
package Tray.Opciones.DesbloqueoPinMovil;

import Contenedores.ResultadoDeFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.Respuestas.SignatureRequestResponse;
import Contenedores.Respuestas.TokenResponse;

import Coordinacion.SignatureService;

import Estados.ConnectionState2;
import Codigos.ClientErrorCode;

import Valvavo.Pkcs11Impl;

import Mapeo.TokenSetter;
import Mapeo.Autenticacion.AuthResults;

import Notificaciones.FirmaDeSolicitud;
import Notificaciones.NotificadorDeFirma;

import Tray.ConsolaControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeDispositivosControlador;

import app.session.AppState;
import app.system.AppPaths;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EventObject;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Extends Application for start() and getHostServices(), and implements Runnable because run() is
 * the entry point the constructors use to show the window.
 */
public class FormularioDesbloqueoMovilAutenticacionControlador extends Application
        implements Runnable {

    /**
     * Shared instance that owns the window and the controller fields. The public constructors
     * create it lazily, and it is also the monitor for the synchronized blocks and the notify()
     * calls.
     */
    private static FormularioDesbloqueoMovilAutenticacionControlador laInstancia;

    @FXML
    private FlowPane flowPane;
    @FXML
    private ImageView boximageFooter;
    @FXML
    private TextField elTiempoRestante;
    @FXML
    private TextField lblMensajeHTML;
    @FXML
    private HTMLEditor mensaje;
    @FXML
    private Hyperlink hyperlink;
    private HostServices hostServices;
    @FXML
    private TextField lblAdvertenciaVencimiento;
    @FXML
    private TextField lblMensajeError;
    @FXML
    private TextField lblDigiteElPin;
    @FXML
    private PasswordField passwordField;
    @FXML
    private Button buttonFirmar;
    @FXML
    private Button buttonRechazar;

    /**
     * Countdown state and request data are static because the object being constructed is not
     * laInstancia. The public constructors write these values and then run the shared instance,
     * whose initialize(), timeline and handlers read them.
     */
    private static int losMinutosRestantes;
    private static int losSegundosRestantes;
    private static String elHashAFirmar;
    private static int elIdSolicitud;
    /**
     * Set when signing reports a recoverable problem; a later expiry or rejection then reports
     * ProblemasAlFirmarEnElCliente instead of its own code.
     */
    private static boolean ocurrioUnErrorAlFirmar;
    /**
     * True while ControleElTiempo is still counting; cleared on the tick that finds no time left,
     * after which the displayed time stops changing.
     */
    private static boolean aunQuedaTiempo;
    /**
     * When true at expiry, ControleElTiempo stops counting without setting tiempoExpirado, so the
     * timeline sends no expiry error.
     */
    private static boolean HayFirmaEnProceso;
    /**
     * Read by the timeline handler on each tick; once true, the handler moves the form to its
     * final state and reports an error.
     */
    private static boolean tiempoExpirado;

    private Stage stage;
    private FirmaDeSolicitud elAyudanteDeFirma;
    /**
     * Passed to FirmaDeSolicitud.firmar as the second argument, after the PIN.
     */
    private String elCodigoDeVerificacion = "";
    /**
     * Built by AgregueElEventoAlTimeline in signing mode only; stopped on a successful signature,
     * on rejection and in the final state.
     */
    Timeline timeline;
    /**
     * Last count read from the card's PIN information; the caller treats -1 as unknown.
     */
    private int intentosRestantes;

    /**
     * Pointer position inside the scene at mouse press. It is subtracted from the screen position
     * while dragging, so the undecorated window moves with the point that was grabbed.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * Keeps the JavaFX runtime alive after this window hides, so the same process can show the
     * form again.
     */
    public FormularioDesbloqueoMovilAutenticacionControlador() {
        Platform.setImplicitExit(false);
    }

    /**
     * Error-only entry point. Request id 0 makes initialize() show the error text, disable the PIN
     * field and relabel the reject button to Cerrar.
     */
    public FormularioDesbloqueoMovilAutenticacionControlador(
            boolean seInvocoDesdeLaConsola) {

        if (laInstancia == null)
            laInstancia = new FormularioDesbloqueoMovilAutenticacionControlador();

        elIdSolicitud = 0;
        laInstancia.run();
    }

    /**
     * Signing entry point: splits maxSigningTime, taken as seconds, into minutes and seconds,
     * resets all flags and shows the form. For example, 150 gives 150 % 3600 = 150, which is 2
     * minutes and 30 seconds. 3700 gives 100, which is 1 minute and 40 seconds, because % 3600
     * drops whole hours.
     */
    public FormularioDesbloqueoMovilAutenticacionControlador(
            SignatureRequestResponse laRespuestaAlSolicitar) {

        if (laInstancia == null)
            laInstancia = new FormularioDesbloqueoMovilAutenticacionControlador();

        losMinutosRestantes = (laRespuestaAlSolicitar.maxSigningTime % 3600) / 60;
        losSegundosRestantes = (laRespuestaAlSolicitar.maxSigningTime % 3600) % 60;
        elHashAFirmar = laRespuestaAlSolicitar.hashToSign;
        elIdSolicitud = laRespuestaAlSolicitar.requestId;
        aunQuedaTiempo = true;
        HayFirmaEnProceso = false;
        tiempoExpirado = false;
        ocurrioUnErrorAlFirmar = false;

        laInstancia.run();
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        Group root = new Group();
        root.setFocusTraversable(true);

        // Creating a scene object
        Scene scene = new Scene(root, 587, 402, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Must come before load(), so that load() injects the @FXML fields into this instance and
        // calls its initialize().
        loader.setController(this);

        loader.setLocation(this.getClass().getClassLoader().getResource(
                "Recursos/Opciones/DesbloqueoPinMovil/FormularioDesbloqueoMovilAutenticacionFx.fxml"));

        // The loaded root replaces any injected flowPane value; initialize() has already run by
        // the time load() returns.
        flowPane = (FlowPane) loader.load();

        flowPane.setStyle("-fx-border-color: #334261;");

        flowPane.setAccessibleText("Agente MIBEDEX Solicitud de autenticaci\u00f3n");

        // getResource returns null if the stylesheet is not on the classpath; toExternalForm()
        // then throws and start() fails.
        URL hojaDeEstilo = this.getClass().getClassLoader()
                .getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream(
                "Recursos/Logo-Firma-Digital.png");

        // The stream can be closed right after this constructor, because Image reads an
        // InputStream synchronously.
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();

        // A fresh ImageView is added directly to the root Group at absolute coordinates, near the
        // top right over the loaded FlowPane.
        boximageFooter = new ImageView();

        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);

        boximageFooter.setLayoutX(522);
        boximageFooter.setLayoutY(20);

        root.getChildren().addAll(boximageFooter);

        // A 525-pixel rule from x 30 to 555 at y 65, under the logo row.
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);

        elSeparador.setMinWidth(525);
        elSeparador.setMaxWidth(525);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);

        // Created here so that the drag handlers below can move it.
        stage = new Stage();

        root.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }

        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // Screen position minus the press offset keeps the same point of the window under
                // the pointer. For example, a press at scene (100, 10) dragged to screen (600,
                // 300) places the window at (500, 290).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }

        });

        // On Tab, the read-only text fields become focus-traversable, so keyboard users can reach
        // the time, the prompt and the message from the PIN field.
        passwordField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode().equals(KeyCode.TAB)) {
                elTiempoRestante.setFocusTraversable(true);
                lblDigiteElPin.setFocusTraversable(true);
                lblMensajeHTML.setFocusTraversable(true);
            }
        });

        stage.setScene(scene);

        stage.setTitle("Agente MIBEDEX Solicitud de autenticaci\u00f3n");

        // Replaces the title just set with a longer one that adds the holder name.
        stage.titleProperty().set(
                "Agente MIBEDEX Solicitud de autenticaci\u00f3n "
                        + AppState.getInstance().holderName
                        + ", Usted cuenta con " + 2
                        + " minutos" + " para realizar esta acci\u00f3n."
                        + " Digite el PIN de su tarjeta:");

        // initStyle and initModality must be called before the stage is first shown, so they come
        // before show().
        stage.initStyle(StageStyle.UNDECORATED);

        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);

        // The accessible texts set on these fields elsewhere, such as the countdown and the
        // messages, are what assistive technology reads for them.
        lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblDigiteElPin.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        passwordField.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        lblDigiteElPin.setAccessibleText("Digite el PIN de su tarjeta:");

        stage.show();
    }

    /**
     * Called by FXMLLoader during load(). Request id 0 selects error mode. Otherwise it wires the
     * PIN validator, creates the signer, shows the holder name and starts the countdown. The sign
     * button starts disabled in both modes; only the PIN listener can enable it.
     */
    public void initialize() {

        if (elIdSolicitud == 0) {
            AgregueElTextoDeError();
            passwordField.setDisable(true);
            buttonRechazar.setText("Cerrar");
        } else {
            validarElCampoPin();
            // The signer is bound to the hash stored by the signing constructor.
            elAyudanteDeFirma = new FirmaDeSolicitud(elHashAFirmar);
            hyperlink.setVisible(false);
            AgregueElTexto();
            AgregueElEventoAlTimeline();
            timeline.play();
        }

        buttonFirmar.setDisable(true);

    }

    /**
     * Builds a non-editable HTML body showing the holder name in bold, hides both HTMLEditor
     * toolbars so only the text shows, and copies the name into lblMensajeHTML's accessible text.
     */
    private void AgregueElTexto() {

        String elTextoDeInformacion = "<html>"
                + "<head></head>"
                + "<body style=\"font-family:" + "Arial"
                + ";font-size:" + 15.2 + "pt"
                + ";border-color: transparent;color: #274063;margin: 0px;text-align:center;\" contentEditable=\"false\">"
                + "<br><b>"
                + AppState.getInstance().holderName
                + "</b></body></html>";

        // setManaged(false) takes the toolbar out of layout so it uses no space; setVisible(false)
        // alone would leave a blank gap.
        mensaje.lookup(".top-toolbar").setManaged(false);
        mensaje.lookup(".top-toolbar").setVisible(false);

        mensaje.lookup(".bottom-toolbar").setManaged(false);
        mensaje.lookup(".bottom-toolbar").setVisible(false);

        // Disabling makes the editor read-only to the user, while setHtmlText below still replaces
        // its content.
        mensaje.setDisable(true);

        mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));

        mensaje.setHtmlText(elTextoDeInformacion);
        lblMensajeHTML.setAccessibleText(AppState.getInstance().holderName);
    }

    /**
     * Queues its work with runLater, so when it is called from initialize() inside start(), it
     * runs after start() has shown the stage. It shows the red error text, reveals the help
     * hyperlink and moves focus to the message field.
     */
    private void AgregueElTextoDeError() {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {

                    String elTextoDeError = "<html>"
                            + "<head></head>"
                            + "<body style=\"font-family:" + "Arial"
                            + ";font-size:" + 14.2 + "pt"
                            + ";border-color: transparent;color: #ED1C24;margin: 0px;text-align:center;\" contentEditable=\"false\">"
                            + "No es posible desbloquear el PIN del dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace:"

                            + "</body></html>";

                    mensaje.lookup(".top-toolbar").setManaged(false);
                    mensaje.lookup(".top-toolbar").setVisible(false);

                    mensaje.lookup(".bottom-toolbar").setManaged(false);
                    mensaje.lookup(".bottom-toolbar").setVisible(false);

                    mensaje.setDisable(true);

                    mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));

                    mensaje.setHtmlText(elTextoDeError);

                    hyperlink.setVisible(true);

                    lblMensajeHTML.setAccessibleText("No es posible desbloquear el PIN del dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace: http://www.centro-ayuda.example/");
                    lblMensajeHTML.requestFocus();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the signed hash or the error code through a new SignatureService on each call and
     * returns the token response; only the success path in validarElEventoDelPin reads the result.
     */
    private TokenResponse CompleteLaAutenticacion(
            ResultadoFirmaSolicitud losDatos) {

        SignatureService elCoordinador = new SignatureService();

        return elCoordinador.completeAuthentication(losDatos);
    }

    /**
     * Creates an indefinitely repeating one-second timeline but does not start it; initialize()
     * plays it. Each tick refreshes the countdown text. Once ControleElTiempo has flagged expiry,
     * the tick finalizes the form and reports an expiry error, or a signing-problem error if one
     * occurred earlier.
     */
    private void AgregueElEventoAlTimeline() {

        timeline = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                elTiempoRestante.setText(ControleElTiempo());

                // Checked after ControleElTiempo on the same tick, so the error is sent on the
                // tick that finds no time left.
                if (tiempoExpirado) {

                    CambieAEstadoFinal();
                    lblMensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");
                    lblMensajeError.requestFocus();

                    AuthResults elMapeador = new AuthResults();

                    ResultadoFirmaSolicitud losDatos;

                    if (ocurrioUnErrorAlFirmar) {
                        int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente
                                .getValue();

                        losDatos = elMapeador.authError(elCodigoDeError,
                                elIdSolicitud);

                    } else {

                        int elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente
                                .getValue();

                        losDatos = elMapeador.authError(elCodigoDeError,
                                elIdSolicitud);
                    }

                    CompleteLaAutenticacion(losDatos);
                }
            }

        }));

        timeline.setCycleCount(Animation.INDEFINITE);
    }

    /**
     * Enables the sign button only for a PIN of 4 to 14 characters. Whitespace-only text counts as
     * empty. Otherwise length is measured on the untrimmed text, so "12 " (3 characters) keeps the
     * button disabled.
     */
    public void validarElCampoPin() {

        passwordField
                .textProperty()
                .addListener(
                        (ov, oldValue, newValue) -> {
                            if (passwordField.getText()
                                    .trim()
                                    .isEmpty()) {
                                buttonFirmar.setDisable(true);
                            } else {

                                if (passwordField.getText()
                                        .length() > 14) {
                                    // Setting the shortened text fires this listener again with 14
                                    // characters, which then enables the button. For example, 16
                                    // typed digits become the first 14.
                                    String pinRecortado = passwordField
                                            .getText()
                                            .substring(
                                                    0,
                                                    14);

                                    passwordField
                                            .setText(pinRecortado);
                                }

                                if (passwordField.getText()
                                        .length() >= 4) {
                                    buttonFirmar.setDisable(false);

                                } else {
                                    buttonFirmar.setDisable(true);
                                }

                                // Any valid edit clears the previous error message and takes it
                                // out of the focus order.
                                lblMensajeError.setText("");
                                lblMensajeError.setFocusTraversable(false);
                            }
                        });
    }

    /**
     * Signs the stored hash with the typed PIN and acts on the outcome. On success it reports the
     * signature and, if the server also succeeds, stores the token and opens the device-loading
     * form. An incorrect PIN leaves the form open for another try. A blocked PIN or a
     * non-recoverable signing failure ends the form and reports an error code. A recoverable
     * signing problem re-enables input and shows a notification.
     */
    public void validarElEventoDelPin(EventObject event) {

        ResultadoDeFirma elResultado = elAyudanteDeFirma.firmar(
                passwordField.getText()
                        .toCharArray(),
                elCodigoDeVerificacion);

        if (elAyudanteDeFirma.esSinErrores(elResultado)) {

            // Holding the shared instance's monitor keeps this sequence exclusive with the reject
            // handler and the other synchronized blocks.
            synchronized (laInstancia) {

                // Stopped first so that no later tick reports an expiry for a request that has
                // just been signed.
                timeline.stop();

                AuthResults elMapeador = new AuthResults();

                ResultadoFirmaSolicitud losDatos = elMapeador.authSuccess(
                        elResultado.HashFirmadoDocumento, elIdSolicitud);

                TokenResponse elResultadoAlCompletar = CompleteLaAutenticacion(losDatos);

                if (elResultadoAlCompletar.success) {

                    TokenSetter elMapeadorToken = new TokenSetter();

                    // The token and its expiry are stored as pending before the window hides and
                    // the next form opens.
                    elMapeadorToken.setPendingToken(
                            elResultadoAlCompletar.token,
                            elResultadoAlCompletar.tokenExpirationDate);

                    ((Node) event.getSource()).getScene().getWindow().hide();

                    new FormularioDesbloqueoMovilCargaDeDispositivosControlador(
                            true);

                } else {

                    // A failed server completion shows the error text and locks the form; Rechazar
                    // becomes Cerrar, so closing afterwards sends nothing more.
                    AgregueElTextoDeError();
                    CambieAEstadoFinal();
                }
            }

        } else {

            if (elAyudanteDeFirma.esPinIncorrecto(elResultado)) {

                // When no time is left, the card query is skipped and only the generic message is
                // shown.
                if (QuedaTiempo()) {

                    int intentos = obtenerLosIntentosDePinRestantes();

                    // -1 from the card query means the count is not available, so the message
                    // leaves it out.
                    if (intentos != -1) {

                        lblMensajeError.setText("PIN de tarjeta incorrecto. Número de intentos restantes: "
                                + intentos + ".");
                        lblMensajeError.setFocusTraversable(true);
                        lblMensajeError.requestFocus();

                    } else {

                        lblMensajeError.setText("PIN de tarjeta incorrecto.");
                        lblMensajeError.setFocusTraversable(true);
                        lblMensajeError.requestFocus();
                    }

                } else {

                    lblMensajeError.setText("PIN de tarjeta incorrecto.");
                    lblMensajeError.setFocusTraversable(true);
                    lblMensajeError.requestFocus();
                }

            } else {

                if (elAyudanteDeFirma.esPinBloqueado(elResultado)) {

                    // The form is finalized here only while time remains, but the blocked-PIN code
                    // below is reported either way.
                    if (QuedaTiempo()) {

                        CambieAEstadoFinal();
                    }

                    lblMensajeError
                            .setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
                    lblMensajeError.setFocusTraversable(true);
                    lblMensajeError.requestFocus();

                    int elCodigoDeError = ClientErrorCode.PinBloqueadoEnElCliente
                            .getValue();
                    AuthResults elMapeador = new AuthResults();
                    ResultadoFirmaSolicitud losDatos = elMapeador.authError(
                            elCodigoDeError, elIdSolicitud);
                    CompleteLaAutenticacion(losDatos);

                } else {
                    if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado)) {

                        ocurrioUnErrorAlFirmar = true;

                        // Input is re-enabled so the user can retry the same request while the
                        // countdown keeps running.
                        passwordField.setDisable(false);
                        buttonFirmar.setDisable(false);

                        synchronized (laInstancia) {

                            NotificadorDeFirma.getInstancia()
                                    .mostrarErrorFirma();
                        }

                    } else {

                        // Any other signing outcome is final: it locks the form, reports
                        // ProblemasAlFirmarEnElCliente and hides the window.
                        CambieAEstadoFinal();

                        lblMensajeError.setText("Ocurrió un problema al firmar.");
                        lblMensajeError.setFocusTraversable(true);
                        lblMensajeError.requestFocus();

                        int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente
                                .getValue();
                        AuthResults elMapeador = new AuthResults();
                        ResultadoFirmaSolicitud losDatos = elMapeador.authError(
                                elCodigoDeError, elIdSolicitud);
                        CompleteLaAutenticacion(losDatos);

                        synchronized (laInstancia) {

                            // Wakes one thread, if any is waiting on the shared instance's
                            // monitor. notify() needs that monitor held, which the enclosing
                            // synchronized block provides; without it,
                            // IllegalMonitorStateException is thrown.
                            laInstancia.notify();

                            ((Node) event.getSource()).getScene().getWindow()
                                    .hide();

                            NotificadorDeFirma.getInstancia().mostrarErrorFirma();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a new PKCS#11 helper and asks the card in the reader slot held by AppState how many
     * user-PIN attempts remain; the result is also stored in intentosRestantes.
     */
    public int obtenerLosIntentosDePinRestantes() {

        Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
        // The slot number is the AppState readerSlotId field, narrowed to int.
        int slot = (int) AppState.getInstance().readerSlotId;
        intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);
        return intentosRestantes;
    }

    /**
     * Advances the countdown by one second and returns the new MM:SS text. From 2:00, the first
     * tick finds 0 seconds with minutes left, so minutes become 1 and seconds 60, then seconds
     * drop to 59, giving 01:59; 60 is never shown. From 00:01, the next tick shows 00:00. Only the
     * tick after that finds no time left, sets tiempoExpirado (unless a signature is in process)
     * and clears aunQuedaTiempo.
     */
    private String ControleElTiempo() {

        if (aunQuedaTiempo) {

            if (HayCambioDeMinuto()) {
                losMinutosRestantes--;
                losSegundosRestantes = 60;
            }

            if (QuedaTiempo() == false) {
                if (HayFirmaEnProceso == false)
                    tiempoExpirado = true;
                aunQuedaTiempo = false;
            } else
                losSegundosRestantes--;

            return MuestreElTiempoActual();

        } else {
            // After time has run out the values are frozen and only redrawn.
            return MuestreElTiempoActual();
        }
    }

    /**
     * Pads both parts to two digits, updates the field's accessible text and returns, for example,
     * 01:05 for 1 minute 5 seconds.
     */
    private String MuestreElTiempoActual() {

        String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
        String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);

        GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);

        return losMinutosAMostrar + ":" + losSegundosAMostrar;
    }

    /**
     * Parses the padded strings back to numbers to choose a spoken phrase. 1 and 05 give "Tiempo
     * restante: un minuto y 05 segundos", 0 and 30 give "Tiempo restante: 30 segundos", 0 and 1
     * give "Tiempo restante: un segundo", and 0 and 0 give "El tiempo ha finalizado".
     */
    private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar,
                                                String losSegundosAMostrar) {

        String elTextoDeAccesibilidad = "";
        int losMinutosAMostrarNumerico = 0;
        int losSegundosAMostrarNumerico = 0;

        losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
        losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);

        if (losMinutosAMostrarNumerico >= 1) {
            elTextoDeAccesibilidad = "Tiempo restante: "
                    + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos")
                    + " y " + losSegundosAMostrar + " segundos";

        } else if (losMinutosAMostrarNumerico < 1
                && losSegundosAMostrarNumerico > 1) {
            elTextoDeAccesibilidad = "Tiempo restante: "
                    + losSegundosAMostrar + " segundos";

        } else if (losMinutosAMostrarNumerico < 1
                && losSegundosAMostrarNumerico == 1) {
            elTextoDeAccesibilidad = "Tiempo restante: un segundo";

        } else
            if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico < 1)
                elTextoDeAccesibilidad = "El tiempo ha finalizado";

        elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);
    }

    /**
     * Pads values below 10 with one leading zero: 7 becomes 07, and 12 stays 12.
     */
    private String CalculeElTiempoAMostrar(int elTiempo) {

        String elTiempoAMostrar;

        if (elTiempo > 9)
            elTiempoAMostrar = String.valueOf(elTiempo);
        else
            elTiempoAMostrar = "0" + String.valueOf(elTiempo);

        return elTiempoAMostrar;
    }

    /**
     * A minute boundary is when seconds reach 0 while whole minutes remain. At 0:00 this is false,
     * so this step cannot take minutes below 0.
     */
    private boolean HayCambioDeMinuto() {

        boolean hayCambio;

        if (losSegundosRestantes == 0 && losMinutosRestantes > 0)
            hayCambio = true;
        else
            hayCambio = false;

        return hayCambio;
    }

    /**
     * Time remains while either part is positive, so 1:00 and 0:01 both count as remaining.
     */
    private boolean QuedaTiempo() {

        boolean aunHayTiempo;

        if (losMinutosRestantes <= 0 && losSegundosRestantes <= 0)
            aunHayTiempo = false;
        else
            aunHayTiempo = true;

        return aunHayTiempo;
    }

    /**
     * Queues the end state on the FX thread: stops the countdown, disables PIN entry and signing,
     * and relabels the reject button to Cerrar. That label switches handleSubmitButtonRechazar to
     * its close-only branch.
     */
    private void CambieAEstadoFinal() {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {

                    timeline.stop();

                    passwordField.setDisable(true);

                    buttonFirmar.setDisable(true);

                    buttonRechazar.setText("Cerrar");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the services that handleSubmitButtonUrl uses to open the help page.
     */
    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }

    /**
     * Opens the help page in the system browser. When the OS name, lowercased, contains "os x", it
     * uses AWT Desktop; elsewhere it uses this Application's HostServices. Any exception is
     * printed and not rethrown.
     */
    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {

        try {

            String sistemaOperativo = AppPaths.getOsName();

            if (sistemaOperativo.toLowerCase()
                    .contains(
                            "os x"))
                java.awt.Desktop.getDesktop()
                        .browse(
                                new URL(
                                        "https://www.centro-ayuda.example/").toURI());
            else {

                // The hyperlink field is reassigned to a new Hyperlink that is not in the scene
                // and only holds the address text.
                hyperlink = new Hyperlink();
                hyperlink.setText("https://www.centro-ayuda.example/");
                setHostServices(getHostServices());
                hostServices.showDocument(hyperlink.getText());
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Enter, on key release, submits just like the sign button, but only while the button is
     * enabled, so the 4-to-14-character rule applies to Enter too.
     */
    @FXML
    protected void handleReleasedPasswordFieldAction(KeyEvent event) {

        if (event.getCode()
                .toString()
                .equals(
                        "ENTER") && !buttonFirmar.isDisabled()) {

            validarElEventoDelPin(event);
        }
    }

    /**
     * Exceptions from signing are printed and not rethrown.
     */
    @FXML
    protected void handleSubmitButtonFirmar(ActionEvent event) {

        try {

            validarElEventoDelPin(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the label Rechazar (trimmed, case-insensitive) the request is still open. The button is
     * disabled against repeat clicks, the countdown stops, and a rejection code, or the
     * signing-problem code if signing failed earlier, is sent before the window hides. With any
     * other label, such as Cerrar, the window only hides. Both paths then close notifications and,
     * when the state is Conectado, re-enable the console's mobile-unlock option.
     */
    @FXML
    protected void handleSubmitButtonRechazar(ActionEvent event) {

        try {

            synchronized (laInstancia) {

                if (buttonRechazar.getText()
                        .trim()
                        .equalsIgnoreCase(
                                "Rechazar")) {

                    buttonRechazar.setDisable(true);

                    timeline.stop();

                    AuthResults elMapeador = new AuthResults();

                    ResultadoFirmaSolicitud losDatos;

                    if (ocurrioUnErrorAlFirmar) {
                        int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente
                                .getValue();

                        losDatos = elMapeador.authError(elCodigoDeError,
                                elIdSolicitud);

                    } else {
                        int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente
                                .getValue();

                        losDatos = elMapeador.authError(elCodigoDeError,
                                elIdSolicitud);
                    }

                    CompleteLaAutenticacion(losDatos);

                    laInstancia.notify();

                    ((Node) event.getSource()).getScene().getWindow()
                            .hide();
                } else {

                    laInstancia.notify();

                    ((Node) event.getSource()).getScene().getWindow()
                            .hide();
                }

                NotificadorDeFirma.getInstancia()
                        .cerrarNotificaciones();

                if (AppState.getInstance().state == ConnectionState2.Conectado)
                    ConsolaControlador.Instancia()
                            .HabiliteLaOpcionDesbloqueoMovil();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructing a JFXPanel starts the JavaFX toolkit if it is not already running, so
     * Platform.runLater works from a non-JavaFX thread. start() is then queued on the FX thread
     * with a new Stage, which start() does not use.
     */
    @Override
    public void run() {

        @SuppressWarnings("unused")
        final JFXPanel fxPanel = new JFXPanel();

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {

                    laInstancia.start(
                            new Stage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
