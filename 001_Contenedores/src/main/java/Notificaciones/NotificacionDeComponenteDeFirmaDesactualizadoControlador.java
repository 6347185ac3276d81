/*
 * Shows a borderless notice that stays on top, telling the user that the signing installers are
 * out of date, at the right edge of the primary screen. The String constructor calls run(), which
 * starts the JavaFX toolkit and queues start() on the JavaFX thread with a new instance acting as
 * the FXML controller. During loading, initialize() fills the label and the accessible text. The
 * window can be dragged from any point, and the continue handler only hides it, leaving the JVM
 * running.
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
import javafx.geometry.Rectangle2D;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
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

public class NotificacionDeComponenteDeFirmaDesactualizadoControlador extends Application implements Runnable {

	public static NotificacionDeComponenteDeFirmaDesactualizadoControlador laInstancia; 
	public static Scene scene;	
	private double xOffset = 0;
	private double yOffset = 0;
	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private ImageView boximageBanner;
	@FXML
	private Hyperlink hyperlink;
	@FXML
	private TextField txtMensaje;	
	@FXML
	Label mensaje;	
	
	/**
	 * The argument only selects this constructor, which returns once the window task is queued.
	 */
	public NotificacionDeComponenteDeFirmaDesactualizadoControlador(String sobreCarga) {
		laInstancia = new	NotificacionDeComponenteDeFirmaDesactualizadoControlador();
		laInstancia.run();  
						
	}
	
	public NotificacionDeComponenteDeFirmaDesactualizadoControlador() {
        Platform.setImplicitExit(false);
    }

	/**
	 * new JFXPanel() starts the JavaFX toolkit outside Application.launch so that the runLater
	 * task can run; start() gets a fresh instance, not laInstancia.
	 */
	public void run() {
	    new JFXPanel();
	    Platform.runLater(new Runnable() {
	        @Override
	        public void run() {
	            try {
	                new	NotificacionDeComponenteDeFirmaDesactualizadoControlador().start(new Stage());
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	       }
	    });
	}   
	
    /**
     * FXMLLoader calls this during load(), after injection, so the FXML must declare both mensaje
     * and txtMensaje or a NullPointerException follows. The embedded newline makes the label show
     * two lines.
     */
    public void initialize() {	    
	    StringBuffer mensajeCliente = new StringBuffer(200);
	    mensajeCliente.append("Los instaladores de firma digital se encuentran desactualizados."+" "); 
	    mensajeCliente.append("\n");
	    mensajeCliente.append("Para actualizarlos, contacte al Centro "+
							  "de Soporte de Firma Digital, al teléfono "+
							  "+506 5550 0100");
	    mensaje.setText(mensajeCliente.toString());
	    // The text field carries the same text as its accessible text, so screen readers announce
	    // the whole notice.
	    txtMensaje.setAccessibleText(mensajeCliente.toString());
    }	
	
    public void start(Stage primaryStage) throws Exception {
     	Group root = new Group();
	    scene  = new Scene(root,407, 213, Color.WHITE);
	    FXMLLoader loader = new FXMLLoader();
	    // Binding this instance as controller is what makes the loader inject the @FXML fields and
	    // call initialize() on it.
	    loader.setController(this);	    
	    loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/NotificacionDeComponenteDeFirmaDesactualizadoFx.fxml"));
	    flowPane = loader.load();
	    flowPane.setStyle("-fx-border-color: #334261;");	
	    URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());  
		root.getChildren().add(flowPane);		
		
	    InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
	    Image imageFooter = new Image(imagenUrlFooter);	    
	    imagenUrlFooter.close();
	    boximageFooter = new ImageView();
	    boximageFooter.setImage(imageFooter);
	    boximageFooter.setFitWidth(33);    		
	    boximageFooter.setFitHeight(33);    		
	    // The logo's right edge, 342 + 33 = 375, matches the separator's end, 30 + 345 = 375,
	    // which leaves 32 px to the scene's 407 width.
	    boximageFooter.setLayoutX(342);
	    boximageFooter.setLayoutY(20);	    
	    root.getChildren().addAll(boximageFooter);		
		
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
	    elSeparador.setMinWidth(345);
	    elSeparador.setMaxWidth(345);
	    elSeparador.setLayoutX(30);    		
	    elSeparador.setLayoutY(65);
	    root.getChildren().add(elSeparador);
        
    	root.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Records where inside the window the press landed; dragging sets the stage to the
				// screen position minus this offset, so the window follows the cursor.
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});
		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				primaryStage.setX(event.getScreenX() - xOffset);
				primaryStage.setY(event.getScreenY() - yOffset);
			}
		});
		
        primaryStage.setScene(scene);
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
		// Flush with the right edge of the usable area; on a display 1920 wide, x = 1920 - 407 =
		// 1513.
		primaryStage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
		primaryStage.setY(211);        
        primaryStage.titleProperty().set("Agente MIBEDEX");
        primaryStage.setTitle("Agente MIBEDEX");
        //para accesibilidad para lectores
        txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
	    primaryStage.show();
	}
    
	protected @FXML void handleSubmitButtonContinuar(ActionEvent event) {
		try{
			NotificacionDeComponenteDeFirmaDesactualizadoControlador laInstancia = NotificacionDeComponenteDeFirmaDesactualizadoControlador.laInstancia;
			// No System.exit here. With implicit exit off, the JavaFX runtime and the JVM stay up
			// after the window hides. The window that holds this notice is the one hidden.
			flowPane.getScene().getWindow().hide();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
