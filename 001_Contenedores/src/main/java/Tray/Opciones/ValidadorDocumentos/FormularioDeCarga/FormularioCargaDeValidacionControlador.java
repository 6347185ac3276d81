/*
 * Shows a small modal window with a progress indicator while a document is validated in the
 * background, then hides it and opens a result form. The three-argument constructor stores the
 * path, name and maximum size in static fields and calls run() on the shared instance. run()
 * starts the JavaFX toolkit and posts start() to the FX thread. start() loads the FXML with this
 * object as controller, so FXMLLoader calls initialize(), which picks the card or token worker
 * from AppState and executes it. When the worker finishes, done() hides the window and creates the
 * answer form or the validation form from the result.
 */
package Tray.Opciones.ValidadorDocumentos.FormularioDeCarga;

import Contenedores.validation.results.DocumentValidationResult;

import Tray.Opciones.ValidadorDocumentos.FormularioRespuestaValidacionControlador;
import Tray.Opciones.ValidadorDocumentos.FormularioValidacionControlador;

import actualizador.vista.ProgressPanel;

import Estados.ConnectionState2;
import Estados.SignerDeviceType;

import app.signing2.SignatureFacade;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.SwingWorker;

import app.session.AppState;

/**
 * start(Stage) is called directly by run() rather than through Application.launch.
 */
public class FormularioCargaDeValidacionControlador extends Application implements Runnable{
	/**
	 * Shared instance that run() starts; once it exists every three-argument construction reuses
	 * it, so the object built by that constructor is not the one shown.
	 */
	private static FormularioCargaDeValidacionControlador laInstancia;
	@FXML private javafx.scene.layout.FlowPane flowPane;
	@FXML private javafx.scene.image.ImageView boximageFooter;
	@FXML private javafx.scene.control.Button btnSeleccionar;
	@FXML private javafx.scene.control.TextField txtRutaDelDocumento;
	@FXML private javafx.scene.control.TextField lblMensaje;
	
	/**
	 * Static so that the values stored by the three-argument constructor reach the shared
	 * instance's worker and result handling; each new construction overwrites them.
	 */
	private static String laRutaDelArchivo;
	private static String elNombreDelDocumento;
	private static int elTamanoMaximo;
	private ProgressPanel elIndicadorDeProgresoUI;
	private SwingWorker elProceso;
	private SwingWorker elProcesoConToken;
	private Stage stage;
			
	public FormularioCargaDeValidacionControlador() {
		// Turning off implicit exit keeps the JavaFX runtime alive after this window hides, so
		// later windows can still be opened on the FX thread.
		Platform.setImplicitExit( false );
	}
	
	public FormularioCargaDeValidacionControlador(String laRutaDelArchivo, String elNombreDelDocumento, int elTamanoMaximo) {
		if (laInstancia == null) {
			laInstancia = new FormularioCargaDeValidacionControlador();
		}
		
		FormularioCargaDeValidacionControlador.laRutaDelArchivo = laRutaDelArchivo;
		FormularioCargaDeValidacionControlador.elNombreDelDocumento = elNombreDelDocumento;
		FormularioCargaDeValidacionControlador.elTamanoMaximo = elTamanoMaximo;
		
		// run() only posts start() to the FX thread, so the constructor returns before the window
		// appears.
		laInstancia.run();
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {		
        Group root = new Group();
        root.setFocusTraversable( true );
        
        Scene scene = new Scene( root, 587, 457, Color.WHITE );
    	
		FXMLLoader loader = new FXMLLoader();
        // With this as controller, FXMLLoader injects the @FXML fields and calls initialize()
        // inside load(), so the worker starts before the stage is shown.
        loader.setController(this);
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/FormularioDeCarga/FormularioCargaDeValidacionFx.fxml"));
        
		// The FXML root must be a FlowPane or this cast throws.
		flowPane  = (FlowPane)loader.load();
        
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Validador de documentos");
        
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
              
        root.getChildren().add(flowPane);
        
        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		
		Image imageFooter = new Image(imagenUrlFooter);
		// Image(InputStream) reads the data while it is constructed, so the stream can be closed
		// straight afterwards.
		imagenUrlFooter.close();
		// Replaces any injected view with a 33x33 logo at x 522, so its right edge (522+33=555)
		// matches the separator's end (30+525=555).
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(522);
		boximageFooter.setLayoutY(20);
		
		root.getChildren().addAll(boximageFooter);
		
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(525);
		elSeparador.setMaxWidth(525);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		
		root.getChildren().add(elSeparador);
		
		this.elIndicadorDeProgresoUI = new ProgressPanel();		
		root.getChildren().add(this.elIndicadorDeProgresoUI.buildPanelAt(257, 275));
		
		// Builds its own undecorated, always-on-top, application-modal window of fixed size
		// 587x457.
		this.stage = new Stage();
		stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Validador de documentos");
        stage.titleProperty().set("Agente MIBEDEX Validador de documentos");
        stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);
		
		lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		
		stage.show();		
    }
	
