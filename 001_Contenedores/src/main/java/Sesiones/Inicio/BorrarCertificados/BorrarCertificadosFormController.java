/*
 * Shows an undecorated JavaFX dialog that asks for the card PIN, uses it to remove the card's
 * invalid certificates, and reacts to the outcome. The constructor that takes a SessionView keeps
 * one static instance and the view on first use, then run starts the JavaFX toolkit and schedules
 * start on the FX thread. start loads the FXML with this object as controller, so the annotated
 * fields are injected and initialize runs before the stage is built. Accept or Enter disables the
 * controls, calls InvalidCertificateRemover and switches on its error code. On success the deleted
 * certificates go into AppState, the window closes, and a card session starts with the stored
 * view.
 */
package Sesiones.Inicio.BorrarCertificados;

import Contenedores.ResultadoAlBorrarLosCertificados;

import Notificaciones.MensajesDeError;

import Sesiones.CardSessionManager;
import Sesiones.InvalidCertificateRemover;
import Sesiones.SessionView;

import app.session.AppState;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class BorrarCertificadosFormController extends Application implements Runnable {

    @FXML
    private FlowPane flowPane;
    @FXML
    private Label lbMensajeDeError;
    @FXML
    private ImageView boximageFooter;
    @FXML
    private Button btnCerrar;
    @FXML
    private Button btnAceptar;
    @FXML
    private PasswordField passwordField;
    @FXML
    private ImageView boximageLogo;
    @FXML
    private Label lbMensaje;
    @FXML
    private TextField txtMensaje;
    @FXML
    private TextField txtMensajeDeError;

    /**
     * Static so the drag handlers and CierreLaVentana reach the window built by the most recent
     * start call.
     */
    public static Stage stage;

    /**
     * Set only while laInstancia is still null, so later constructions keep the first view, and
     * that view is the one handed to CardSessionManager after a successful deletion.
     */
    private static SessionView IVista;

    public static BorrarCertificadosFormController laInstancia;

    /**
     * Pointer position inside the scene when the mouse is pressed, used by the drag handler to
     * move the undecorated window.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    public BorrarCertificadosFormController() {
        // Keeps the JavaFX runtime alive after this dialog closes, so later windows can still open
        // on the same toolkit.
        Platform.setImplicitExit(false);
    }

    public BorrarCertificadosFormController(SessionView laVista) {
        // Only the first call creates the shared instance; each call then opens a new window
        // through it.
        if (null == laInstancia) {
            IVista = laVista;
            laInstancia = new BorrarCertificadosFormController();
        }
        laInstancia.run();
    }

    @Override
    public void run() {
        // Esta linea es para poder iniciar el JFX en un minimo panel, asi evita el error de la panel nula.
        JFXPanel panelForJFX = new JFXPanel();

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // start runs on the FX thread here, as Stage creation and FXML loading
                    // require.
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        final Group root = new Group();

        Scene scene;
        // The scene is 472 by 417 pixels and white. The FXML pane and the images and separator
        // built in code share one Group, so they are placed by absolute coordinates.
        scene = new Scene(root, 472, 417, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Setting this object as controller makes load inject the @FXML fields into it and call
        // initialize, so initialize runs before the stage below exists.
        loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/BorrarCertificados.fxml"));

        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");

        final URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");

        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        // Image reads the stream while it is being constructed, so the stream can be closed right
        // after.
        imagenUrlFooter.close();
        // This view is built in code and placed over the FXML layout. At x 407 with width 33 its
        // right edge is at 440, the same as the separator's (30 + 410).
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);

        boximageFooter.setLayoutX(407);
        boximageFooter.setLayoutY(20);

        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);

        elSeparador.setMinWidth(410);
        elSeparador.setMaxWidth(410);

        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);

        InputStream imagenUrl = this.getClass().getClassLoader().getResourceAsStream("Recursos/Informacion_Azul.png");
        Image image = new Image(imagenUrl);
        imagenUrl.close();
        boximageLogo = new ImageView();
        boximageLogo.setImage(image);
        boximageLogo.setFitWidth(35);
        boximageLogo.setFitHeight(35);

        boximageLogo.setLayoutX(199);
        boximageLogo.setLayoutY(75);

        root.getChildren().add(boximageLogo);

        // The stage has no decorations, so the drag handlers below are what move it.
        stage = new Stage(StageStyle.UNDECORATED);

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
                // Subtracting the press offset keeps the grabbed point under the cursor. Pressed
                // at scene (100, 20) and dragged to screen (600, 320), the window moves to (500,
                // 300).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        stage.setScene(scene);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.titleProperty().set("Agente MIBEDEX");
        stage.setTitle("Agente MIBEDEX");
        stage.setTitle("Información");
        // The role is set so assistive technology reads these fields; their accessible text is
        // filled by CargueLosMensajes and MuestreMensajeDeError.
        txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        txtMensajeDeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        stage.show();

    }

    @FXML
    public void initialize() {

        validarElCampoPin();

        CargueLosMensajes();

        // Accept starts disabled; the listener installed above enables it once at least 4
        // characters are typed.
        btnAceptar.setDisable(true);

        passwordField.requestFocus();
    }

    @FXML
    protected void handleSubmitbuttonAceptar(ActionEvent event) {

        IntenteEliminarLosCertificadosYProcederAConectarse();

    }

    private void IntenteEliminarLosCertificadosYProcederAConectarse() {

        //////////////     Deshabilite el botón...
        passwordField.setDisable(true);
        // The controls are disabled before the removal call, which runs synchronously on the FX
        // thread, so the PIN cannot be submitted twice. Each switch branch then decides which
        // controls come back.
        btnAceptar.setDisable(true);
        btnCerrar.setDisable(true);

        ///////////////    Tome el pin....
        String elPin = passwordField.getText();

        ////////////// Obtenga el resultado del borrado......
        InvalidCertificateRemover elCoordinadorDeBorradoDeCertificados = new InvalidCertificateRemover();
        // The switch below reads the error code, the remaining attempts and the deleted
        // certificates from this result.
        ResultadoAlBorrarLosCertificados elResultado = elCoordinadorDeBorradoDeCertificados.removeInvalidCertificates(elPin);

////////////       Maneje la respuesta....
        try {
            ManejeLaRespuestaAlBorrarLosCertificados(elResultado);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void ManejeLaRespuestaAlBorrarLosCertificados(ResultadoAlBorrarLosCertificados elResultado) throws Throwable {

        // Any code other than the three listed reaches default and is handled as a successful
        // deletion.
        switch (elResultado.getCodigoDeError()) {

            case PinIncorrecto: {
                ManejeLaRespuestaPorPinIncorrecto(elResultado.getCantidadDeIntentosRestantes());
            }; break;

            case PinBloqueado: {
                // This is a terminal state: the PIN field and Accept stay disabled and only Cerrar
                // is enabled.
                ActualiceLaInterfazPorEstadoFinal("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
            }; break;

            case NoControlada: {
                // Unexpected failures let the user retry with a cleared PIN, and the error shows
                // as a separate notification instead of the inline label.
                HabiliteElPinPorIntentosRestantes();
                String elMensaje = MensajesDeError.mensajeErrorCorregirTarjeta();
                Notificaciones.Notificador.mostrarError(elMensaje);
            }; break;

            // The deleted certificates are stored in AppState and cleanupSlotId is set to -1
            // before the window closes and the session starts with the stored view.
            default:{
                ////////////// Borrados los certificados.......
                AppState.getInstance().invalidCertificates = elResultado.CertificadosBorrados();
                AppState.getInstance().cleanupSlotId = -1L;

                CierreLaVentana();

                CardSessionManager elCoordinadorDeInicio = new CardSessionManager(IVista);
                elCoordinadorDeInicio.startSession(false, true);

                };
        }

        }

    private void HabiliteElPinPorIntentosRestantes(){

        passwordField.setDisable(false);
        btnAceptar.setDisable(true);
        btnCerrar.setDisable(false);
        // Clearing the text fires the listener's empty branch, which disables Accept but leaves
        // the error label alone. A message shown just before therefore stays visible until the
        // user types.
        passwordField.setText("");
        passwordField.requestFocus();
    }

    /**
     * When the remaining-attempt count is null or -1 (the card could not tell), the message is shown without a count.
     */
    private void ManejeLaRespuestaPorPinIncorrecto(Integer laCantidadDeIntentosRestantes){

        // For example, a count of 2 shows "PIN de tarjeta incorrecto. Número de intentos
        // restantes: 2".
        if (laCantidadDeIntentosRestantes != null && laCantidadDeIntentosRestantes != -1) {
            MuestreMensajeDeErrorDespuesIrAlPin("PIN de tarjeta incorrecto. Número de intentos restantes: " + laCantidadDeIntentosRestantes);
        }
        else {
            MuestreMensajeDeErrorDespuesIrAlPin("PIN de tarjeta incorrecto.");
        }

        HabiliteElPinPorIntentosRestantes();
    }

    @FXML
    protected void handleSubmitbtnCerrar(ActionEvent event) {
        CierreLaVentana();
    }

    @FXML
    protected void handleReleasedPasswordFieldAction(KeyEvent event) {

        // Enter submits on key release only while Accept is enabled. It therefore follows the same
        // 4-to-14 character rule and cannot resubmit while a removal has the controls disabled.
        if (event.getCode().toString().equals("ENTER") && !btnAceptar.isDisable()) {
            IntenteEliminarLosCertificadosYProcederAConectarse();
        }
    }

    private void CargueLosMensajes(){

        // The same text goes to the visible label and to txtMensaje's accessible text.
        lbMensaje.setText(MensajesDeError.mensajeAutenticarse());
        txtMensaje.setAccessibleText(MensajesDeError.mensajeAutenticarse());

    }

    private void ActualiceLaInterfazPorEstadoFinal(String elMensaje){

        MuestreMensajeDeErrorDespuesIrAlBotonCerrar(elMensaje);

        btnCerrar.setText("Cerrar");
        passwordField.setDisable(true);
        btnAceptar.setDisable(true);
        btnCerrar.setDisable(false);
        // Focus ends on Cerrar because this request comes after MuestreMensajeDeError has moved
        // focus to the PIN field.
        btnCerrar.requestFocus();

    }

    private void MuestreMensajeDeErrorDespuesIrAlBotonCerrar(String elMensaje){
        MuestreMensajeDeError(elMensaje);
    }

    private void MuestreMensajeDeErrorDespuesIrAlPin(String elMensaje){
        MuestreMensajeDeError(elMensaje);
    }

    private void  MuestreMensajeDeError(String elMensaje){

        lbMensajeDeError.setText(elMensaje);
        // The label text is mirrored into an accessible field that becomes reachable by Tab; the
        // PIN listener turns that off again once the user types.
        txtMensajeDeError.setAccessibleText(lbMensajeDeError.getText());
        txtMensajeDeError.setFocusTraversable(true);
        passwordField.requestFocus();

    }

    private void CierreLaVentana(){
        stage.close();
    }

    public void validarElCampoPin() {

        passwordField.textProperty().addListener((ov, oldValue, newValue) -> {

            // Whitespace-only input counts as empty and keeps Accept disabled.
            if (passwordField.getText().trim().isEmpty()) {
                btnAceptar.setDisable(true);
            } else {

                if (passwordField.getText().length() > 14) {
                    // Anything past 14 characters is cut, and setText fires this listener again
                    // with the 14-character value. A pasted 16-digit PIN becomes its first 14
                    // digits and enables Accept.
                    String pinRecortado = passwordField.getText().substring(0, 14);
                    passwordField.setText(pinRecortado);
                }
                // From 4 to 14 characters Accept is enabled; "123" leaves it disabled.
                if (passwordField.getText().length() >= 4) {
                    btnAceptar.setDisable(false);
                } else {
                    btnAceptar.setDisable(true);
                }

                // A non-blank value clears the previous error and removes its accessible field
                // from the Tab order.
                lbMensajeDeError.setText("");
                txtMensajeDeError.setFocusTraversable(false);
            }
        });

    }

}
