package Tray;

import Contenedores.InformacionDeVersion;
import app.session.AppState;

import java.awt.MenuItem;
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
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JMenuItem;

public class FormularioAcercaDeControlador  extends Application implements Runnable {

    /**
     * Shared instance that every constructor configures and shows, created lazily by the first
     * such call; the object built by the menu-item constructors is not the one they display.
     */
    private static FormularioAcercaDeControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private Label lblVersion;

    @FXML
    private Label lblCopyright;

    private MenuItem laOpcionAcercaDe;
    private JMenuItem laOpcionAcercaDeLinux;

    /**
     * Chooses which of the two stored menu items handleSubmitButtonCerrar re-enables; whichever
     * constructor ran last sets it.
     */
    private boolean EsLinux=false;

    /**
     * Scene coordinates of the last mouse press, kept so the grabbed point stays under the cursor
     * while the undecorated window is dragged.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    @FXML
    private TextField txtMensaje;

    @FXML
    private Button btnCerrar;

    public FormularioAcercaDeControlador(){//Evita que JavaFX termine al cerrarse la ultima ventana.
        Platform.setImplicitExit(false);
    }

    /**
     * Reuses the shared instance if one exists, so a repeated opening overwrites its menu item and
     * flag rather than creating a new controller; each call still opens a fresh Stage.
     */
    public FormularioAcercaDeControlador(MenuItem laOpcionAcercaDe) {

        if(laInstancia==null){
            laInstancia = new FormularioAcercaDeControlador();
        }
        laInstancia.EsLinux =false;
        laInstancia.laOpcionAcercaDe = laOpcionAcercaDe;
        laInstancia.run();
    }

    public FormularioAcercaDeControlador(JMenuItem laOpcionAcercaDeLinux) {

        if(laInstancia==null){
            laInstancia = new FormularioAcercaDeControlador();
        }
        laInstancia.EsLinux =true;
        laInstancia.laOpcionAcercaDeLinux = laOpcionAcercaDeLinux;
        laInstancia.run();
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 502, 322, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Setting the controller here binds the @FXML fields to this instance, and FXMLLoader
        // calls the public initialize() during load(), so the labels are filled before the scene
        // is shown.
        loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/FormularioAcercaDeFx.fxml"));
        this.flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Acerca de Agente MIBEDEX");

        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        // getResource returns null when the stylesheet is not on the classpath; toExternalForm()
        // would then throw and start() would end before the window is shown.
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(this.flowPane);

        //Agrega la imagen del footer
        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        // A new ImageView replaces the injected one and goes straight into the root Group: at x
        // 437 and width 33 its right edge sits at 470, the same as the separator's (30 + 440).
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(437);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(440);
        elSeparador.setMaxWidth(440);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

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
                // Window position is the cursor's screen position minus the press offset: pressing
                // at scene (100, 20) and dragging to screen (600, 400) moves the window to (500,
                // 380).
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
        });

        primaryStage.setScene(scene);
        primaryStage.setTitle("Acerca de Agente MIBEDEX");
        primaryStage.titleProperty().set("Acerca de Agente MIBEDEX");
        // initStyle and initModality only take effect before the stage is first shown; UNDECORATED
        // removes the title bar, which is why the drag handlers above are needed.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        primaryStage.show();
    }

    private void AgregueElTexto(){
        // Appends ".0" to InformacionDeVersion.VERSION and takes the year from AppState;
        // txtMensaje repeats the same text so accessibility tools can read it.
        lblVersion.setText("Versión " + InformacionDeVersion.VERSION + ".0\nTodos los derechos reservados. " + AppState.getInstance().currentYear);
        lblCopyright.setText("© Organización Ejemplo.");

        txtMensaje.setAccessibleText("Versión " + InformacionDeVersion.VERSION + ".0\n Todos los derechos reservados. " + AppState.getInstance().currentYear + "\n © Organización Ejemplo.");

    }

    public void initialize() {
        AgregueElTexto();
    }


    @FXML
    protected void handleSubmitButtonCerrar(ActionEvent event) {
        try
        {
            // notify() needs the monitor of laInstancia and wakes at most one thread waiting on
            // it.
            synchronized (laInstancia) {
                laInstancia.notify();
            }
            if(laInstancia.EsLinux){
                laInstancia.laOpcionAcercaDeLinux.setEnabled(true);
            }else{
                laInstancia.laOpcionAcercaDe.setEnabled(true);
            }
            ((Node)(event.getSource())).getScene().getWindow().hide();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Inicializa el toolkit de JavaFX
        new JFXPanel();
        // Stages must be created and shown on the JavaFX application thread, so start() is queued
        // there rather than called on the caller's thread; its exceptions are only printed.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                try {
                    laInstancia.start(new Stage());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
