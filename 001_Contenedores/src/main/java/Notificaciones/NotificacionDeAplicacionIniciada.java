/*
 * Shows a small borderless notice window that stays on top, at the top-right corner of the primary
 * screen. The window is built from an FXML layout, with a footer logo, a separator and a help
 * image added on top. The String constructor, or main, calls run(), which starts the JavaFX
 * toolkit and queues start() on the JavaFX thread with a fresh instance that acts as the FXML
 * controller. The window can be dragged from any point, and the accept handler hides it and ends
 * the JVM.
 */
package Notificaciones;

import java.io.InputStream;
import java.net.URL;

import app.system.AppPaths;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NotificacionDeAplicacionIniciada extends Application implements Runnable {

	public static NotificacionDeAplicacionIniciada laInstancia; 
	public static Scene scene;	
	/**
	 * Cursor position inside the scene at the moment of the press; the drag handler subtracts it
	 * so the grabbed point stays under the cursor.
	 */
	private double xOffset = 0;
	private double yOffset = 0;
	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private ImageView boximageBanner;
	@FXML
	private ImageView boximageAyuda;	
	/**
	 * Filled as a side effect of definirImagenPorSO() and closed in start() once the help image
	 * has been decoded.
	 */
	InputStream imagenUrlAyuda;
	Image imageAyuda;		
	@FXML
	Label mensaje;	
						    
	/**
	 * The argument is ignored, and the constructor returns as soon as the window task is queued,
	 * without waiting for the window to show.
	 */
	public NotificacionDeAplicacionIniciada(String mensajeDeEjecucion) {
		laInstancia = new	NotificacionDeAplicacionIniciada();
		laInstancia.run();  
						
	}
	
	/**
	 * With implicit exit off, hiding the last window leaves the JavaFX runtime up, so the program
	 * ends through System.exit in the accept handler.
	 */
	public NotificacionDeAplicacionIniciada() {
        Platform.setImplicitExit(false);
    }

    public void start(Stage primaryStage) throws Exception {
     	Group root = new Group();
	    scene  = new Scene(root,447, 292, Color.WHITE);
	    FXMLLoader loader = new FXMLLoader();
	    // Giving the controller here makes the loader inject the @FXML fields of this instance and
	    // call its initialize().
	    loader.setController(this);	    
	    loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/NotificacionDeAplicacionIniciadaFX.fxml"));
	    flowPane = loader.load();
	    flowPane.setStyle("-fx-border-color: #334261;");	
	    URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());  
		root.getChildren().add(flowPane);		
		
	    InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
	    Image imageFooter = new Image(imagenUrlFooter);	    
	    imagenUrlFooter.close();
	    // A new view replaces any injected one and goes straight onto root; its right edge, 382 +
	    // 33 = 415, matches the separator's end, 30 + 385 = 415.
	    boximageFooter = new ImageView();
	    boximageFooter.setImage(imageFooter);
	    boximageFooter.setFitWidth(33);    		
	    boximageFooter.setFitHeight(33);    		
	    boximageFooter.setLayoutX(382);
	    boximageFooter.setLayoutY(20);	    
	    root.getChildren().addAll(boximageFooter);		
		
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
	    elSeparador.setMinWidth(385);
	    elSeparador.setMaxWidth(385);
	    elSeparador.setLayoutX(30);    		
	    elSeparador.setLayoutY(65);
	    root.getChildren().add(elSeparador);
        
        // definirImagenPorSO() has to run first because it sets imagenUrlAyuda, which the next
        // line closes.
        imageAyuda = new Image(definirImagenPorSO());
        imagenUrlAyuda.close();
        boximageAyuda = new ImageView();
        root.getChildren().addAll(imageViewDeLaImagen(imageAyuda));
                
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Example: a press at scene (100, 20) followed by a drag to screen (800, 300) puts
				// the window at (700, 280).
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
				
     	InputStream laDireccionDeImagen = this.getClass().getClassLoader().getResourceAsStream("Recursos/ClienteMultiplataforma.png");
    	Image laImagenDeAplicacion = new Image(laDireccionDeImagen);    	
    	laDireccionDeImagen.close();
    	primaryStage.getIcons().add(laImagenDeAplicacion);        
    	primaryStage.titleProperty().set("Agente MIBEDEX");
    	primaryStage.setTitle("Agente MIBEDEX");
        primaryStage.setScene(scene);
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
		// Right-aligned to the usable screen area; on a screen 1920 wide the window starts at x
		// 1920 - 447 = 1473.
		primaryStage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
		primaryStage.setY(45);
        
	    primaryStage.show();
	}
    
    public void initialize() {


    }   

    /**
     * Creating a JFXPanel starts the JavaFX toolkit without Application.launch, which
     * Platform.runLater needs; start() then runs on a new instance, not on laInstancia.
     */
    public void run() {
        new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    new	NotificacionDeAplicacionIniciada().start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }
        });
    }   
	
	/**
	 * The leading slash resolves these paths from the classpath root. The stream is kept in
	 * imagenUrlAyuda so the caller can close it.
	 */
	public InputStream definirImagenPorSO(){			                
        String imagenSO = null;
        if(AppPaths.isWindows()) {
	        //imagen para Windows        
    		imagenSO = "/Recursos/AyudaTray.png";
        } else { 
	        //imagen para ubuntu
            imagenSO = "/Recursos/AyudaJFrameubuntu.png";	
        }
        imagenUrlAyuda = NotificacionDeAplicacionIniciada.class.getResourceAsStream(imagenSO);
		return imagenUrlAyuda;
	}
    
    /**
     * boximageAyuda must already hold a view. Windows gets a 200x160 box at (90, 100); other
     * systems get a 390x120 strip at (20, 110).
     */
    public ImageView imageViewDeLaImagen(Image imageAyuda){
    	if (AppPaths.isWindows()) {
	        boximageAyuda.setImage(imageAyuda);
	        boximageAyuda.setFitHeight(160); 
	        boximageAyuda.setFitWidth(200);    		
	        boximageAyuda.setLayoutX(90);	        
	        boximageAyuda.setLayoutY(100);
    	}else {
            boximageAyuda.setImage(imageAyuda);
            boximageAyuda.setFitHeight(120);    		
            boximageAyuda.setFitWidth(390);
	        boximageAyuda.setLayoutX(20);	        
	        boximageAyuda.setLayoutY(110);	            		
	    }	    	
		return boximageAyuda;    	
    }    
      
    
	protected @FXML void handleSubmitButtonAceptar(ActionEvent event) {
		try{
			NotificacionDeAplicacionIniciada laInstancia = NotificacionDeAplicacionIniciada.laInstancia;
			scene.getWindow().hide();
			System.exit(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}    
    
    public static void main(String[] args) {
        new	NotificacionDeAplicacionIniciada("");
    }
    
}
