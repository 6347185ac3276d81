/*
 * Shows a borderless, always-on-top notice with a caller-supplied title and message and a red
 * alert icon, closed by a single button. The two-argument constructor stores the texts in static
 * fields and calls run(). run() starts the JavaFX toolkit and, on the FX thread, restores the
 * texts and has a fresh instance build the scene in start(). FXMLLoader calls initialize() during
 * load, which copies the texts into the labels and the accessible field. Closing calls notify on
 * laInstancia and hides the window.
 */
package Notificaciones;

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

public class NotificacionDeTarjetaControlador extends Application implements Runnable {
        @FXML
        private FlowPane flowPane;

        @FXML
        private ImageView boximageFooter;
        @FXML
        private ImageView boximageBanner;

        @FXML
        private Label txtMensaje;

        @FXML
        private TextField txtMensajeAccesibilidad;

        @FXML
        private Label lblTitulo;

        /**
         * handleSubmitButtonCerrar calls notify() on this object, which wakes one thread waiting
         * on its monitor, if any.
         */
        public static NotificacionDeTarjetaControlador laInstancia;

        /**
         * Static because the instance that loads the FXML is created inside run(), not by the
         * constructor that receives the text. run() captures both and sets them again just before
         * each start(), so a second construction does not change a window not yet loaded.
         */
        private static String Mensaje;
        private static String titulo;
        public static Scene scene;
        /**
         * Scene coordinates of the last press, subtracted from the pointer's screen position while
         * dragging.
         */
        private double xOffset = 0;
        private double yOffset = 0;


        /**
         * The statics are assigned before laInstancia.run() because run() reads them when it is
         * called; assigning them afterwards would queue the notice with the previous texts.
         */
        public NotificacionDeTarjetaControlador(String Mensaje, String titulo){
            laInstancia = new NotificacionDeTarjetaControlador();
            this.Mensaje = Mensaje;
            this.titulo = titulo;
            laInstancia.run();
        }
        public NotificacionDeTarjetaControlador() {
            // Keeps the JavaFX runtime running after this window closes, so later notices can
            // still open.
            Platform.setImplicitExit(false);
        }


    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        scene = new Scene(root, 502, 305, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Must come before load() so the loader injects this instance's @FXML fields and calls its
        // initialize().
        loader.setController(this);

        // Get root node from FMXL file
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/NoTarjetaConectadaFx.fxml"));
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
        // The 33 px logo at x 437 ends at 470, matching the right end of the separator (30 + 440)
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
        // The 60 px icon spans x 220 to 280, around the scene's centre at 251.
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
        // Moves the stage to the pointer's screen position minus the press offset, so the grabbed
        // point stays under the cursor.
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
        // Must be set before show(), because the style cannot change once the stage has been
        // shown.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.titleProperty().set("Agente MIBEDEX");
        primaryStage.setTitle("Agente MIBEDEX");
        txtMensajeAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
  
        primaryStage.show();
    }

        /**
         * FXMLLoader calls this during load(), after injecting the fields, so the static texts
         * must already hold this notice's values.
         */
        public void initialize() {
            txtMensaje.setText(Mensaje);
            lblTitulo.setText(titulo);
            txtMensajeAccesibilidad.setAccessibleText(Mensaje);
        }



        @Override
        public void run() {
    		// Creating a JFXPanel starts the JavaFX toolkit if needed, which Platform.runLater
    		// requires.
    		final JFXPanel fxPanel = new JFXPanel();
    		// Captured on the calling thread, so the queued task shows these texts even if another
    		// construction replaces the statics before the task runs.
    		final String elMensaje = Mensaje;
    		final String elTitulo = titulo;
    		Platform.runLater(new Runnable() {
    			@Override
    			public void run() {
                    try {
                        Mensaje = elMensaje; titulo = elTitulo;
                        new NotificacionDeTarjetaControlador().start(new Stage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                });
        }
        
        @FXML
        protected void handleSubmitButtonCerrar (ActionEvent event) {
        	try {
        		synchronized(laInstancia){
        			// If laInstancia is null, synchronized throws; the catch prints it and the
        			// hide call after this block is skipped, leaving the window open.
        			laInstancia.notify();  		
        		}
        		((Node)(event.getSource())).getScene().getWindow().hide();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
}
