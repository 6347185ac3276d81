/*
 * Shows a small borderless, always-on-top notice telling the holder that verification is
 * unfinished, with a link that opens the verification page in a browser. The String constructor
 * stores one instance in laInstancia and calls run(). run() starts the JavaFX toolkit and queues,
 * on the FX thread, a fresh instance whose start() builds the scene from FXML with itself as
 * controller. FXMLLoader then calls initialize(), which fills the label from AppState, so AppState
 * must hold the name before the notice is shown. Either click handler opens the page and then
 * hides the window of the static scene.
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
import javafx.geometry.Rectangle2D;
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
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import app.session.AppState;
import app.system.AppPaths;

public class NotificacionDeFirmaNoCompletaControlador extends Application implements Runnable {
    /**
     * Set only by the String constructor; the handlers reach the static scene through it, and it
     * is not the instance that acts as FXML controller.
     */
    public static NotificacionDeFirmaNoCompletaControlador laInstancia;

    /**
     * Static and replaced by every start(), so it refers to the most recently built notice.
     */
    public static Scene scene;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;
    @FXML
    private ImageView boximageBanner;
    @FXML
    private Hyperlink hyperlink;
    private HostServices hostServices;

    /**
     * Scene coordinates of the last mouse press, kept so that dragging moves the window without it
     * jumping under the cursor.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    @FXML
    private TextField txtMensaje;

    @FXML
    Label mensaje;

    /**
     * The argument is never read; it only selects the constructor that shows the notice rather
     * than one that just creates an instance.
     */
    public NotificacionDeFirmaNoCompletaControlador(String sobreCarga) {
        laInstancia = new NotificacionDeFirmaNoCompletaControlador();
        laInstancia.run();

    }

    public NotificacionDeFirmaNoCompletaControlador() {
        // Keeps the JavaFX runtime alive after the notice window closes, so the same process can
        // still show later notices.
        Platform.setImplicitExit(false);

    }

    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit if it is not running, which
        // Platform.runLater needs; the panel is not used afterwards.
        final JFXPanel fxPanel = new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new instance, not this one, becomes the FXML controller, so its @FXML
                    // fields are the ones that get injected.
                    new NotificacionDeFirmaNoCompletaControlador().start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        scene = new Scene(root, 407, 213, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Must come before load(), because the loader injects the @FXML fields into this instance
        // and calls its initialize().
        loader.setController(this);

        // Get root node from FMXL file
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/NotificacionDeFirmaNoCompletaFx.fxml"));
        // load() runs initialize() before it returns, so the message label is already filled at
        // this point.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");

        // Cargo el estilo css multiplaforma
        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");

        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        // Add parent node to root node of scene
        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        // The 33 px logo at x 342 ends at 375, the same right edge as the separator, which starts
        // at 30 and is 345 wide.
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(342);
        boximageFooter.setLayoutY(20);

        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(345.0);
        elSeparador.setMaxWidth(345.0);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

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

        // Placing the stage at the pointer's screen position minus the saved press offset keeps
        // the grabbed point under the cursor; a press at scene (100, 20) dragged to screen (900,
        // 300) puts the window at (800, 280).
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
        // Must be set before show(), because a stage's style cannot change once it has been shown.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        // Aligns the window's right edge with the primary screen's usable area; with a visual maxX
        // of 1920 the window starts at x 1513 (1920 − 407).
        primaryStage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
        primaryStage.setY(45.0);
        primaryStage.titleProperty().set("Agente MIBEDEX");
        primaryStage.setTitle("Agente MIBEDEX");
        // txtMensaje comes from the FXML by fx:id; it is the screen-reader target that carries the
        // full message with the address.
        txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        primaryStage.show();
    }


    /**
     * Called by FXMLLoader during load(). The text begins with AppState's holderName.
     */
    public void initialize() {
        final StringBuffer mensajeCliente = new StringBuffer(200);

        mensajeCliente.append(AppState.getInstance().holderName);
        mensajeCliente.append(", ");
        mensajeCliente.append("usted no ha finalizado el proceso de verificación de MIBEDEX. ");
        mensajeCliente.append("\n");
        mensajeCliente.append("Por favor diríjase al siguiente enlace para completarlo:");

        // The accessible text repeats the visible message and appends the verification page
        // address, so screen readers announce the link that the label does not show.
        mensaje.setText(mensajeCliente.toString());
        txtMensaje.setAccessibleText(mensajeCliente.toString() + " https://www.verificacion-firma.example/verificacion");
    }


    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {

        try {
            // A case-insensitive match on "os x" sends macOS to the AWT Desktop browser call; any
            // other name goes through JavaFX HostServices instead.
            String sistemaOperativo = AppPaths.getOsName();
            if (sistemaOperativo.toLowerCase().contains("os x"))
                Desktop.getDesktop().browse(new URL("https://www.verificacion-firma.example/verificacion/Verificacion.aspx?auth=1").toURI());
            else {
                // The Hyperlink only carries the address text passed to showDocument; it is never
                // added to the scene.
                hyperlink = new Hyperlink();
                hyperlink.setText("https://www.verificacion-firma.example/verificacion/Verificacion.aspx?auth=1");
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
        // Hiding has its own try, so the window closes even when opening the browser failed;
        // laInstancia.scene resolves to the static field, so the most recently built notice is the
        // one hidden.
        try {
            laInstancia.scene.getWindow().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }

    /**
     * Same steps as handleSubmitButtonUrl, but for an ActionEvent instead of a mouse event.
     */
    @FXML
    protected void handleSubmitButtonAceptar(ActionEvent event) {
        try {
            String sistemaOperativo = AppPaths.getOsName();
            if (sistemaOperativo.toLowerCase().contains("os x"))
                Desktop.getDesktop().browse(new URL("https://www.verificacion-firma.example/verificacion/Verificacion.aspx?auth=1").toURI());
            else {
                hyperlink = new Hyperlink();
                hyperlink.setText("https://www.verificacion-firma.example/verificacion/Verificacion.aspx?auth=1");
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
        try {
            laInstancia.scene.getWindow().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the notice through the String constructor rather than Application.launch, so the
     * toolkit is started by the JFXPanel in run().
     */
    public static void main( String[] args ) {
        new NotificacionDeFirmaNoCompletaControlador("");

    }

}
