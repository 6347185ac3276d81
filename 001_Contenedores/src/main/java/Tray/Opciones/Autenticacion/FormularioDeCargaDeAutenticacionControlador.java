/*
 * Shows a small borderless, always-on-top modal window with a progress indicator while an identity
 * query runs in the background, then hides it and opens the authentication form with the answer.
 * The constructor taking an identification stores it in a static field, creates one shared
 * instance on the first call, and calls run on that instance. run starts the JavaFX toolkit and
 * schedules start on the FX thread. start loads the FXML with this object as controller, which
 * makes the loader call initialize and launch the SwingWorker. The worker's done method then hands
 * the result to the next form.
 */
package Tray.Opciones.Autenticacion;

import actualizador.vista.ProgressPanel;
import consultas.ConsultaServicio;
import Contenedores.responses.SignatureResponse;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.SwingWorker;

/**
 * @see: Descripción: El objetivo de esta clase es mostrar el indicador de progreso de esta UI
 * 	 				  para que el usuario vea que el sistema está haciendo algo.
 */
public class FormularioDeCargaDeAutenticacionControlador extends Application implements Runnable {

	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private Label lblMensaje;
	private static String laIdentificacion;
	private ProgressPanel elIndicadorDeProgresoUI;
	private SwingWorker elProceso;
	private static FormularioDeCargaDeAutenticacionControlador laInstancia;
	private Stage stage;
	@FXML
	private TextField txtMensajeAccesibilidad;

	/**
	 * @see Descripción: Constructor de la clase.
	 */
	public FormularioDeCargaDeAutenticacionControlador() {
			
			// Keeps the JavaFX runtime alive after this window is hidden, so later windows can
			// still be opened on the same toolkit.
			Platform.setImplicitExit(false);
	}

	/**
	 * @param laIdentificacion la identificación.
	 * @see Descripción: El objetivo de la clase es abierta el formulario del indicador de progreso para que la persona sepa que 
	 * 					 el sistema está haciendo algo.
	 */
	public FormularioDeCargaDeAutenticacionControlador(String laIdentificacion){
		
		// Only the first call creates the shared instance. Later calls reuse it, so start runs
		// again on the same object and replaces its stage and worker.
		if(laInstancia == null) {
			laInstancia = new FormularioDeCargaDeAutenticacionControlador();
		}
		
		// Static, so the worker on the shared instance reads the identification from the most
		// recent call when it runs.
		FormularioDeCargaDeAutenticacionControlador.laIdentificacion =laIdentificacion;
		laInstancia.run();
	}	
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);
		Scene scene = new Scene(root, 508, 317, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();
    	// Makes FXMLLoader inject the fx:id fields into this object and call its public initialize
    	// during load(), so the query starts before the stage is shown.
    	loader.setController(this);
    	loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/Autenticacion/FormularioDeCargaDeAutenticacionFx.fxml"));

		flowPane=(FlowPane)loader.load();		
		flowPane.setStyle("-fx-border-color: #334261;");		
		flowPane.setAccessibleText("Agente MIBEDEX Autenticación");
		
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);
		

		/* ********************************************
		 * Añadir el recurso de imagen del logo       *
		 **********************************************/

		javafx.scene.image.Image imageFooter = null;
		
		// Try-with-resources closes the stream once the Image constructor has read it.
		try (InputStream imagenUrlFooter =  getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
			imageFooter = new javafx.scene.image.Image(imagenUrlFooter);
		}
		
		// Replaces any injected view with a new 33x33 logo placed at (443, 20) directly on the
		// Group root.
		boximageFooter = new javafx.scene.image.ImageView();
		boximageFooter.setImage(imageFooter);
		
        boximageFooter.setFitWidth(33.0);
        boximageFooter.setFitHeight(33.0);
        boximageFooter.setLayoutX(443.0);
        boximageFooter.setLayoutY(20.0);
        root.getChildren().addAll(boximageFooter);
        
		/******************************
		 * Añadir el separador        *
		 ******************************/
        Separator elSeparador = new Separator(javafx.geometry.Orientation.HORIZONTAL);
		final int anchoDelSeparador = 446;
		elSeparador.setMinWidth(anchoDelSeparador);
		elSeparador.setMaxWidth(anchoDelSeparador);
		elSeparador.setLayoutX(30.0);
		elSeparador.setLayoutY(65.0);		
        root.getChildren().add(elSeparador);
				
		/***********************************
		 * Añadir al contenedor principal *
		 **********************************/
        elIndicadorDeProgresoUI = new ProgressPanel();        
        root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(216, 160));
				
        // The window is built on a new Stage, not on the stage passed to start.
        stage = new Stage();
		stage.setScene(scene);
		stage.setTitle("Agente MIBEDEX Autenticación");
		stage.titleProperty().set("Agente MIBEDEX Autenticación");
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		// Application-modal blocks input to the program's other JavaFX windows until this one is
		// hidden.
		stage.initModality(Modality.APPLICATION_MODAL);		
		
		txtMensajeAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		stage.show();
	}

	/**
	 * Called by FXMLLoader during load. The label text is set first, then the worker is built, and
	 * only then is it executed.
	 */
	public void initialize() {
		AgregueElTexto();
		AgregueLaImplementacionAlProceso();
		elProceso.execute();
	}
	private void AgregueElTexto() {
		lblMensaje.setText("Cargando la solicitud de autenticación");
		txtMensajeAccesibilidad.setAccessibleText("Cargando la solicitud de autenticación");
	}
	/**
	 * @see     Descripción: Solicita al sistema que autentique a la persona.
	 * @return  la respuesta del sistema.
	 */
	private SignatureResponse SoliciteLaAutenticacion() {
		ConsultaServicio elCoordinador = new ConsultaServicio();		
		return elCoordinador.queryIdentity(laIdentificacion);
	}

	private void AgregueLaImplementacionAlProceso() {
		
        // doInBackground runs the query on a worker thread, and done runs afterwards on the Swing
        // event thread.
        elProceso = new SwingWorker() {
        	
        	protected SignatureResponse obtenerRespuesta() {
        		SignatureResponse laRespuesta = SoliciteLaAutenticacion();
        		return laRespuesta;
        	}
        	
            // Runs once the background work has finished.
            protected void done() {
            	// The default false response is used if get() throws, so the next form never
            	// receives null.
            	SignatureResponse elResultado = new SignatureResponse(false);
                try {
                	elResultado = (SignatureResponse) get();                	
                    } catch(InterruptedException e) {
						e.printStackTrace();
					} catch(ExecutionException e) {
						e.printStackTrace();
					}
                    MuestreElResultadoObtenido(elResultado);
            }

			@Override
			protected Object doInBackground() throws Exception {
				return obtenerRespuesta();
			}
        }; 
	}
	
	private void MuestreElResultadoObtenido(SignatureResponse elResultado) {
		
		// The stage may only be touched on the FX thread, so hiding is queued there. The next form
		// is created right away on the Swing thread without waiting for the hide.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				try {
					stage.hide();					 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		new FormularioDeAutenticacionControlador(elResultado,laIdentificacion);
	}

	@Override
	public void run() {
		
		// Creating a JFXPanel starts the JavaFX toolkit, which Platform.runLater needs. The object
		// itself is not used.
		@SuppressWarnings("unused")
		JFXPanel nd = new JFXPanel();
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				/************************
				 * Create the application
				 *************************/
				try {
					laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
