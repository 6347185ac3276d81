package Notificaciones;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;

import Valvavo.Pkcs11Impl;

import app.session.AppState;
import app.signing.service.SigningService;
import app.system.AppPaths;
import app.system.CountdownTimer;
import Estados.SigningOutcome;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.EventObject;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Rectangle2D;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Clase que se encarga de coordinar la firma, con el ingreso del pin para habilitar el certificado a firmar
 * Implementa runnable para correr desde un hilo padre
 */
public class ConfirmacionDeFirmaControlador extends Application implements Runnable
{
    /**
     * Shared instance, created lazily by the request constructor, that every dialog synchronizes
     * on and calls notify() on when it finishes; it is also the object whose run() schedules each
     * dialog, while the dialogs themselves are separate instances.
     */
    public static ConfirmacionDeFirmaControlador laInstancia;

    //<editor-fold defaultstate="collapsed" desc="'Atributos de componentes FXML'">

    //Aca hago referencias a los componentes publicos de mi interface grafica
    //la instruccion @FXML es para que se enlace la etiqueta con el id del componente desde el xml.
    //<editor-fold defaultstate="collapsed" desc="'Imagenes'">
    @FXML
    private ImageView boximageBanner;

    /**
     * Replaced in start() by a new ImageView holding the entity logo, placed at (263, 200) and
     * kept hidden until MostrarControlesAutenticacion().
     */
    @FXML
    private ImageView boximageLogo;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="'Formulario'">
    @FXML
    private TitledPane titlePane;

    /**
     * Overwritten in start() with the root node returned by the FXML loader, then added to the
     * Group root under the banner.
     */
    @FXML
    private FlowPane flowPane;

    @FXML
    private Button buttonFirmar;

    @FXML
    private Button buttonRechazar;

    /**
     * Shows laInstruccion; initialize() hides its toolbars and disables the editor, so it acts as
     * a read-only HTML label.
     */
    @FXML
    HTMLEditor instrucciones;

    /**
     * Shows the warning chosen in initialize() from the risk engine result; hidden together with
     * btnContinuar once the user continues.
     */
    @FXML
    HTMLEditor advertencia;

    /**
     * Starts with the text ATENCIÓN and is replaced by the certificate expiry text, or emptied, in
     * MostrarAdvertenciaSiDebeInformarVencimiento().
     */
    @FXML
    TextArea lblAdvertenciaVencimiento;

    @FXML
    TextArea textarea;

    @FXML
    private PasswordField passwordField;

    /**
     * Single place for timeout, PIN and signing error messages; it is made focus-traversable and
     * focused each time a message is set, and cleared when the PIN text changes or a code is
     * chosen.
     */
    @FXML
    TextArea mensajeError;

    @FXML
    Label lblTextoTiempo;

    /**
     * Receives the mm:ss string from Inicie() on every tick; its accessible text is rebuilt on
     * each tick by GenereLaAccesibilidadDelTiempo().
     */
    @FXML
    TextField elTiempoRestante;

    /**
     * The three code buttons show laSolicitud.Codigo1 to Codigo3; clicking one stores its text in
     * elCodigoDeVerificacion and unlocks the PIN field.
     */
    @FXML
    private Button btnCodigo1;

    @FXML
    private Button btnCodigo2;

    @FXML
    private Button btnCodigo3;

    /**
     * Moves from the warning step to the authentication step through handleSubmitConfirmar;
     * disabled on timeout.
     */
    @FXML
    private Button btnContinuar;

    @FXML
    TextField lblDigiteElPin;

    @FXML
    TextField lblSeleccioneElCodigo;

    @FXML
    TextField lblResumen;

    /**
     * Carries the plain-text accessible version of the warning HTML; pressing Tab in it makes
     * elTiempoRestante focus-traversable.
     */
    @FXML
    private TextField txtAdvertenciaHTML;

    @FXML
    private TextField txtInstruccionesHTML;

    //</editor-fold>

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="'Variables internas'">
    //Esta variable va a capturar el tiempo en el Timeline
    Timeline timeline;

    /**
     * HTML for the instrucciones editor, built per operating system in initialize(); stays empty
     * if none of the three OS checks match.
     */
    private String laInstruccion = "";
    /**
     * HTML for the advertencia editor; stays empty when the risk engine reports both a known
     * business and a secure device, which is also the case where start() skips the warning step.
     */
    private String laInstruccionDeLaAdvertencia = "";
    private String laInstruccionDeLaAdvertenciaDeVencimiento = "";
    /**
     * Countdown state derived from laSolicitud.TimeoutEnSegundos in initialize() and changed once
     * per Timeline tick by ControleElTiempo().
     */
    public int losMinutosRestantes;
    public int losSegundosRestantes;
    /**
     * Set to 4 in initialize() and passed to CountdownTimer.setWarningSeconds.
     */
    private int losSegundosRestantesDeLaAdvertencia;
    //</editor-fold>

    /**
     * Objeto de la solicitud de firma que llega desde el hub de integracion
     */
    public static Solicitud laSolicitud;
    /**
     * Static notifier shared by all dialogs; used to show a signing error and to close
     * notifications when the window is dismissed.
     */
    public static NotificadorDeFirma elSolicitanteDeFirma;
    /**
     * Static logo bytes, decoded in start() into the entity logo image; each request constructor
     * call replaces them.
     */
    private static byte[] elLogoDeLaEntidad;
    /**
     * Created in initialize() for the current request and used by validarElEventoDelPin() to sign
     * with the PIN and the chosen code and to classify the result.
     */
    private FirmaDeSolicitud elAyudanteDeFirma;
    /**
     * ControleElTiempo() flags expiry only while this is false.
     */
    private boolean HayFirmaEnProceso = false;
    // The request this dialog was built for, since laSolicitud is static and a later request replaces it.
    private Solicitud laSolicitudDelDialogo = laSolicitud;
    /**
     * Static SigningService, recreated by each request constructor call, that builds the result
     * objects and sends them to the hub.
     */
    private static SigningService elCoordinadorDeFirma;
    /**
     * Set by ControleElTiempoExpirado() when the countdown runs out; the Timeline handler checks
     * it on every tick to lock the form and report the timeout.
     */
    private boolean tiempoExpirado = false;
    /**
     * Stays true until the countdown runs out; after that ControleElTiempo() stops decrementing
     * and only redraws the current value.
     */
    private boolean aunQuedaTiempo = true;
    /**
     * Last attempt count read from the token by obtenerLosIntentosDePinRestantes().
     */
    private int intentosRestantes;
    /**
     * Mouse position inside the scene recorded on press; subtracted from the screen position on
     * drag so the undecorated window moves with the pointer.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * Static scene of the most recently started dialog, 710 by 665 pixels with a white fill.
     */
    public static Scene scene;
    /**
     * Set when signing ends in a signing problem; afterwards Rechazar reports ProblemasAlFirmar
     * instead of a subscriber rejection, and expiry sends a problem result instead of a timeout
     * response.
     */
    private boolean ocurrioUnErrorAlFirmar;
    /**
     * Text of the chosen code button; empty until a code is clicked, and passed along with every
     * result this dialog builds or sends.
     */
    private String elCodigoDeVerificacion = "";
    private boolean aunHayTiempo = true;
    /**
     * Window actually shown for this dialog; created in start() and moved by the root drag
     * handlers.
     */
    private Stage stage;