	public void initialize() {
		// The path field and select button stay disabled, so the form only shows which file is
		// being validated.
		this.btnSeleccionar.setDisable(true);
		this.txtRutaDelDocumento.setDisable(true);
		this.txtRutaDelDocumento.setText(laRutaDelArchivo);
		
		AgregueElTexto();
		
		// Card validation is used only when the state is connected and the device is a card; every
		// other combination, including a disconnected state, takes the token path.
		if (AppState.getInstance().state == ConnectionState2.Conectado && AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta) {
			AgregueLaImplementacionAlProceso();
			this.elProceso.execute();
		}else {
			AgregueLaImplementacionAlProcesoConToken();
			this.elProcesoConToken.execute();
		}
	}
	
	private void AgregueElTexto() {
		lblMensaje.setText("Validando el documento");
	}
	
	private DocumentValidationResult ValideElDocumento() {
		SignatureFacade elCoordinador = new SignatureFacade();

		return elCoordinador.validateDocument(FormularioCargaDeValidacionControlador.laRutaDelArchivo, FormularioCargaDeValidacionControlador.elNombreDelDocumento);
	}
	
	private DocumentValidationResult ValideElDocumentoConToken() {
		SignatureFacade elCoordinador = new SignatureFacade();

		return elCoordinador.validateDocumentWithToken(FormularioCargaDeValidacionControlador.laRutaDelArchivo, FormularioCargaDeValidacionControlador.elNombreDelDocumento);
	}
	
	private void AgregueLaImplementacionAlProceso() {
		// The worker keeps validation off the FX thread; done() runs on the Swing event thread
		// after doInBackground returns or throws.
		this.elProceso = new SwingWorker<DocumentValidationResult, DocumentValidationResult>() {
			protected DocumentValidationResult validateDocument() {
												
				DocumentValidationResult laRespuesta = ValideElDocumento();
				
				return laRespuesta;
			}
			
			@Override
			protected void done() {
				// Fallback result passed on when get() throws, so a form still opens and the
				// exception is only printed.
				DocumentValidationResult laRespuesta = new DocumentValidationResult(false);
				
				try {
					laRespuesta = (DocumentValidationResult)get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				MuestreElResultadoObtenido(laRespuesta);
			}

			@Override
			protected DocumentValidationResult doInBackground() throws Exception {
				return validateDocument();
			}
		};
	}
	
	private void AgregueLaImplementacionAlProcesoConToken() {
		this.elProcesoConToken = new SwingWorker<DocumentValidationResult, DocumentValidationResult>() {
			protected DocumentValidationResult validateDocument() {
								
				DocumentValidationResult laRespuesta = ValideElDocumentoConToken();
				
				return laRespuesta;
			}
			
			@Override
			protected void done() {
				DocumentValidationResult laRespuesta = new DocumentValidationResult(false);
				
				try {
					laRespuesta = (DocumentValidationResult)get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				MuestreElResultadoObtenido(laRespuesta);
			}

			@Override
			protected DocumentValidationResult doInBackground() throws Exception {
				return validateDocument();
			}
		};
	}
	
	private void MuestreElResultadoObtenido(DocumentValidationResult laRespuesta) {
		// Hiding is posted to the FX thread because done() runs on the Swing event thread; the
		// next form is created without waiting for the hide.
		Platform.runLater(new Runnable(){  
		    @Override  
		    public void run() {
				try {
					stage.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } 
		});
		
		// Example: successful true with no failed validation opens the answer form; successful
		// true with a failed validation passes errorAlValidar false; successful false passes true.
		// The last two cases also pass the message and the stored path, name and size.
		if(laRespuesta.successful == true && laRespuesta.failedValidationExists == false) {
			new FormularioRespuestaValidacionControlador(laRespuesta);
		} else {
			boolean errorAlValidar = false;
			
			if(laRespuesta.successful == false) {
				errorAlValidar = true;
			}
			
			new FormularioValidacionControlador(errorAlValidar, laRespuesta.failedValidationMessage, FormularioCargaDeValidacionControlador.laRutaDelArchivo, FormularioCargaDeValidacionControlador.elNombreDelDocumento, FormularioCargaDeValidacionControlador.elTamanoMaximo);
		}
	}
	
	@FXML
	protected void handleSubmitButtonSeleccionar(ActionEvent event) {
		
	}
	
	@Override
	public void run() {
		// Creating a JFXPanel starts the JavaFX toolkit if it is not running, so Platform.runLater
		// can be used from a Swing or plain thread.
		new JFXPanel(); 
		
		Platform.runLater(new Runnable() {            
            @Override
            public void run() {
                try {
					// Runs on the FX thread against the shared instance; start builds its own
					// Stage and does not use this one.
					laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
    }
}
