package Tray.Opciones.ConfiguracionMibedex.FormularioDeCarga;

import Tray.ConsolaControlador;
import Tray.AgentRestarter;

import actualizador.vista.ProgressPanel;

import Estados.FeatureToggle;
import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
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

import javax.swing.SwingWorker;

import app.session.AppState;
import app.system.AppPaths;
import signing.SigningService;

/**
 * Shows a progress panel while SigningService.updateNotifications runs on a SwingWorker. On
 * success it updates AppState and hides. On failure it shows the error text, support link and
 * close button.
 */
public class FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador extends Application implements Runnable{
	
	/**
	 * Created on the first opening and reused afterwards. Each opening builds a new form on it.
	 */
	private static FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador laInstancia;
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter;
	@FXML private TextArea lblMensaje;
	@FXML private Hyperlink hyperlink;
	private HostServices hostServices;
	@FXML private Button btnCerrar;
	
	private ProgressPanel elIndicadorDeProgresoUI;    
    private SwingWorker elProceso;
    private Stage stage;
    
    /**
     * Static and set by every constructor call. The worker and the result handler read it later,
     * so opening the form again before a run finishes changes the value that run applies.
     */
    private static boolean lasNotificacionesActivas;
    
		
	public FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador() {
		Platform.setImplicitExit(false);		
	}
	
	public FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador(boolean lasNotificacionesActivas) {
		
		if (laInstancia == null) {
			laInstancia = new FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador();
		}
		
		// Must be set before run(), because load() starts the worker that reads it.
		FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador.lasNotificacionesActivas = lasNotificacionesActivas;			      
			       
	    laInstancia.run();	    
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);
			
		Scene scene = new Scene(root, 508.0, 372.0, Color.WHITE);
			
		final FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ConfiguracionMibedex/FormularioDeCarga/FormularioConfiguracionMibedexCargaDeActualizacionDatosFx.fxml"));
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText ("Agente MIBEDEX Actualización de configuración");
			
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
			
		root.getChildren().add(flowPane);
		final Image imageFooter;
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
		// Placed at (216, 220) in the 508 x 372 scene, below the message.
		root.getChildren().add(this.elIndicadorDeProgresoUI.buildPanelAt(216,220));
		
		// The Stage passed in is not used. This one is kept in a field so the result handler can
		// hide it.
		this.stage = new Stage(); 
		this.stage.setScene(scene);
		this.stage.setTitle("Agente MIBEDEX Actualización de configuración");
		this.stage.titleProperty().set("Agente MIBEDEX Actualización de configuración");
			
		this.stage.initStyle(StageStyle.UNDECORATED);
		this.stage.setAlwaysOnTop(true);
		this.stage.setResizable(false);
		
		this.stage.initModality(Modality.APPLICATION_MODAL);
			
		lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		this.stage.show();
		
	}

	/**
	 * FXMLLoader calls this during load(), so the worker starts before the stage exists or is
	 * shown. The result handlers reach the stage through Platform.runLater, which runs only after
	 * start() has returned.
	 */
	public void initialize () {			
		AgregueElTexto(); // Se agrega el texto inicial, esto antes de ejecutar el proceso para que el usuario sepa qué está sucediendo.
		AgregueLaImplementacionAlProceso();
		this.elProceso.execute();
	}
		
	/**
     * Agrega el texto inicial, indicándole al usuario qué acción está sucediendo.
    **/
	private void AgregueElTexto() {
		lblMensaje.setText("Guardando la configuración");
		// Both stay hidden until the error path shows them.
		hyperlink.setVisible(false); 
		btnCerrar.setVisible(false);
	}
	
	 /**
     * Muestra un mensaje de error con más información, el enlace de soporte y el botón de cerrar.
    **/
	private void AgregueElTextoDeError() {
		// Called from done() on the Swing event thread, so JavaFX controls are changed through
		// Platform.runLater.
		Platform.runLater(new Runnable() {
            @Override
            public void run() {
            	try {
            		if (elIndicadorDeProgresoUI != null) {
                		elIndicadorDeProgresoUI.hide();
                	}
            		
            		lblMensaje.setText("No es posible modificar la configuración, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Ayuda Técnica al teléfono +000 0000 0000 o al siguiente enlace:");
    				hyperlink.setVisible(true); 
    				btnCerrar.setVisible(true);
		        } catch (Exception e) {
					e.printStackTrace();
		        }
	          }
		    });
	}
	
	/**
     * Actualiza la configuración.
    **/
	private boolean ActualiceLaConfiguracion() {		
		final SigningService elCoordinador =  new SigningService(); 
		return elCoordinador.updateNotifications(lasNotificacionesActivas);
	}
	
	/**
     * Crea el proceso encargado de actualizar las configuraciones en segundo plano, y agrega la lógica 
     * al proceso creado.
    **/
	private void AgregueLaImplementacionAlProceso() {		
		
		// Raw SwingWorker: doInBackground returns the Boolean as Object and done() casts it back.
		// The Boolean comes from a primitive, so it is never null.
		this.elProceso = new  SwingWorker() {
	        protected Boolean obtengaLaRespuesta() { 
	        	
	          	final Boolean laRespuesta = ActualiceLaConfiguracion();
	          
	            return laRespuesta; 
	        }
	        
	        @Override protected void done() {
	        	// Stays false when get() throws InterruptedException or ExecutionException,
	        	// including when updateNotifications threw. Such failures take the error path.
	        	boolean laRespuesta = false;
	        	
		        try {
					laRespuesta = (Boolean) get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
		            
	            MuestreElResultadoObtenido(laRespuesta);
	        }

	        @Override  protected Object doInBackground() throws Exception {
	            return obtengaLaRespuesta();
	        }
	    };
	}	
	
	/**
     * Se encarga de mostrar el resultado de ejecutar el proceso, actualiza el estado de la aplicación,
     * y reinicia el agente de ser necesario.
     * @param laRespuesta booleano indicando si la actualización de datos se completó correctamente o, caso contrario, si ocurrió un error.
    **/
	private void MuestreElResultadoObtenido(boolean laRespuesta) {
		/**     
    	 * Caso de éxito :
    	 * 	1. Si la consola está conectada, se habilita de nuevo la opción de configuración.
    	 * 	2. Si la nueva configuración es true, se deshabilita el estado y se reinicia el agente;
    	 *	   caso contrario, se habilita.
		 *	3. Se actualiza el AppState.notificationsActive con el dato de la nueva configuración.
    	 **/
		if (laRespuesta) {	
			// Connection states are compared by code. The console is updated through runLater
			// because this method runs on the Swing event thread.
			if (AppState.getInstance().state.getCode()==ConnectionState2.Conectado.getCode()) {
				javafx.application.Platform.runLater(
						() -> ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion()
					);
			}
			
			// true disables the certificate store and calls restart() directly on the current
			// thread; false enables it. notificationsActive is written only after restart() returns.
			if (lasNotificacionesActivas) {				
				AppState.getInstance().accessibility = FeatureToggle.Deshabilitado;			
				final AgentRestarter elCoordinador = new AgentRestarter();
				elCoordinador.restart();
			} else {
				AppState.getInstance().accessibility = FeatureToggle.Habilitado;
			}
			
			AppState.getInstance().notificationsActive = lasNotificacionesActivas;			
						
			Platform.runLater(new Runnable() {	            	    
	            @Override
	            public void run() {
	            	  try {
		            	 stage.hide();
		            } catch (Exception e) {
		            	e.printStackTrace();
		            }	      
            }}); 				
			
		} else {						
			// Caso de error -> Se muestra un mensaje con más información sobre el caso.
			AgregueElTextoDeError();
		}
	}

	public void setHostServices(HostServices hostServices){
	      this.hostServices = hostServices;
	}
	
	/**
     * Redirige a la URL de soporte.
     * @param event MouseEvent del link.
    **/
	@FXML protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			final String sistemaOperativo = AppPaths.getOsName();
			// OS names containing "os x" in any case open the link with AWT Desktop. All others
			// use the JavaFX HostServices.
			if (sistemaOperativo.toLowerCase().contains("os x")) {
				Desktop.getDesktop().browse(new URL("https://www.centro-ayuda.example/").toURI());
	        }
			else {
				// From here on the field holds this detached Hyperlink, not the one on screen. It
				// only carries the URL text.
				hyperlink = new Hyperlink();
		        hyperlink.setText("https://www.centro-ayuda.example/");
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
	}
	
	/**
     * Se encarga de cerrar la ventana actual.
     * @param event ActionEvent del botón.
    **/
	@FXML protected void handleSubmitButtonCerrar(ActionEvent event) {
		
	    // This handler runs on the JavaFX thread, so the console is updated directly.
	    try {	    	
			if (AppState.getInstance().state.getCode()==ConnectionState2.Conectado.getCode()) {
				ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion();
			}			
			
			((Node)(event.getSource())).getScene().getWindow().hide();
			
		} catch (Exception e) {
			e.printStackTrace();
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