    /**
     * Este constructor se usa desde el motor de negocio para cargar la clase JavaFX
     *
     * @param laSolicitud Objeto de la Solicitud de firma
     * @param elLogoDeLaEntidad byte[] con el logo de la entidad
     * @param elSolicitanteDeFirma Objeto que notifica al solicitante de la firma
     */
    public ConfirmacionDeFirmaControlador(Solicitud laSolicitud, byte[] elLogoDeLaEntidad, NotificadorDeFirma elSolicitanteDeFirma)
    {
        // Writes the static fields through this, so every later dialog, including the one run()
        // creates, reads this request, logo and notifier; a later call replaces them for any
        // dialog not yet built.
        this.laSolicitud = laSolicitud;
        this.elSolicitanteDeFirma = elSolicitanteDeFirma;
        this.elLogoDeLaEntidad = elLogoDeLaEntidad;
        // A new SigningService replaces the shared one on every request.
        elCoordinadorDeFirma = new SigningService();
        // The no-argument constructor starts nothing, so the shared instance only serves as lock
        // and launcher; run() is called on it for every request, giving each request its own
        // window.
        if (laInstancia == null)
            laInstancia = new ConfirmacionDeFirmaControlador();
        laInstancia.run();
    }

    /**
     * Este constructor se usa desde el resto de la solucion
     */
    public ConfirmacionDeFirmaControlador()
    {
        // Runs for the shared instance and for each dialog created in run(), so the setting is
        // reapplied every time.
        Platform.setImplicitExit(false); //Esto es para que al cerrar la ventana - x - no se mate el proceso.
    }

