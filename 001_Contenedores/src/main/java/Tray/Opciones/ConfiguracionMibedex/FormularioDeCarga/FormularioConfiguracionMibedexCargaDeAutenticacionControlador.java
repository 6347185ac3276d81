package Tray.Opciones.ConfiguracionMibedex.FormularioDeCarga;

import Contenedores.signingresponse.SignStartResponse;

import Tray.Opciones.ConfiguracionMibedex.FormularioConfiguracionMibedexAutenticacionControlador;
import Tray.ConfigurationOption;

import actualizador.vista.ProgressPanel;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.SwingWorker;

import signing.SigningService;

/**
 * Shows a progress panel while SigningService.requestAuthentication runs on a SwingWorker. It then hides
 * and opens FormularioConfiguracionMibedexAutenticacionControlador, passing the response when it
 * succeeded and only the option otherwise.
 */
public class FormularioConfiguracionMibedexCargaDeAutenticacionControlador extends Application implements Runnable{
	
	/**
	 * Created on the first opening and reused afterwards. Each opening builds a new form on it.
	 */
	private static FormularioConfiguracionMibedexCargaDeAutenticacionControlador laInstancia; 
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter;
	@FXML private TextField lblMensaje;
	private ProgressPanel elIndicadorDeProgresoUI; 
	private SwingWorker elProceso; 
	private Stage stage;
	
	/**
	 * La acción que se desea realizar cuando se acepte la autenticación.
	 **/
	private static ConfigurationOption laOpcionConfigurar;
		
	public FormularioConfiguracionMibedexCargaDeAutenticacionControlador() {
	    Platform.setImplicitExit(false);		
	}
	
	public FormularioConfiguracionMibedexCargaDeAutenticacionControlador(ConfigurationOption unaOpcionDeconfiguracion) {
		
		if (laInstancia == null) {
			laInstancia = new FormularioConfiguracionMibedexCargaDeAutenticacionControlador();
		}
		
		// Static and overwritten by every call, and it must be set before run(). The result
		// handler reads it when the worker finishes, so a second opening before then changes the
		// option the first one passes on.
		laOpcionConfigurar = unaOpcionDeconfiguracion;			      
	       
	    laInstancia.run();	    
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);
			
		Scene scene = new Scene(root, 508.0, 317.0, Color.WHITE);
			
		final FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ConfiguracionMibedex/FormularioDeCarga/FormularioConfiguracionMibedexCargaDeAutenticacionFx.fxml"));
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText ("Agente MIBEDEX Solicitud de autenticación");
			
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
			
		root.getChildren().add(flowPane);
		Image imageFooter;
		try (InputStream imagenUrlFooter =  getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
			imageFooter =new Image(imagenUrlFooter);
		}
			      
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33.0);
		boximageFooter.setFitHeight(33.0);
		boximageFooter.setLayoutX(443.0);
		boximageFooter.setLayoutY(20.0);
			
		root.getChildren().addAll(boximageFooter);
			
		final Separator elSeparador = new Separator (Orientation.HORIZONTAL);
		elSeparador.setMinWidth(446.0);
		elSeparador.setMaxWidth(446.0);
		elSeparador.setLayoutX(30.0);
		elSeparador.setLayoutY(65.0);
		root.getChildren().add(elSeparador);
		
		this.elIndicadorDeProgresoUI = new ProgressPanel();	
		// At (216, 160) in the 508 x 317 scene, under the message.
		root.getChildren().add(this.elIndicadorDeProgresoUI.buildPanelAt(216,160));
		
		// The Stage passed in is not used. This one is kept so the result handler can hide it.
		this.stage = new Stage(); 
		this.stage.setScene(scene);
		this.stage.setTitle("Agente MIBEDEX Solicitud de autenticación");
		this.stage.titleProperty().set("Agente MIBEDEX Solicitud de autenticación");
			
		this.stage.initStyle(StageStyle.UNDECORATED);
		this.stage.setAlwaysOnTop(true);
		this.stage.setResizable(false);
		
		this.stage.initModality(Modality.APPLICATION_MODAL);
			
		lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		this.stage.show();
		
	}

	/**
	 * FXMLLoader calls this during load(), so the request starts before the stage is shown.
	 */
	public void initialize () {			
		AgregueElTexto(); // Se agrega el texto inicial, esto antes de ejecutar el proceso para que el usuario sepa qué está sucediendo.
		AgregueLaImplementacionAlProceso();
		this.elProceso.execute();
	}
	
	/**
	 * Agrega el texto inicial.
	 **/
	private void AgregueElTexto() {
		lblMensaje.setText("Cargando la configuración");
	}
	
	/**
	 * Inicia el proceso de carga de la solicitud de autenticación del usuario.
	 **/
	private SignStartResponse SoliciteLaAutenticacion() {		
		final SigningService elCoordinador =  new SigningService(); 
		return elCoordinador.requestAuthentication();
	}
	
	  /**
	   * Crea el proceso encargado de solicitar el acceso a la configuración en segundo plano, y agrega la lógica 
	   * al proceso creado.
	 **/
	private void AgregueLaImplementacionAlProceso() {
					
		this.elProceso = new  SwingWorker() {
	        protected SignStartResponse obtengaLaRespuesta() { 
	        	
	        	final SignStartResponse laRespuesta = SoliciteLaAutenticacion();
	          
	            return laRespuesta; 
	        }
	        
	        @Override protected void done() {
	        	
	        	// Passed on unchanged when get() throws InterruptedException or
	        	// ExecutionException, including when requestAuthentication threw.
	        	SignStartResponse laRespuesta = new SignStartResponse(false);
	        	
		        try {
					laRespuesta = (SignStartResponse) get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
		            
	            // Runs on the Swing event thread after doInBackground has finished.
	            MuestreElResultadoObtenido(laRespuesta);
	        }

	        @Override  protected Object doInBackground() throws Exception {
	            return obtengaLaRespuesta();
	        }
	    };
	}
	
	/**
	 * Se encarga de mostrar el resultado de ejecutar el proceso para solicitar el acceso a la configuración.
	 * Luego, abre el siguiente formulario, con la respuesta si la solicitud fue correcta o solo con la opción en caso contrario.
	 * @param laRespuesta respuesta de la solicitud de autenticación.
	**/
	private void MuestreElResultadoObtenido(SignStartResponse laRespuesta) {
		
		// The hide is queued to the JavaFX thread. The next form is created right away on this
		// thread without waiting for it.
		Platform.runLater(new Runnable() {	            	    
	            @Override
	            public void run() {
	            	  try {
		            	 stage.hide();
		            } catch (Exception e) {
		            	e.printStackTrace();
		            }	                
	            }});
		
		if (laRespuesta.succeeded) {
			new FormularioConfiguracionMibedexAutenticacionControlador(laRespuesta, laOpcionConfigurar);
		} else {
			new FormularioConfiguracionMibedexAutenticacionControlador(laOpcionConfigurar);
		}		
	}
	
	/**
	 * Ejecuta el formulario.
	**/
	 @Override
	 public void run() {
		 // JFXPanel starts the JavaFX toolkit if needed. start() then runs on the JavaFX thread
		 // with a fresh Stage.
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
