/*
 * Shows a borderless error notice that stays on top, with a red alert banner, and blocks the
 * caller until the user closes it. The String constructor queues the window through run() and then
 * waits on the static laInstancia; the close handler notifies that same object before ending the
 * JVM. While the notice is open, a one-second timeline started from initialize() disconnects the
 * SignatureHubClient singleton on its fifth tick. No screen position is set, so the stage keeps
 * JavaFX's default placement.
 */
package Notificaciones;

import java.io.InputStream;
import java.net.URL;

import app.session.SignatureHubClient;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class NotificacionDeErrorControlador extends Application implements Runnable {

	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private ImageView boximageBanner;
	/**
	 * Counts timeline ticks, one per second from the moment initialize() runs.
	 */
	private Integer sleep = 0;
	private Timeline timeline;
	/** la instancia de la clase **/
    public static NotificacionDeErrorControlador laInstancia;		
    /** la escena */
	public static Scene scene;     
    /** referencia al client hub */
    private SignatureHubClient elHub;          
	private double xOffset = 0;
	private double yOffset = 0;
    		
    public void start(Stage primaryStage) throws Exception {
     	Group root = new Group();
	    scene  = new Scene(root,502, 402, Color.WHITE);
	    FXMLLoader loader = new FXMLLoader();
	    loader.setController(this);	    
	    loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/FormularioErrorFx.fxml"));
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
	    // The logo's right edge, 437 + 33 = 470, matches the separator's end, 30 + 440 = 470.
	    boximageFooter.setLayoutX(437);
	    boximageFooter.setLayoutY(20);	    
	    root.getChildren().addAll(boximageFooter);		
		
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
	    elSeparador.setMinWidth(440);
	    elSeparador.setMaxWidth(440);
	    elSeparador.setLayoutX(30);    		
	    elSeparador.setLayoutY(65);
	    root.getChildren().add(elSeparador);
        
	    InputStream imagenUrl = this.getClass().getClassLoader().getResourceAsStream("Recursos/alerta_roja.png");
	    Image image = new Image(imagenUrl);	    	    
	    boximageBanner = new ImageView();	    	    
	    boximageBanner.setFitWidth(90);    		
	    boximageBanner.setFitHeight(65);    		
	    imagenUrl.close();
	    boximageBanner.setImage(image);
	    boximageBanner.setLayoutX(195);
	    boximageBanner.setLayoutY(75);
	    root.getChildren().add(boximageBanner);        			
    		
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
				primaryStage.setX(event.getScreenX() - xOffset);
				primaryStage.setY(event.getScreenY() - yOffset);
			}
		});
		
        primaryStage.setScene(scene);
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.titleProperty().set("Agente MIBEDEX");
        primaryStage.setTitle("Agente MIBEDEX");
	    primaryStage.show();
	}
    
	/**
	 * Call this off the JavaFX application thread: start() runs as a runLater task on that thread,
	 * so waiting there would keep the window from ever appearing.
	 */
	public   NotificacionDeErrorControlador(String sobreCarga) {		
		laInstancia = new NotificacionDeErrorControlador();		
		laInstancia.run();
		//**bloquea la clase hasta que se ejecute notify()
		//**lo que permite encadenar la llamada a partir de aqui **//
		synchronized (laInstancia) {
			try {
				// wait() releases the monitor, which lets the timeline's synchronized block and
				// the close handler acquire it.
				laInstancia.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();				
			}
		}
	}	
        		
    public NotificacionDeErrorControlador() {
        Platform.setImplicitExit(false);
    }        
    
    /**
     * start() gets a new instance as controller; it shares only the static laInstancia and scene
     * with the instance that waits.
     */
    public void run() {
        new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    new NotificacionDeErrorControlador().start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }
        });
    }   
     
    /**
     * Runs inside loader.load() in start(), so the countdown begins before the window is shown.
     */
    public  void initialize() {
	    //temporizador para desconexion del agente MIBEDEX
	    timeline = new Timeline(
	    new KeyFrame(Duration.seconds(1),new EventHandler<ActionEvent>() {
	    	@Override
	    	public void handle(ActionEvent event) {
		        sleep++;
	            // sleep reaches 5 once and then keeps rising, so the disconnect happens a single
	            // time, five seconds after loading, even while the window stays open.
	            if (sleep==5)
	                synchronized (laInstancia) {
	                	elHub = SignatureHubClient.getInstance();
					    elHub.disconnect();	                    
	                }
	    		} 
	    	}));
	    // Nothing here stops the timeline; it keeps ticking until the JVM exits.
	    timeline.setCycleCount(Timeline.INDEFINITE);	    	    			
		timeline.play();

    }
    
	protected @FXML void handleSubmitButtonCerrar(ActionEvent event) {
		try{

			// notify() must hold the monitor of laInstancia or it throws
			// IllegalMonitorStateException; it wakes the thread waiting in the constructor just
			// before the exit below.
			synchronized (laInstancia) {
				laInstancia.notify();
			}
			
			((Node) event.getSource()).getScene().getWindow().hide();
        	System.exit(0);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