    @Override
    public void run()
    {
        // Creating a JFXPanel starts the JavaFX runtime if it is not yet running, which
        // Platform.runLater needs when this is called from non-JavaFX code; the panel itself is
        // never shown.
        final JFXPanel fxPanel = new JFXPanel();
        // The window must be built on the JavaFX application thread, so construction is queued
        // there and run() returns at once.
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //Como operamos la UI desde la interface de nogocio
                    //entonces reiniciamos el metodo start
                    new ConfirmacionDeFirmaControlador().start(new Stage());
                }
                catch (Exception e)
                {
                    // A failure while building the window is only printed; no result is sent to
                    // the hub from here.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Construye y muestra la ventana de confirmacion de la firma.
     * @param primaryStage ó un primaryStage que es el punto fundamental de entrada para toda aplicacion JavaFX
     * @throws Exception
     */
    public void start(Stage primaryStage) throws Exception
    {
        //<editor-fold defaultstate="collapsed" desc="'Cargue la imagen del banner'">
        Group root = new Group();
        // Fixed 710 by 665 layout: the FXML content, a 710 by 97 banner at the top, a separator at
        // y 112 and the logo are placed on a plain Group with absolute coordinates.
        scene = new Scene(root, 710, 665, Color.WHITE);
        //Cargue del archivo FXML
        FXMLLoader loader = new FXMLLoader();
        // Using this instance as controller makes the loader fill the @FXML fields and call
        // initialize() during load(), so the form is populated and the Timeline is running before
        // the window is shown below.
        loader.setController(this);
        // Resources are resolved from the classpath root; a missing FXML or stylesheet makes
        // load() or toExternalForm() throw, and run() only prints the exception.
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/ConfirmacionDeFirmaFx.fxml"));
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #FFFFFF;");
        //Hoja de estilo.
        URL laHojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(laHojaDeEstilo.toExternalForm());
        //Anado el flowPane a mi root.
        root.getChildren().add(flowPane);
        //Cargue del banner
        InputStream elBanner = this.getClass().getClassLoader().getResourceAsStream("Recursos/Banners/Banner(710x97).png");
        Image imageFooter = new Image(elBanner);
        // The Image reads the stream fully in its constructor, so closing it right afterwards is
        // enough.
        elBanner.close();
        boximageBanner = new ImageView();
        boximageBanner.setImage(imageFooter);
        boximageBanner.setFitWidth(710);
        boximageBanner.setFitHeight(97);
        boximageBanner.setLayoutX(0);
        boximageBanner.setLayoutY(0);
        root.getChildren().addAll(boximageBanner);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="'Cargue del separador'">
        //Cargue del Separador
        Separator elSeparador = null;
        elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(670);
        elSeparador.setMaxWidth(670);
        elSeparador.setLayoutX(20);
        elSeparador.setLayoutY(112);
        root.getChildren().add(elSeparador);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="'Cargue del Logo desde Entidad'">
        stage = new Stage();

        //Logo de la Entidad...
        boximageLogo = new ImageView();
        // Decodes the static logo bytes; a null array throws here and ends start() before the
        // window is shown.
        boximageLogo.setImage(new Image(new ByteArrayInputStream(elLogoDeLaEntidad)));
        boximageLogo.setFitWidth(184);
        boximageLogo.setFitHeight(84);
        boximageLogo.setLayoutX(263);
        boximageLogo.setLayoutY(200);
        // Hidden during the warning step; MostrarControlesAutenticacion() makes it visible.
        boximageLogo.setVisible(false);
        root.getChildren().add(boximageLogo);
        //</editor-fold>

        root.setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Example: pressing at scene point (100, 20) and dragging to screen point (600,
                // 400) moves the stage to (500, 380), keeping the grab point under the pointer.
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        // Tab from the warning text makes the countdown field reachable by keyboard before the
        // authentication step enables the rest of the traversal.
        txtAdvertenciaHTML.addEventFilter(KeyEvent.KEY_PRESSED, (event) ->
        {
            if (event.getCode().equals(KeyCode.TAB))
            {
                elTiempoRestante.setFocusTraversable(true);
            }
        });

        //<editor-fold defaultstate="collapsed" desc="'Carge la escena y controles varios'">
        stage.setScene(scene);
        // The Timeline was created by initialize() during load(), so timeline is set here; hiding
        // the window from any handler therefore also stops the countdown.
        stage.setOnHidden(e -> timeline.stop()); //Una ventana cerrada (firmada en el móvil, desconexión) no envía el tiempo vencido
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setResizable(false);
        stage.setAlwaysOnTop(true);

        // Places the window in the bottom-right corner of the primary screen's usable area; for
        // visual bounds ending at (1920, 1040) the stage goes to (1210, 375).
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        stage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
        stage.setY(primaryScreenBounds.getMaxY() - scene.getHeight());

        stage.toFront();
        stage.setTitle("Agente MIBEDEX");
        // Replaces the title set on the previous line.
        stage.titleProperty().set("Agente MIBEDEX, Usted cuenta con 2 minutos para realizar esta acción.");

        // Giving these read-only controls the TEXT_FIELD role lets accessibility tools read their
        // accessible text.
        lblAdvertenciaVencimiento.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        txtAdvertenciaHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        txtInstruccionesHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        textarea.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        mensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);


        //Muestro la ventana
        stage.show();

        //</editor-fold>


        if (laSolicitud.UtilizaMotorDeRiesgos && laSolicitud.ResultadoValidacionMotor.NegocioConocido & laSolicitud.ResultadoValidacionMotor.DispositivoSeguro)
        {
            //Negocio conocido y dispositivo seguro: se omite la advertencia.
            OcultarControlesDeLaAdvertencia();
            // With the risk engine in use and both checks passed, initialize() left the warning
            // empty, so the window opens directly on the code and PIN step by running the same
            // sequence as handleSubmitConfirmar.
            MostrarControlesAutenticacion();
            MostrarAdvertenciaSiDebeInformarVencimiento();
            HabilitarAccesibilidadAlContinuar();
        }
    }

    /**
     * Installs a listener, once from initialize(), that keeps Firmar enabled only for 4 to 14
     * characters and clears any error message whenever the text is not blank.
     */
    public void validarElCampoPin()
    {
        passwordField.textProperty().addListener(
                (ov, oldValue, newValue) ->
                {
                    // A blank or whitespace-only PIN disables Firmar and leaves the error message
                    // as it is.
                    if (passwordField.getText().trim().isEmpty())
                    {
                        buttonFirmar.setDisable(true);
                    }
                    else
                    {
                        if (passwordField.getText().length() > 14)
                        {
                            // Cutting to 14 characters calls setText inside the listener, which
                            // fires it again with the 14-character text, and that second pass
                            // enables Firmar. Example: pasting 16 digits keeps the first 14.
                            String pinRecortado = passwordField.getText().substring(0, 14);
                            passwordField.setText(pinRecortado);
                        }
                        // Example: 3 characters keep Firmar disabled, 4 enable it.
                        if (passwordField.getText().length() >= 4)
                        {
                            buttonFirmar.setDisable(false);
                        }
                        else
                        {
                            buttonFirmar.setDisable(true);
                        }
                        mensajeError.setText("");
                        mensajeError.setFocusTraversable(false);
                    }
                });
    }

    public void initialize()
    {
        String elSistemaOperativo = DetermineElSistemaOperativo();
        if (elSistemaOperativo.toLowerCase().contains("linux"))
        {
            // On Linux the timer label moves 12 pixels left of 530.
            lblTextoTiempo.setLayoutX(530 - 12);
        }
        btnCodigo1.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo2.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo3.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");

        //La razon social y la identidad de marca se recortan a 95 caracteres
        String laRazonSocialAMostrar = "";
        // Names longer than 95 characters after trimming are cut to 95 and given an ellipsis, so a
        // 120-character name shows as 98 characters; a null RazonSocial or IdentidadDeMarca throws
        // here.
        if (laSolicitud.RazonSocial.trim().length() > 95)
        {
            laRazonSocialAMostrar = laSolicitud.RazonSocial.trim().substring(0, 95) + "...";
        }
        else
        {
            laRazonSocialAMostrar = laSolicitud.RazonSocial.trim();
        }

        String laIdentidadDeMarcaAMostrar = "";
        if (laSolicitud.IdentidadDeMarca.trim().length() > 95)
        {
            laIdentidadDeMarcaAMostrar = laSolicitud.IdentidadDeMarca.trim().substring(0, 95) + "...";
        }
        else
        {
            laIdentidadDeMarcaAMostrar = laSolicitud.IdentidadDeMarca.trim();
        }

        // The three branches differ only in font size (11.8, 12.2 and 10.5 points for macOS,
        // Windows and Linux); the names are HTML-escaped before insertion.
        if (AppPaths.isMacOs())
        {
            laInstruccion = "<html><head></head><body style=\"font-family:Arial; font-size:11.8pt;"
                    + "border-color: transparent;"
                    + "color: #274063;"
                    + "margin: 0px;\" contentEditable=\"false\"> "
                    + "<b></b>Usted está interactuando con <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laRazonSocialAMostrar) + "</b> a través de <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laIdentidadDeMarcaAMostrar) + "</b>, para firmar este documento: </body></html>";
        }
        else if (AppPaths.isWindows())
        {
            laInstruccion = "<html><head></head><body style=\"font-family:Arial; font-size:12.2pt;"
                    + "border-color: transparent;"
                    + "color: #274063;"
                    + "margin: 0px;\" contentEditable=\"false\"> "
                    + "<b></b>Usted está interactuando con <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laRazonSocialAMostrar) + "</b> a través de <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laIdentidadDeMarcaAMostrar) + "</b>, para firmar este documento: </body></html>";
        }
        else if (AppPaths.isLinux())
        {
            laInstruccion = "<html><head></head><body style=\"font-family:Arial; font-size:10.5pt;"
                    + "border-color: transparent;"
                    + "color: #274063;"
                    + "margin: 0px;\" contentEditable=\"false\"> "
                    + "<b></b>Usted está interactuando con <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laRazonSocialAMostrar) + "</b> a través de <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laIdentidadDeMarcaAMostrar) + "</b>, para firmar este documento: </body></html>";
        }

        //AccessibleText
        txtInstruccionesHTML.setAccessibleText("Usted está interactuando con " + laRazonSocialAMostrar + " a través de " + laIdentidadDeMarcaAMostrar + ", para firmar este documento: ");

        // Warning choice: without the risk engine, the generic fraud warning; with it, the
        // unknown-device warning whenever the device is not secure (whether or not the business is
        // known), otherwise the first-time business warning; with both checks passed no warning is
        // loaded.
        if (laSolicitud.UtilizaMotorDeRiesgos)
        {
            if ((!laSolicitud.ResultadoValidacionMotor.NegocioConocido) & (!laSolicitud.ResultadoValidacionMotor.DispositivoSeguro))
            {
                laInstruccionDeLaAdvertencia = CargueLaAdvertenciaDispostivoDesconocido();
            }
            else if (!laSolicitud.ResultadoValidacionMotor.NegocioConocido)
            {
                laInstruccionDeLaAdvertencia = CargueLaAdvertenciaNegocioDesconocido();
            }
            else if (!laSolicitud.ResultadoValidacionMotor.DispositivoSeguro)
            {
                laInstruccionDeLaAdvertencia = CargueLaAdvertenciaDispostivoDesconocido();
            }
        }
        else
        {
            laInstruccionDeLaAdvertencia = CargueLaAdvertencia();
        }

        // Codes go on the buttons before the PIN listener is installed and before the
        // authentication controls are hidden behind the warning step.
        MuestreLosCodigosDeVerificacion();
        validarElCampoPin();
        OcultarControlesAutenticacion();
        MostrarControlesDeLaAdvertencia();
        //Esto oculta las herramientas y las toolbars del editor HTML.
        instrucciones.lookup(".top-toolbar").setManaged(false);
        instrucciones.lookup(".top-toolbar").setVisible(false);
        instrucciones.lookup(".bottom-toolbar").setManaged(false);
        instrucciones.lookup(".bottom-toolbar").setVisible(false);
        //Esto literalmente lo deshabilita
        instrucciones.setDisable(true);
        //Anadele un padding.
        instrucciones.setPadding(new Insets(0,
                0,
                0,
                -7));

        //Ahora quiero enlazar el control HTMLEditor con el string que contiene las instrucciones.
        instrucciones.setHtmlText(laInstruccion);

        //Esto oculta las herramientas y las toolbars del editor HTML.
        advertencia.lookup(".top-toolbar").setManaged(false);
        advertencia.lookup(".top-toolbar").setVisible(false);
        advertencia.lookup(".bottom-toolbar").setManaged(false);
        advertencia.lookup(".bottom-toolbar").setVisible(false);
        //Esto literalmente lo deshabilita
        advertencia.setDisable(true);
        //Anadele un padding.
        advertencia.setPadding(new Insets(0.0,
                0.0,
                0.0,
                0));
        // Set after the toolbars are hidden; an empty string here means the risk engine found no
        // reason to warn.
        advertencia.setHtmlText(laInstruccionDeLaAdvertencia);
        advertencia.setVisible(true);

        btnContinuar.setText("Continuar");

        // Placeholder heading; MostrarAdvertenciaSiDebeInformarVencimiento() replaces the text and
        // font when the user continues.
        lblAdvertenciaVencimiento.setText("ATENCIÓN");
        lblAdvertenciaVencimiento.setFont(new Font("Arial", 18.0));

        textarea.setText(laSolicitud.ResumenDelDocumento);
        textarea.setAccessibleText(laSolicitud.ResumenDelDocumento);
        textarea.setFocusTraversable(true);

        //<editor-fold defaultstate="collapsed" desc="'controle el tiempo'">
        losMinutosRestantes = (laSolicitud.TimeoutEnSegundos % 3600) / 60;
        losSegundosRestantes = (laSolicitud.TimeoutEnSegundos % 3600) % 60;
        losSegundosRestantesDeLaAdvertencia = 4;
        // Only the warning seconds are configured on this CountdownTimer; the displayed countdown
        // is driven by the Timeline below.
        CountdownTimer controlDeTiempo = new CountdownTimer();
        controlDeTiempo.setWarningSeconds(losSegundosRestantesDeLaAdvertencia);
        //</editor-fold>

        buttonFirmar.setDisable(true);
        // The signing helper is bound to the request that is current at this point.
        elAyudanteDeFirma = new FirmaDeSolicitud(laSolicitud);
        titlePane = new TitledPane();
        // The PIN stays read-only until a code button calls habilitarCampoDelPin(), so no PIN can
        // be typed before a code is chosen.
        passwordField.setEditable(false);
        // Fires once per second on the JavaFX thread: redraws the countdown and, on the tick that
        // marks expiry, locks every input, turns Rechazar into Cerrar and sends one report before
        // stopping itself.
        timeline = new Timeline(
                new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>()
                {
                    // Captures the request once, when the Timeline is built, so the expiry report
                    // concerns this dialog's request even if the static field is later replaced.
                    Solicitud solicitud = laSolicitud;

                    @Override
                    public void handle(ActionEvent event)
                    {
                        //Aca se ejecuta cada segundo el metodo que actualiza el tiempo
                        elTiempoRestante.setText(Inicie());
                        if (tiempoExpirado)
                        {
                            passwordField.setDisable(true);
                            buttonFirmar.setDisable(true);
                            btnCodigo1.setDisable(true);
                            btnCodigo2.setDisable(true);
                            btnCodigo3.setDisable(true);
                            //Decirle al usuario que se termino el tiempo de la solicitud
                            mensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");
                            mensajeError.setFocusTraversable(true);
                            mensajeError.requestFocus();
                            btnContinuar.setDisable(true);
                            buttonRechazar.setText("Cerrar");
                            // After a signing problem, expiry sends a problem result carrying the
                            // chosen code; otherwise it sends the timeout response.
                            if (ocurrioUnErrorAlFirmar)
                            {
                                ResultadoDeFirma elResultado = elCoordinadorDeFirma.buildProblemResult(solicitud, elCodigoDeVerificacion);
                                elCoordinadorDeFirma.sendResult(elResultado);
                            }
                            else
                            {
                                notifiqueAlHubElTiempoExpirado(solicitud);
                            }
                            // Stopping here keeps the report from being sent again on later ticks,
                            // since tiempoExpirado stays true.
                            timeline.stop();
                        }
                    }
                })
        );
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.play();
    }

    /**
     * Este es el texto que se muestra cuando no se utiliza el motor de riesgos
     *
     * @return El texto HTML de la advertencia
     */
    public String CargueLaAdvertencia()
    {
        // Returns an empty string if the OS matches none of the three checks; the accessible text
        // and focus traversal are set either way.
        String laInstruccionDeLaAdvertencia = "";
        if (AppPaths.isMacOs())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:15.8pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra "
                    + "persona, ya que podría estar siendo víctima de FRAUDE."
                    + "<br><br>"
                    + "<b>En dicho caso seleccione rechazar.</b>"
                    + "</body></html>";
        }
        else if (AppPaths.isWindows())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:16.2pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra "
                    + "persona, ya que podría estar siendo víctima de FRAUDE."
                    + "<br><br>"
                    + "<b>En dicho caso seleccione rechazar.</b>"
                    + "</body></html>";
        }
        else if (AppPaths.isLinux())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:14.5pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra "
                    + "persona, ya que podría estar siendo víctima de FRAUDE."
                    + "<br><br>"
                    + "<b>En dicho caso seleccione rechazar.</b>"
                    + "</body></html>";
        }

        //AccessibleText
        txtAdvertenciaHTML.setAccessibleText("ATENCIÓN. Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra persona, ya que podría estar siendo víctima de FRAUDE. En dicho caso seleccione rechazar.");
        // Lets keyboard users reach the warning text; HabilitarAccesibilidadAlContinuar() turns
        // this off after the user continues.
        txtAdvertenciaHTML.setFocusTraversable(true);
        return laInstruccionDeLaAdvertencia;
    }

    /**
     * Aca se reporta la advertencia para cuando el dispositivo es desconocido
     *
     * @return El texto HTML de la advertencia
     */
    public String CargueLaAdvertenciaDispostivoDesconocido()
    {
        // Same layout and font sizes as the generic warning, but lists the device, operating
        // system and browser reported by the risk engine; the values are HTML-escaped in the HTML
        // but inserted as they are into the accessible text.
        String laInstruccionDeLaAdvertencia = "";
        if (AppPaths.isMacOs())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:15.8pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "La firma en <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.RazonSocial) + "</b> se inició desde un dispositivo desconocido:"
                    + " <br><br>"
                    + " Dispositivo: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.Dispositivo) + "</b>"
                    + "<br> Sistema Operativo: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.SistemaOperativo) + "</b>"
                    + "<br> Navegador: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.Navegador) + "</b>"
                    + "<br><br>"
                    + "<b>¿Desea continuar?</b>"
                    + "</body></html>";
        }
        else if (AppPaths.isWindows())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:16.2pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "La firma en <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.RazonSocial) + "</b> se inició desde un dispositivo desconocido:"
                    + " <br><br>"
                    + " Dispositivo: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.Dispositivo) + "</b>"
                    + "<br> Sistema Operativo: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.SistemaOperativo) + "</b>"
                    + "<br> Navegador: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.Navegador) + "</b>"
                    + "<br><br>"
                    + "<b>¿Desea continuar?</b>"
                    + "</body></html>";
        }
        else if (AppPaths.isLinux())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:14.5pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "La firma en <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.RazonSocial) + "</b> se inició desde un dispositivo desconocido:"
                    + " <br><br>"
                    + " Dispositivo: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.Dispositivo) + "</b>"
                    + "<br> Sistema Operativo: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.SistemaOperativo) + "</b>"
                    + "<br> Navegador: <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.ResultadoValidacionMotor.Navegador) + "</b>"
                    + "<br><br>"
                    + "<b>¿Desea continuar?</b>"
                    + "</body></html>";
        }

        //AccessibleText
        txtAdvertenciaHTML.setAccessibleText("La firma en " + laSolicitud.IdentidadDeMarca + " de la entidad " + laSolicitud.RazonSocial + " se inició desde un dispositivo desconocido: "
                + "\nDispositivo: "
                + laSolicitud.ResultadoValidacionMotor.Dispositivo
                + " \nSistema Operativo: "
                + laSolicitud.ResultadoValidacionMotor.SistemaOperativo
                + " \nNavegador: "
                + laSolicitud.ResultadoValidacionMotor.Navegador
                + " ¿Desea continuar?");
        txtAdvertenciaHTML.setFocusTraversable(true);
        return laInstruccionDeLaAdvertencia;
    }

    /**
     * Cuando el negocio es desconocido
     *
     * @return Reporta que el negocio es desconocido
     */
    public String CargueLaAdvertenciaNegocioDesconocido()
    {
        // Used when the risk engine marks only the business as unknown; unlike initialize(), these
        // warnings show the full names without the 95-character cut.
        String laInstruccionDeLaAdvertencia = "";
        if (AppPaths.isMacOs())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:15.8pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "La firma se está realizando por primera vez en <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.RazonSocial) + "</b>"
                    + "<br><br>"
                    + "<b>¿Desea continuar?</b>"
                    + "</body></html>";
        }
        else if (AppPaths.isWindows())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:16.2pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "La firma se está realizando por primera vez en <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.RazonSocial) + "</b>"
                    + "<br><br>"
                    + "<b>¿Desea continuar?</b>"
                    + "</body></html>";
        }
        else if (AppPaths.isLinux())
        {
            laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:14.5pt;"
                    + "border-color: transparent;"
                    + "color: #274063;\" contentEditable=\"false\">"
                    + "<br>"
                    + "La firma se está realizando por primera vez en <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(laSolicitud.RazonSocial) + "</b>"
                    + "<br><br>"
                    + "<b>¿Desea continuar?</b>"
                    + "</body></html>";
        }

        //AccessibleText
        txtAdvertenciaHTML.setAccessibleText("La firma se está realizando por primera vez en " + laSolicitud.IdentidadDeMarca + " de la entidad " + laSolicitud.RazonSocial + " ¿Desea continuar?");
        txtAdvertenciaHTML.setFocusTraversable(true);
        return laInstruccionDeLaAdvertencia;
    }

    /**
     * Returns the raw os.name property; callers only test whether it contains linux, ignoring
     * case, while other checks use AppPaths.
     */
    private static String DetermineElSistemaOperativo()
    {
        return System.getProperty("os.name");
    }

    /**
     * Ocultar los controles de la advertencia
     */
    public void OcultarControlesDeLaAdvertencia()
    {
        // Only visibility changes, so the hidden controls keep their layout space.
        btnContinuar.setVisible(false);
        advertencia.setVisible(false);
    }

    /**
     * Muestre los controles de la advertencia
     */
    public void MostrarControlesDeLaAdvertencia()
    {
        // Called from initialize() to open the window on the warning step.
        btnContinuar.setVisible(true);
        advertencia.setVisible(true);
    }

    /**
     * Muestra el aviso de que se va a vencer o no lo debe hacer
     */
    public void MostrarAdvertenciaSiDebeInformarVencimiento()
    {
        //<editor-fold defaultstate="collapsed" desc="'Muestre el aviso de que se va a vencer o no muestre'">
        String laInstruccionDeLaAdvertenciaDeVencimiento = "";
        //Esto se muestra solo si se va a vencer el certificado y si no no mostrar un string en blanco.
        if (laSolicitud.DebeInformarVencimiento)
        {
            // The trimmed expiry text becomes both the visible and the accessible text, and the
            // label takes focus so it is reached first.
            laInstruccionDeLaAdvertenciaDeVencimiento = this.laSolicitud.TextoVencimiento.trim();
            //AccessibleText
            lblAdvertenciaVencimiento.setAccessibleText(laInstruccionDeLaAdvertenciaDeVencimiento);
            lblAdvertenciaVencimiento.setFocusTraversable(true);
            lblAdvertenciaVencimiento.requestFocus();
        }
        else
        {
            // Without an expiry notice the placeholder is cleared and focus moves to the
            // instructions field.
            laInstruccionDeLaAdvertenciaDeVencimiento = "";
            lblAdvertenciaVencimiento.setFocusTraversable(false);
            txtInstruccionesHTML.requestFocus();
        }
        //Aportele el label con el texto.
        lblAdvertenciaVencimiento.setText(laInstruccionDeLaAdvertenciaDeVencimiento);
        //Cambie el estilo.
        String elSistemaOperativo = DetermineElSistemaOperativo();
        // 14-point font on Linux, 16-point elsewhere.
        if (elSistemaOperativo.toLowerCase().contains("linux"))
        {
            lblAdvertenciaVencimiento.setFont(new Font("Arial", 14.0));
        }
        else
        {
            lblAdvertenciaVencimiento.setFont(new Font("Arial", 16.0));
        }
        //</editor-fold>
    }

    /**
     * Ocultar los controles de autenticacion, las instrucciones y el resumen del documento
     */
    public void OcultarControlesAutenticacion()
    {
        // Called from initialize() so the code and PIN step sits hidden behind the warning; the
        // logo is hidden separately in start().
        buttonFirmar.setVisible(false);
        lblSeleccioneElCodigo.setVisible(false);
        lblDigiteElPin.setVisible(false);
        btnCodigo1.setVisible(false);
        btnCodigo2.setVisible(false);
        btnCodigo3.setVisible(false);
        passwordField.setVisible(false);
        instrucciones.setVisible(false);
        lblResumen.setVisible(false);
        textarea.setVisible(false);
    }

    /**
     * Muestre los controles de autenticacion, las instrucciones, el logo y el resumen del documento
     */
    public void MostrarControlesAutenticacion()
    {
        // Also reveals the logo ImageView that start() created hidden.
        buttonFirmar.setVisible(true);
        lblSeleccioneElCodigo.setVisible(true);
        lblDigiteElPin.setVisible(true);
        btnCodigo1.setVisible(true);
        btnCodigo2.setVisible(true);
        btnCodigo3.setVisible(true);
        passwordField.setVisible(true);
        instrucciones.setVisible(true);
        boximageLogo.setVisible(true);
        lblResumen.setVisible(true);
        textarea.setVisible(true);
    }

    /**
     * Carga los codigos de verificacion de la solicitud en los botones
     */
    public void MuestreLosCodigosDeVerificacion()
    {
        // The button texts are the codes themselves; the clicked button's text is what gets sent
        // as elCodigoDeVerificacion.
        btnCodigo1.setText(laSolicitud.Codigo1);
        btnCodigo2.setText(laSolicitud.Codigo2);
        btnCodigo3.setText(laSolicitud.Codigo3);
    }

    /**
     * Enter signs only while Firmar is enabled, that is, with 4 to 14 PIN characters, which can
     * only be typed after a code is chosen.
     */
    @FXML
    protected void handleReleasedPasswordFieldAction(KeyEvent event)//Capture el valor en el teclazo.
    {
        //Llevé el evento del pin y de firmar al metodo, para que no se dupliquen lineas de código
        if (event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisable())
        {
            validarElEventoDelPin(event);
        }
    }

    /**
     * Clears the PIN and returns to the locked state that initialize() sets up, so a code must be
     * clicked again before typing.
     */
    private void limpiarCampoDelPin()
    {
        passwordField.setText("");
        buttonFirmar.setDisable(true);
        passwordField.setEditable(false);
    }

    /**
     * Unlocks the PIN for typing and focuses it; each code button calls this, so switching to
     * another code keeps any PIN already typed.
     */
    private void habilitarCampoDelPin()
    {
        passwordField.setEditable(true);
        mensajeError.setText("");
        passwordField.requestFocus();
    }

    @FXML
    protected void handleMoverPantalla(MouseEvent event)
    {
        // Same offset logic as the root handlers in start(), but moves whatever window owns the
        // source node.
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
    } //handleMoverPantalla.

    @FXML
    protected void handleMoverPantallaDragged(MouseEvent event)
    {
        ((Node) (event.getSource())).getScene().getWindow().setX(event.getScreenX() - xOffset);
        ((Node) (event.getSource())).getScene().getWindow().setY(event.getScreenY() - yOffset);
    }//handleMoverPantallaDragged.

    /**
     * Firmar button; shares the signing path with Enter in the PIN field.
     */
    @FXML
    protected void handleSubmitButtonConfirmar(ActionEvent event)
    {
        //Llevé el evento del pin y de firmar al metodo, para que no se dupliquen lineas de código
        validarElEventoDelPin(event);
    }

    @FXML
    protected void handleSubmitConfirmar(ActionEvent event)
    {
        // Continuar: swaps the warning step for the code and PIN step, shows the expiry notice if
        // required and updates keyboard traversal.
        OcultarControlesDeLaAdvertencia();
        MostrarControlesAutenticacion();
        MostrarAdvertenciaSiDebeInformarVencimiento();
        HabilitarAccesibilidadAlContinuar();
    }

    /**
     * Aca voy habilitando la accesibilidad de los botones y cajas de texto
     */
    public void HabilitarAccesibilidadAlContinuar()
    {
        //AccessibleText
        //Esto con el fin de habilitar la traversabilidad de los elementos.
        txtInstruccionesHTML.setFocusTraversable(true);
        // Makes the authentication step reachable by Tab and removes the warning and expiry
        // fields, which were focusable during the warning step.
        lblSeleccioneElCodigo.setFocusTraversable(true);
        lblDigiteElPin.setFocusTraversable(true);
        passwordField.setFocusTraversable(true);
        textarea.setFocusTraversable(true);
        txtInstruccionesHTML.setFocusTraversable(true);
        txtAdvertenciaHTML.setFocusTraversable(false);
        lblAdvertenciaVencimiento.setFocusTraversable(false);
        lblResumen.setFocusTraversable(true);
        elTiempoRestante.setFocusTraversable(true);
    }

    /**
     * Aca valido el evento de entrada de Firma para el documento.
     *
     * @param evento El evento que origino la validacion
     */
    public void validarElEventoDelPin(EventObject evento)
    {
        // The PIN is passed as a fresh char array together with the chosen code (empty if none was
        // chosen); the helper's checks then route the result to one of five branches: success,
        // wrong PIN, blocked PIN, signing problem, or any other failure.
        ResultadoDeFirma elResultado = elAyudanteDeFirma.firmar(passwordField.getText().toCharArray(), elCodigoDeVerificacion);
        if (elAyudanteDeFirma.esSinErrores(elResultado))
        {
            //Aca hacemos llamado al metodo que envia la respuesta al HUB.
            synchronized (laInstancia)
            {
                // Holding the laInstancia monitor is required for notify(); the result is sent
                // before the waiting thread is woken and before the window closes.
                notifiqueAlHubResultadoPin(elResultado);
                timeline.stop();
                laInstancia.notify();
                //Cerrar la ventana
                ( (Node) evento.getSource( ) ).getScene( ).getWindow( ).hide( );
            }
        }
        else if (elAyudanteDeFirma.esPinIncorrecto(elResultado))
        {
            // While time remains, the message includes the remaining attempts read from the token;
            // -1 from that read means no count is available and the plain message is shown. The
            // form stays enabled for another try.
            if (QuedaTiempo())
            {
                elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
                int intentos = obtenerLosIntentosDePinRestantes();
                if (intentos != -1)
                {
                    mensajeError.setText("PIN de tarjeta incorrecto. Número de intentos restantes: " + intentos + ".");
                    mensajeError.setFocusTraversable(true);
                    mensajeError.requestFocus();
                }
                else
                {
                    mensajeError.setText("PIN de tarjeta incorrecto.");
                    mensajeError.setFocusTraversable(true);
                    mensajeError.requestFocus();
                }
            }
            else
            {
                mensajeError.setText("PIN de tarjeta incorrecto.");
                mensajeError.setFocusTraversable(true);
                mensajeError.requestFocus();
            }
        }
        else if (elAyudanteDeFirma.esPinBloqueado(elResultado))
        {
            // With time left, a blocked-PIN result is sent and the form is locked with Rechazar
            // turned into Cerrar, so closing sends nothing more; once time is up only an error
            // response is sent and the form is not locked here.
            if (QuedaTiempo())
            {
                elResultado = elCoordinadorDeFirma.buildPinBlockedResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
                notifiqueAlHubResultadoPin(elResultado);
                mensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
                mensajeError.setFocusTraversable(true);
                mensajeError.requestFocus();
                passwordField.setDisable(true);
                buttonFirmar.setDisable(true);
                btnCodigo1.setDisable(true);
                btnCodigo2.setDisable(true);
                btnCodigo3.setDisable(true);
                buttonRechazar.setText("Cerrar");
                timeline.stop();
            }
            else
            {
                mensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
                mensajeError.setFocusTraversable(true);
                mensajeError.requestFocus();
                //Aca hacemos llamado al metodo que envia la respuesta al HUB.
                elCoordinadorDeFirma.sendErrorResponse(laSolicitudDelDialogo, elCodigoDeVerificacion);
            }
        }
        else if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado))
        {
            elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
            // Remembered so that a later Rechazar or timeout reports a signing problem; the window
            // stays open and the notifier shows the error.
            ocurrioUnErrorAlFirmar = true;
            synchronized (laInstancia)
            {
                elSolicitanteDeFirma.mostrarErrorFirma();
            }
        }
        else //Aca se estan fallando operaciones criticas que obligan al cierre de la aplicacion
        {
            // Any other failure sends a problem result, stops the countdown and locks the form,
            // then, under the laInstancia monitor, wakes the waiting thread, hides the window and
            // shows the notifier's error.
            elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
            notifiqueAlHubResultadoPin(elResultado);
            timeline.stop();
            mensajeError.setText("Ocurrió un problema al firmar.");
            mensajeError.setFocusTraversable(true);
            mensajeError.requestFocus();
            buttonRechazar.setText("Cerrar");
            buttonFirmar.setDisable(true);
            passwordField.setDisable(true);
            btnCodigo1.setDisable(true);
            btnCodigo2.setDisable(true);
            btnCodigo3.setDisable(true);
            //Cierre la ventana
            synchronized (laInstancia)
            {
                laInstancia.notify();
                //Cerrar la ventana
                ( (Node) evento.getSource( ) ).getScene( ).getWindow( ).hide( );
                elSolicitanteDeFirma.mostrarErrorFirma();
            }
        }
    }

    /**
     * Cierra la ventana de confirmación
     *
     * @param event el evento del click en Rechazar
     */
    @FXML
    protected void handleSubmitButtonCancelar(ActionEvent event)//Capture el click en el butón Cancelar de la captura del PIN
    {
        // The whole handler holds the laInstancia monitor because notify() requires it.
        synchronized (laInstancia)
        {
            // The label reads Rechazar until a timeout, a blocked PIN or a fatal failure changes
            // it to Cerrar; those paths have already reported, so Cerrar only wakes the waiting
            // thread and hides the window.
            if (buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar"))
            {
                ResultadoDeFirma elResultado = null;
                if (ocurrioUnErrorAlFirmar)
                {
                    // After a signing problem the rejection is reported as ProblemasAlFirmar;
                    // otherwise as RechazoDelSuscriptor.
                    elResultado = elCoordinadorDeFirma.buildErrorResult(laSolicitudDelDialogo, elCodigoDeVerificacion, SigningOutcome.ProblemasAlFirmar.getValue());
                }
                else
                {
                    elResultado = elCoordinadorDeFirma.buildErrorResult(laSolicitudDelDialogo, elCodigoDeVerificacion, SigningOutcome.RechazoDelSuscriptor.getValue());
                }
                timeline.stop();
                elCoordinadorDeFirma.sendResult(elResultado);
                laInstancia.notify();
                ( (Node) event.getSource( ) ).getScene( ).getWindow( ).hide( );
            }
            else
            {
                laInstancia.notify();
                ( (Node) event.getSource( ) ).getScene( ).getWindow( ).hide( );
            }
            // Runs on both paths, after the window is hidden.
            elSolicitanteDeFirma.cerrarNotificaciones();
        }
    }

    @FXML
    protected void handleSubmitButtonCodigo1(ActionEvent event)//Capture el click en el botón del código 1
    {
        // Stores the chosen code and highlights this button with inverted colours while resetting
        // the other two to the style set in initialize(); the other two code handlers do the same
        // for their own button.
        elCodigoDeVerificacion = btnCodigo1.getText();
        btnCodigo1.setStyle("-fx-background-color: #274063; -fx-text-fill: #FFFFFF; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo2.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo3.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        habilitarCampoDelPin();
    }

    @FXML
    protected void handleSubmitButtonCodigo2(ActionEvent event)//Capture el click en el botón del código 2
    {
        elCodigoDeVerificacion = btnCodigo2.getText();
        btnCodigo2.setStyle("-fx-background-color: #274063; -fx-text-fill: #FFFFFF; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo1.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo3.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        habilitarCampoDelPin();
    }

    @FXML
    protected void handleSubmitButtonCodigo3(ActionEvent event)//Capture el click en el botón del código 3
    {
        elCodigoDeVerificacion = btnCodigo3.getText();
        btnCodigo3.setStyle("-fx-background-color: #274063; -fx-text-fill: #FFFFFF; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo1.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        btnCodigo2.setStyle("-fx-background-color: #FFFFFF; -fx-text-fill: #274063; -fx-border-color: #274063; -fx-font: 26px \"Arial\";");
        habilitarCampoDelPin();
    }

    /*
     * Este método lo que hace es enviar el resultado al hub.
     */
    private void notifiqueAlHubResultadoPin(ResultadoDeFirma elResultado)
    {
        // Thin wrapper used by the success, blocked-PIN and fatal paths; the timeout uses
        // notifiqueAlHubElTiempoExpirado instead.
        elCoordinadorDeFirma.sendResult(elResultado);
    }

    /**
     * Notifica al hub en caso de que se acabara el tiempo
     *
     * @param laSolicitudActual La solicitud que recibimos desde el hub
     */
    private void notifiqueAlHubElTiempoExpirado(Solicitud laSolicitudActual)
    {
        // Sends an error response for the given request together with the code chosen so far.
        elCoordinadorDeFirma.sendErrorResponse(laSolicitudActual, elCodigoDeVerificacion);
    }

    public int obtenerLosIntentosDePinRestantes()
    {
        // Reads the slot id from the shared AppState, narrowing it to int, and asks a new
        // Pkcs11Impl for the user PIN information on that slot; validarElEventoDelPin treats -1 as
        // no count available.
        Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
        int slot = (int) AppState.getInstance().readerSlotId;
        this.intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);
        return intentosRestantes;
    }

    public String Inicie()
    {
        // Called by the Timeline each second; each call moves the countdown back by at most one
        // second and returns the mm:ss text.
        return ControleElTiempo();
    }

    /**
     * Genera la accesibilidad del tiempo restante
     *
     * @param losMinutosAMostrar
     * @param losSegundosAMostrar
     */
    private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar, String losSegundosAMostrar)
    {
        // Turns the padded strings back into numbers to choose the wording, while the padded
        // string is still used in the text. Example: "01" and "05" give Tiempo restante: un minuto
        // y 05 segundos, "00" and "01" give Tiempo restante: un segundo, and "00" and "00" give El
        // tiempo ha finalizado.
        String elTextoDeAccesibilidad = "";
        int losMinutosAMostrarNumerico = 0;
        int losSegundosAMostrarNumerico = 0;

        losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
        losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);

        // Zero seconds with minutes left still take this branch, so "02" and "00" read 2 minutos y
        // 00 segundos.
        if (losMinutosAMostrarNumerico >= 1)
        {
            elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y " + losSegundosAMostrar + " segundos";
        }
        else if ((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico > 1))
        {
            elTextoDeAccesibilidad = "Tiempo restante: " + losSegundosAMostrar + " segundos";
        }
        else if ((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico == 1))
        {
            elTextoDeAccesibilidad = "Tiempo restante: un segundo";
        }
        else if ((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico < 1))
        {
            elTextoDeAccesibilidad = "El tiempo ha finalizado";
        }

        //AccessibleText
        elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);
    }

    private String ControleElTiempo()
    {
        // One tick of the countdown. Trace for 2:00: the first tick sees 0 seconds with 2 minutes,
        // borrows a minute (1:60) and decrements to 1:59; at 0:01 the tick decrements to 0:00; the
        // next tick finds no time left, flags expiry and clears aunQuedaTiempo, so later ticks
        // only redraw 00:00.
        if (aunQuedaTiempo)
        {
            if (HayCambioDeMinuto())
            {
                losMinutosRestantes--;
                // 60 rather than 59 because the same tick decrements it right after the
                // QuedaTiempo() check.
                losSegundosRestantes = 60;
            }
            if (!QuedaTiempo())
            {
                // Expiry is flagged only when no signature is marked in progress; aunQuedaTiempo
                // is cleared either way, so later ticks skip this check.
                if (!HayFirmaEnProceso)
                {
                    ControleElTiempoExpirado();
                }
                aunQuedaTiempo = false;
            }
            else
            {
                losSegundosRestantes--;
            }
            return MuestreElTiempoActual();
        }
        else
        {
            return MuestreElTiempoActual();
        }
    }

    /**
     * Formats both counters with leading zeros, refreshes the accessible text and returns
     * minutes:seconds; for example, 1 and 9 give 01:09.
     */
    @SuppressWarnings("UnusedAssignment")

    private String MuestreElTiempoActual()
    {
        String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
        String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);
        GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);
        return losMinutosAMostrar + ":" + losSegundosAMostrar;
    }

    private void ControleElTiempoExpirado()
    {
        // Read by the Timeline handler on the same tick, which then locks the form and reports.
        tiempoExpirado = true;
    }

    private String CalculeElTiempoAMostrar(int elTiempo)
    {
        String elTiempoAMostrar;
        // Values up to 9 get a leading zero and larger ones are shown as they are, so 7 becomes 07
        // and 42 stays 42.
        if (elTiempo > 9)
        {
            elTiempoAMostrar = String.valueOf(elTiempo);
        }
        else
        {
            elTiempoAMostrar = "0" + String.valueOf(elTiempo);
        }
        return elTiempoAMostrar;
    }

    private boolean HayCambioDeMinuto()
    {
        boolean hayCambio;
        // A minute is borrowed only when the seconds reach 0 while minutes remain; at 0:00 nothing
        // is borrowed, which lets QuedaTiempo() end the countdown.
        if (losSegundosRestantes == 0 && losMinutosRestantes > 0)
        {
            hayCambio = true;
        }
        else
        {
            hayCambio = false;
        }
        return hayCambio;
    }

    private boolean QuedaTiempo()
    {
        boolean aunHayTiempo;
        // Time remains while either counter is positive; for example 1:00 and 0:01 count as time
        // left, but 0:00 does not.
        if (losMinutosRestantes <= 0 && losSegundosRestantes <= 0)
        {
            aunHayTiempo = false;
        }
        else
        {
            aunHayTiempo = true;
        }
        return aunHayTiempo;
    }

    private String ObtengaElTexto(TextFlow elTexto)
    {
        // Concatenates the text of the Text children in order, skipping any other node type; an
        // empty TextFlow gives an empty string.
        final StringBuilder laCadena = new StringBuilder();
        for (final Node elNodo : elTexto.getChildren())
        {
            if (elNodo instanceof Text)
            {
                laCadena.append(((Text) elNodo).getText());
            }
        }
        return laCadena.toString();
    }
}
