/*
 * Shows a modal, undecorated, always-on-top window telling the user that shortcuts need
 * accessibility permission, then either starts an AgentRestarter or disables shortcuts and
 * accessibility. Callers use the boolean constructor, which keeps one shared instance in
 * laInstancia and calls its run. run boots JavaFX and calls start on the FX thread. start loads
 * the FXML with this object as controller, so initialize fills lblMensaje during loading. The two
 * FXML button handlers end the flow, and mouse press and drag on the root move the window.
 */
package Tray.Opciones.ConfiguracionMibedex;

import Tray.ConsolaControlador;
import Tray.AgentRestarter;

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
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FormularioPermisoAccesibilidadControlador extends Application implements Runnable {
	
	/**
	 * Created on the first boolean-constructor call; later calls reuse it, so its fields keep
	 * their values between displays.
	 */
	private static FormularioPermisoAccesibilidadControlador laInstancia;
	/**
	 * Position of the mouse press inside the scene, recorded on press and subtracted from the
	 * screen position on drag.
	 */
	private double xOffset = 0;
    private double yOffset = 0;
	
    
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter;
	@FXML private ImageView boximageBanner;
	@FXML private TextArea lblMensaje;
	
	@FXML private Button btnAceptar;
	@FXML private Button btnCerrar;
	
	public FormularioPermisoAccesibilidadControlador() {
	  // Stops the JavaFX runtime from exiting when its last window hides, so a later run can still
	  // show this window.
	  Platform.setImplicitExit(false);
	}
	
	/**
	 * Every call reuses the shared instance and opens a new window through run; the constructed
	 * object itself only triggers that.
	 */
	public FormularioPermisoAccesibilidadControlador(boolean seInvoco) {
	
		if (laInstancia == null) {
			laInstancia = new FormularioPermisoAccesibilidadControlador();
		}
		
	    laInstancia.run();
	}
	
	@Override // Override the start method in the Application class
	public void start(Stage primaryStage) throws Exception {
			
			Group root = new Group();
			root.setFocusTraversable(true);
				
			Scene scene = new Scene(root, 502.0
					, 282.0, Color.WHITE);
				
			final FXMLLoader loader = new FXMLLoader();
			loader.setController(this);
			loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ConfiguracionMibedex/FormularioPermisoAccesibilidadFx.fxml"));
			// load() injects the @FXML fields and calls initialize, so lblMensaje already holds
			// its text when start continues.
			flowPane = loader.load();
			flowPane.setStyle("-fx-border-color: #334261;");
			flowPane.setAccessibleText ("Agente MIBEDEX Permiso de accesibilidad");			
				
			
			URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
			scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
				
			root.getChildren().add(flowPane);
			Image imageFooter;
			try (InputStream imagenUrlFooter =  getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
				imageFooter =new Image(imagenUrlFooter);
			}
				      
			// Replaces the injected view with a new one placed directly on root at fixed
			// coordinates; boximageBanner below is handled the same way.
			boximageFooter = new ImageView();
			boximageFooter.setImage(imageFooter);
			boximageFooter.setFitWidth(33.0);
			boximageFooter.setFitHeight(33.0);
			boximageFooter.setLayoutX(437.0);
			boximageFooter.setLayoutY(20.0);
				
			root.getChildren().addAll(boximageFooter);
				
			final Separator elSeparador = new Separator (Orientation.HORIZONTAL);
			elSeparador.setMinWidth(440.0);
			elSeparador.setMaxWidth(440.0);
			elSeparador.setLayoutX(30.0);
			elSeparador.setLayoutY(65.0);
			root.getChildren().add(elSeparador);
				
			Image image;
			try (InputStream imagenUrl =  getClass().getClassLoader().getResourceAsStream("Recursos/alerta.png")) {
				image =new Image(imagenUrl);
			}
				      
			boximageBanner = new ImageView();
			boximageBanner.setImage(image);
			boximageBanner.setFitWidth(33.0);
			boximageBanner.setFitHeight(33.0);
			boximageBanner.setLayoutX(233.5);
			boximageBanner.setLayoutY(80.0);
						
			root.getChildren().addAll(boximageBanner);
				
			// Eventos para mover la ventana sin barra de título
			root.setOnMousePressed(new EventHandler<MouseEvent>() {
	            public void guardeLaPosicion(MouseEvent event)
	            {
	                xOffset = event.getSceneX();
	                yOffset = event.getSceneY();
	            }
	        		@Override
	        		public void handle(MouseEvent event) {
	        			guardeLaPosicion(event);
	        		}
	        });
	        
			root.setOnMouseDragged(new EventHandler<MouseEvent>() {
	            public void muevaLaVentana(MouseEvent event)
	            {
	            	// Keeps the grabbed point under the cursor; for example, a press at scene X
	            	// 100 followed by a drag to screen X 700 puts the window at X 600.
	            	primaryStage.setX(event.getScreenX() - xOffset);
	    			primaryStage.setY(event.getScreenY() - yOffset);
	            }
	        		@Override
	        		public void handle(MouseEvent event)
	        		{
	        			muevaLaVentana(event);
	        		}
	        });
			   
			primaryStage.setScene(scene);
			primaryStage.setTitle("Agente MIBEDEX Permiso de accesibilidad");
			primaryStage.titleProperty().set("Agente MIBEDEX Permiso de accesibilidad");
				
			// initStyle and initModality must both run before the first show. With no title bar,
			// the mouse handlers above are the only way to move the window.
			primaryStage.initStyle(StageStyle.UNDECORATED);
			primaryStage.setAlwaysOnTop(true);
			primaryStage.setResizable(false);
			
			// Con esto, se imposibilita interactuar con la consola mientras se usa el formulario.
			primaryStage.initModality(Modality.APPLICATION_MODAL);			
			
			lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
				
			primaryStage.show();
					
	}

	public void initialize () {
			AgregueElTexto();			
	}
	
	/**
	 * Agrega el texto del mensaje sobre los permisos de accesibilidad.
	 **/
	private void AgregueElTexto() {

		String elTexto = "Para poder utilizar los atajos en MIBEDEX, es necesario que tenga permisos de Accesibilidad en la m\u00e1quina, por lo cual, la misma podr\u00eda solicitarle configurarlos.";
		
		lblMensaje.setText(elTexto);
	}
	
	@FXML protected void handleSubmitButtonAceptar(ActionEvent event) {
		
	    try {
	    	// Always-on-top is cleared on the console and configuration windows before the
	    	// AgentRestarter starts. Hiding this window is the last step, so if any earlier step
	    	// throws, the exception is printed and the window stays open.
	    	if (ConsolaControlador.Instancia().stage != null) {
	    		ConsolaControlador.Instancia().stage.setAlwaysOnTop(false);
	    	} 
	    	
	    	FormularioDeConfiguracionControlador.Instancia().stage.setAlwaysOnTop(false);
	    	
	    	final AgentRestarter elHilo = new AgentRestarter();
	    	elHilo.start();
			 
			((Node)(event.getSource())).getScene().getWindow().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@FXML protected void handleSubmitButtonCerrar(ActionEvent event) {
		
		try {		 
			// If disabling throws, the hide below is skipped and the window stays shown.
			FormularioDeConfiguracionControlador.Instancia().DeshabilitarAtajosYAccesibilidad();			
			((Node)(event.getSource())).getScene().getWindow().hide();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
	    // Creating a JFXPanel starts the JavaFX toolkit if it is not running yet. start is then
	    // queued on the FX thread, where stages must be created, and each call gets a fresh Stage.
	    new JFXPanel(); // Initializes the JavaFx Platform
	    Platform.runLater(new Runnable() {
	      @Override
	      public void run() {
	        try {
	        	laInstancia.start(new Stage());
	        } catch (Exception ee) {
				ee.printStackTrace();
	        }
	      }
	    });
	}
	
}
