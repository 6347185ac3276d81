/*
 * Shows a borderless, always-on-top window that reports a failed connection, with a message, a
 * help link and buttons to accept or retry. The string constructor stores the message in a static
 * field, creates the shared instance on first use and calls run. run starts the JavaFX toolkit and
 * schedules start on the FX thread. start loads the FXML with this object as controller, so
 * initialize reads the static message. Accepting, clicking the link or closing the window wakes
 * any thread waiting on the shared instance and swaps the tray menu items, while retrying hides
 * the window and tries to connect again.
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
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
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

import Sesiones.SessionConnector;
import app.system.AppPaths;

public class ReintentosDeConexionControlador  extends Application implements Runnable  {

	@FXML
	private ImageView boximageBanner;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private FlowPane flowPane;
	@FXML
	private Button buttonAceptar;
	@FXML
	private Button buttonReintentar;
	@FXML
	private Hyperlink hyperlink; 
	@FXML
	private Label txtMensaje;
	
	/**
	 * Single instance shared by every constructor call; all handlers lock and notify on it, so
	 * code waiting for this dialog must wait on this same object.
	 */
	public static ReintentosDeConexionControlador laInstancia;
	/**
	 * Scene of the most recently started window, held statically; the button handlers hide the
	 * window through it.
	 */
	public static Scene scene;
	
	private HostServices hostServices;
	
	@FXML
    private TextField txtMensajeAccesibilidad;
	
	/**
	 * Static so that the shared instance, built with the no-argument constructor, can read the
	 * text passed to the other constructor.
	 */
	private static String mensajeDePantalla;
	
	/**
	 * Mouse position inside the scene when a press starts; a drag subtracts it from the screen
	 * position so the window follows the pointer without jumping. Example: a press at scene (100,
	 * 40) and a drag to screen (700, 300) place the window at (600, 260).
	 */
	private double xOffset=0;
	private double yOffset=0;
	
	/**
	 * Each call replaces the message and opens a new window on the shared instance; the object
	 * being constructed here is not the one shown.
	 */
	public ReintentosDeConexionControlador(String mensajePantalla) {
		mensajeDePantalla=mensajePantalla;
		if(laInstancia == null) {
			laInstancia = new ReintentosDeConexionControlador();
		}
		laInstancia.run();
	}
	
	public ReintentosDeConexionControlador(){
		// Keeps the JavaFX runtime alive after the last window closes, so later calls can open the
		// dialog again without restarting the toolkit.
		Platform.setImplicitExit(false);
	}

	/**
	 * FXML content is added first; then the logo, a separator and the alert icon are placed over
	 * it at absolute coordinates within a 602 by 434 scene. FXMLLoader calls initialize before
	 * load returns.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		scene = new Scene(root, 602, 434, Color.WHITE);		
		FXMLLoader loader = new FXMLLoader();
		// The controller must be set before load so that the fx:id fields and handler methods bind
		// to this object.
		loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/ReintentosDeConexionFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        
        java.net.URL hojaDeEstilo =  this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		// A missing stylesheet makes getResource return null, and the next call then fails, so the
		// resource must be on the classpath.
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(flowPane);
				
		InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");	
		Image imageFooter = new Image(imagenUrlFooter);
		// Image decodes the stream in its constructor, so the stream can be closed straight away.
		imagenUrlFooter.close();
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(537);
		boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);
        
        //Separador
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(540);
        elSeparador.setMaxWidth(540);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);
        
     	
        InputStream imagenUrl = this.getClass().getClassLoader().getResourceAsStream("Recursos/alerta_roja.png");
		Image image = new Image(imagenUrl);
		imagenUrl.close();
		boximageBanner = new ImageView();
		boximageBanner.setImage(image);
		boximageBanner.setFitWidth(85);
		boximageBanner.setFitHeight(60);
		boximageBanner.setLayoutX(250);
		boximageBanner.setLayoutY(80);
        root.getChildren().add(boximageBanner);
                              
        // While the dialog is open the tray's retry item is disabled; every exit path except retry
        // re-enables it and disables the connect item.
        Tray.ConnectionTray.getInstance().disableMenuItem("Reintentar");
        
        
        // Closing the window counts as accepting: it wakes the waiting thread and restores the
        // tray items.
        primaryStage.setOnCloseRequest(new javafx.event.EventHandler<javafx.stage.WindowEvent>() {
        	@Override public void handle(javafx.stage.WindowEvent we) {
        		try{
        				synchronized (laInstancia) {
					        laInstancia.notify();
					    }
        				Tray.ConnectionTray.getInstance().disableMenuItem("Conectar");
        				Tray.ConnectionTray.getInstance().enableMenuItem("Reintentar");
        		}catch(Exception e) {
        			e.printStackTrace();
        		}

            }

        });
        
        root.setOnMousePressed(new javafx.event.EventHandler<javafx.scene.input.MouseEvent>() {
		    @Override public void handle(javafx.scene.input.MouseEvent event) {
		        xOffset = event.getSceneX();
		        yOffset = event.getSceneY();
		    }
		});
        root.setOnMouseDragged(new javafx.event.EventHandler<javafx.scene.input.MouseEvent>() {
		    @Override public void handle(javafx.scene.input.MouseEvent event) {
		        primaryStage.setX(event.getScreenX()-xOffset);
		        primaryStage.setY(event.getScreenY()-yOffset);
		    }
		});
        primaryStage.setScene(scene);
        // An undecorated stage has no title bar, which is why the mouse handlers on root move the
        // window.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.titleProperty().set("Agente MIBEDEX");
        primaryStage.setTitle("Agente MIBEDEX");
        primaryStage.show();
	}
	
	/**
	 * Creating a JFXPanel starts the JavaFX toolkit if it is not already running; start is
	 * deferred with runLater because stages may only be created on the FX application thread.
	 */
	@Override
    public void run() {
		/*
		 *  Esto inicializa el JavaFX
		 */
		new JFXPanel();
	    Platform.runLater(new Runnable() {
	        @Override
	        public void run() {
	        	try{
		       		laInstancia.start(new Stage());
	        	}catch(Exception e ){
	        		e.printStackTrace();
	        	}
	        }
	    }); 
	}

	/**
	 * FXMLLoader calls this after injecting the fields; the accessible text appends the help
	 * address to the message so that a screen reader announces both.
	 */
	public void initialize() {
		txtMensaje.setText(mensajeDePantalla);		
        txtMensajeAccesibilidad.setAccessibleText(mensajeDePantalla + ", http://www.asistencia.example/");
	}
	
	/**
	 * On macOS the link opens through AWT Desktop, and elsewhere through JavaFX HostServices.
	 * Afterwards, even if opening failed, the dialog closes the same way as with the accept
	 * button.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("os x")) {
					Desktop.getDesktop().browse(new URL("https://www.asistencia.example/").toURI());
			}else {
				hyperlink = new Hyperlink();  
				hyperlink.setText("https://www.asistencia.example/");  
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
			Tray.ConnectionTray.getInstance().disableMenuItem("Conectar");
			Tray.ConnectionTray.getInstance().enableMenuItem("Reintentar");
			synchronized (laInstancia) {
		        laInstancia.notify();
		    }
			laInstancia.scene.getWindow().hide();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@FXML
	protected void handleSubmitButtonAceptar(ActionEvent event) {
		try {
			synchronized (laInstancia) {
		        laInstancia.notify();
		    }
			Tray.ConnectionTray.getInstance().disableMenuItem("Conectar");
			Tray.ConnectionTray.getInstance().enableMenuItem("Reintentar");
			laInstancia.scene.getWindow().hide();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setHostServices(HostServices hostServices) {
	   this.hostServices = hostServices;
	}
	
	/**
	 * Retry neither notifies waiting threads nor changes the tray items; it hides the window,
	 * pauses two seconds on the calling thread, then asks a new SessionConnector to connect if
	 * ready.
	 */
	@FXML
	protected void handleSubmitButtonReintentar(ActionEvent event) {
		try {
			laInstancia.scene.getWindow().hide();
			Thread.sleep(2000);
			SessionConnector elValidador = new SessionConnector();
			elValidador.connectIfReady();	
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
