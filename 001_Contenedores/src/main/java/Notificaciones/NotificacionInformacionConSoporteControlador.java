/*
 * Shows a borderless, always-on-top notice with a caller-supplied title and message, a red alert
 * icon and a link to the support site. Construction stores the texts in static fields and calls
 * run(). run() starts the JavaFX toolkit and queues, on the FX thread, a fresh instance whose
 * start() loads the FXML with itself as controller. FXMLLoader then calls initialize() to fill the
 * labels. The link handler opens the support site in a browser, and the close handler notifies
 * laInstancia's monitor and hides the window.
 */
package Notificaciones;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import app.system.AppPaths;

public class NotificacionInformacionConSoporteControlador extends Application implements Runnable{

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;
    @FXML
    private ImageView boximageBanner;

    @FXML
    private Label txtMensaje;

    @FXML
    private Label lblTitulo;

    @FXML
    private Hyperlink hyperlink;

    @FXML
    private TextField txtMensajeAccesibilidad;

    /**
     * Filled from getHostServices() each time the link is used, just before showDocument is
     * called.
     */
    private HostServices hostServices;

    /**
     * Monitor that handleSubmitButtonCerrar notifies; one thread waiting on it, if any, wakes when
     * the notice is closed.
     */
    public static NotificacionInformacionConSoporteControlador laInstancia;

    /**
     * Static because the FXML controller is the instance created in run(), not the one given the
     * text. run() captures both and sets them again just before start(), so a later construction
     * does not change the text of a notice not yet loaded.
     */
    private static String Mensaje;
    private static String titulo;
    public static Scene scene;

    /**
     * Scene coordinates of the last mouse press, used to keep the grabbed point under the cursor
     * while dragging.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * The texts are stored before laInstancia.run() because run() captures the statics when
     * called; reversing the order would show the previous notice's texts.
     */
    public NotificacionInformacionConSoporteControlador(String Mensaje, String titulo){

        laInstancia = new NotificacionInformacionConSoporteControlador();
        this.Mensaje = Mensaje;
        this.titulo = titulo;
        laInstancia.run();
    }
    public NotificacionInformacionConSoporteControlador() {
        // Keeps the JavaFX runtime alive after this window closes, so later notices can still be
        // shown.
        Platform.setImplicitExit(false);

    }

    public void start(Stage primaryStage) throws Exception {

        Group root = new Group();
        scene = new Scene(root, 502, 332, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Must come before load(), so this instance receives the injected @FXML fields and the
        // initialize() call.
        loader.setController(this);

        // Get root node from FMXL file
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/NotificacionInformacionConSoporteFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");

        // Cargo el estilo css multiplaforma
        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");

        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        // Add parent node to root node of scene
        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter= new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        // The 33 px logo at x 437 ends at 470, aligned with the separator's right end (30 + 440)
        // in the 502 px scene.
        boximageFooter.setLayoutX(437);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(440.0);
        elSeparador.setMaxWidth(440.0);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

        InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/alerta_roja.png");
        Image image = new Image(imagenUrl);
        imagenUrl.close();
        boximageBanner = new ImageView();
        boximageBanner.setImage(image);
        boximageBanner.setFitWidth(60);
        boximageBanner.setFitHeight(40);
        // The 60 px icon spans x 220 to 280, roughly centred in the 502 px scene.
        boximageBanner.setLayoutX(220);
        boximageBanner.setLayoutY(80);
        root.getChildren().add(boximageBanner);

        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            public void saveDragOffset(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
            @Override
            public void handle(MouseEvent event) {
                saveDragOffset(event);
            }
        });
        // A press at scene (50, 10) dragged to screen (600, 400) moves the window to (550, 390),
        // so the grabbed point stays under the pointer.
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void moveWindow(MouseEvent event) {
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
            @Override
            public void handle(MouseEvent event) {
                moveWindow(event);
            }
        });
        primaryStage.setScene(scene);
        // Must be set before show(), because a stage's style cannot change after it has been
        // shown.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);

        primaryStage.titleProperty().set("Agente MIBEDEX");
        primaryStage.setTitle("Agente MIBEDEX");
        // txtMensajeAccesibilidad comes from the FXML; it is the screen-reader target that carries
        // the combined text built in initialize().
        txtMensajeAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);


        primaryStage.show();
    }


    /**
     * FXMLLoader calls this during load(), after injection, so Mensaje and titulo must already
     * hold this notice's texts.
     */
    public void initialize() {
        txtMensaje.setText(Mensaje);
        lblTitulo.setText(titulo);
        // Screen readers get the title, the message and the support address on separate lines,
        // while the visible labels show only the title and the message.
        txtMensajeAccesibilidad.setAccessibleText(titulo +"\n " + Mensaje +"\n http://www.soporte-firma.example/");

    }



    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit if it is not running, which
        // Platform.runLater needs.
        final JFXPanel fxPanel = new JFXPanel();
        // Captured on the calling thread, so a later construction that overwrites the statics does
        // not change the texts of this queued notice.
        final String elMensaje = Mensaje;
        final String elTitulo = titulo;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Restored just before start() because initialize(), which runs inside
                    // start(), reads the statics.
                    Mensaje = elMensaje; titulo = elTitulo;
                    new NotificacionInformacionConSoporteControlador().start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }


    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {

        try {
            // A case-insensitive "os x" match selects the AWT Desktop browser on macOS; other
            // systems use JavaFX HostServices.
            String sistemaOperativo = AppPaths.getOsName();
            if (sistemaOperativo.toLowerCase().contains("os x"))
                Desktop.getDesktop().browse(new URL("https://www.soporte-firma.example/").toURI());
            else {
                // The Hyperlink only holds the address text for showDocument; it is not placed in
                // the scene.
                hyperlink = new Hyperlink();
                hyperlink.setText("https://www.soporte-firma.example/");
                setHostServices(getHostServices());
                hostServices.showDocument(hyperlink.getText());

            }
        } catch (MalformedURLException e1) {
            // Errors are only printed, and this handler does not hide the window, so the notice
            // stays open after a click on the link.
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    @FXML
    protected void handleSubmitButtonCerrar (ActionEvent event) {
        try {
            synchronized(laInstancia){
                // With a null laInstancia, synchronized throws; the catch prints it and the window
                // is not hidden.
                laInstancia.notify();
            }
            ((Node)(event.getSource())).getScene().getWindow().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
