/*
 * Shows a small undecorated, always-on-top modal window with a progress indicator while a
 * signature request is fetched in the background, then passes the outcome to the mobile PIN unlock
 * signing form. The public constructor stores the device data in a static field and calls run on a
 * shared singleton. Run starts the JavaFX toolkit and builds the window on the FX thread. Loading
 * the FXML calls initialize, which sets the message and launches a SwingWorker; its done step
 * hides the window and opens the next form with either the response or an error flag.
 */
package Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga;

import Contenedores.Respuestas.SignatureRefreshResponse;
import Contenedores.Autenticacion.Dispositivo;

import Tray.Opciones.DesbloqueoPinMovil.FormularioDesbloqueoMovilFirmaControlador;

import Coordinacion.SignatureService;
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

public class FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador extends Application implements Runnable {

	/**
	 * Single controller that actually owns the window; every call of the device constructor reuses
	 * it, so its stage, worker and progress panel are replaced on each new request.
	 */
	private static FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador laInstancia;
	
	@FXML
	private FlowPane flowPane;

	@FXML
    private ImageView boximageFooter;

	@FXML
	private TextField lblMensaje;
	
	/**
	 * Static so that the singleton, not the short-lived object built by the constructor, can pass
	 * the device on to the signing form; each new request overwrites it.
	 */
	private static Dispositivo losDatosDelDispositivoMovil;
	
	private ProgressPanel elIndicadorDeProgresoUI;
	
	private SwingWorker elProceso;
	
	private Stage stage;
	
	public FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador() {
		// Keeps the JavaFX runtime alive after this window is hidden, so later forms can still be
		// shown.
		Platform.setImplicitExit(false);
	}
	
	/**
	 * Creating this object is the entry point; the object itself is not used afterwards, and all
	 * work goes through laInstancia.
	 */
	public FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador(Dispositivo losDatosDelDispositivoMovil){
		if (laInstancia == null) {
			laInstancia = new FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador();
        }    		
		FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador.losDatosDelDispositivoMovil = losDatosDelDispositivoMovil;		
	    laInstancia.run();
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
        root.setFocusTraversable(true);
        Scene scene = new Scene(root, 508, 317, Color.WHITE);
		
        FXMLLoader loader = new FXMLLoader();
        // With this instance as controller, the loader injects the FXML fields and calls
        // initialize during load, so the background request already starts before the rest of the
        // window is built.
        loader.setController(this);
        
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDeCarga/FormularioDesbloqueoMovilCargaDeSolicitudFirmaFx.fxml"));        
        flowPane = (FlowPane)loader.load();

        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Desbloqueo de PIN móvil");
        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        
        root.getChildren().add(flowPane);
        
		// Cargo la imagen del Footer
        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(443);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);
        
        // Agrega un separador
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(446);
        elSeparador.setMaxWidth(446);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);
        
        // Creo el objeto de indicador de progreso
        this.elIndicadorDeProgresoUI = new ProgressPanel();        
        root.getChildren().add(this.elIndicadorDeProgresoUI.buildPanelAt(216, 160));
        
        // A new Stage is created here and kept in the field, so the primaryStage argument is not
        // used; MuestreElResultadoObtenido later hides this stage.
        stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Desbloqueo de PIN móvil");
        stage.titleProperty().set("Agente MIBEDEX Desbloqueo de PIN móvil");
        // initStyle and initModality must be called before the stage is shown, otherwise JavaFX
        // throws IllegalStateException, so show comes last.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        stage.show();
	}
	
	public void initialize() {
		this.AgregueElTexto();
		this.AgregueLaImplementacionAlProceso();
		// Must follow AgregueLaImplementacionAlProceso, which creates the worker; a SwingWorker
		// can run only once, so each load builds a fresh one.
		this.elProceso.execute();
	}
	
	private void AgregueElTexto() {
		this.lblMensaje.setText("Cargando la solicitud de firma");
		this.lblMensaje.setAccessibleText("Cargando la solicitud de firma");
    }
	
	private SignatureRefreshResponse SoliciteLaFirma() {
		SignatureService elCoordinador = new SignatureService();
		return elCoordinador.requestSignature();
	}
	
	@SuppressWarnings("rawtypes")
	private void AgregueLaImplementacionAlProceso() {
		this.elProceso = new SwingWorker() {
  	    	
			// Called through doInBackground on the worker thread, which keeps the blocking
			// signature request off both the JavaFX and Swing event threads.
			protected SignatureRefreshResponse solicitarFirma() {	    	    	
	    		SignatureRefreshResponse laRespuesta = SoliciteLaFirma();
	    	    return laRespuesta;
	    	}
  	    	
	    	@Override
	        protected void done() {              
		    	// Failure response kept when get throws, so an interrupted or failed request still
		    	// leads to the error form.
		    	SignatureRefreshResponse laRespuesta = new SignatureRefreshResponse(false);
	            try {
					laRespuesta = (SignatureRefreshResponse) this.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
	            // done runs on the Swing event thread, so result handling starts there rather than
	            // on the JavaFX thread.
	            MuestreElResultadoObtenido(laRespuesta);
	        }
	    	
			@Override
			protected Object doInBackground() throws Exception {
				return this.solicitarFirma();
			}
       		
	    };	
	}	
	
	private void MuestreElResultadoObtenido(SignatureRefreshResponse laRespuesta) {
		
    	// Hiding is posted to the JavaFX thread; start itself runs as a queued FX task, so this
    	// task runs only after start has assigned stage.
    	Platform.runLater(new Runnable() {
    		public void run() {		
	        	try {
	        		stage.hide();
	        	}
	        	catch (Exception e) {
	        		e.printStackTrace();
				}
    		}
    	});
    	
	    // The next form is opened from the calling thread straight away, without waiting for the
	    // hide task above to run.
	    if (laRespuesta.success) {
	    	new FormularioDesbloqueoMovilFirmaControlador(laRespuesta, losDatosDelDispositivoMovil);
        }
        else {
        	// The boolean constructor is used both when the response reports failure and when the
        	// request threw.
        	new FormularioDesbloqueoMovilFirmaControlador(true);
        } 
    }
    
	
	@Override	
	public void run() {
		@SuppressWarnings("unused")
		JFXPanel pnl = new JFXPanel();
    	Platform.runLater(new Runnable() {
    		public void run() {	    	
	        	try {
	        		// start always runs on the shared instance with a fresh Stage, on the JavaFX
	        		// application thread.
	        		laInstancia.start(new Stage());
	        	}
	        	catch (Exception e) {
	        		e.printStackTrace();
				}
    		}
    	}); 		
    }

}
