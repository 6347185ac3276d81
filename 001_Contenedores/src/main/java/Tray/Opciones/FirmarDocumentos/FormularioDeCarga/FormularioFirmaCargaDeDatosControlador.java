/*
 * Shows a borderless, always-on-top modal window while a chosen document is validated in the
 * background, then opens the main signing form with the outcome. The public constructor stores the
 * path, document name and maximum size in static fields and calls run() on a shared instance.
 * run() starts the JavaFX toolkit and queues start() on the FX thread. Loading the FXML calls
 * initialize(), which starts a SwingWorker. The worker picks one of two SigningServiceClient
 * validation calls from the session's connection state and signer device type. When it finishes,
 * this window is hidden and FormularioFirmaControlador receives the result together with an error
 * flag.
 */
package Tray.Opciones.FirmarDocumentos.FormularioDeCarga;

import Contenedores.respuestas.RespuestaValidacionPdf;

import Tray.Opciones.FirmarDocumentos.FormularioFirmaControlador;

import actualizador.vista.ProgressPanel;

import app.session.AppState;
import app.signing.request.SigningServiceClient;

import Estados.ConnectionState2;
import Estados.SignerDeviceType;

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
import javafx.scene.control.Button;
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

public class FormularioFirmaCargaDeDatosControlador extends Application implements Runnable{
	/**
	 * The one object that run(), start(), initialize() and the worker act on; it is created on
	 * first use and reused by every later constructor call.
	 */
	private static FormularioFirmaCargaDeDatosControlador laInstancia;
	
	@FXML
	private javafx.scene.layout.FlowPane flowPane;
	
	@FXML
	private javafx.scene.image.ImageView boximageFooter;
	
	@FXML
	private javafx.scene.control.Button btnSeleccionar;
	
	@FXML
	private javafx.scene.control.TextField txtRutaDelDocumento;
	
	@FXML
	private javafx.scene.control.TextField lblMensaje;
	
	/**
	 * Static so that the object built by the caller can pass data to laInstancia; each constructor
	 * call overwrites them. Only laRutaDelArchivo is used for validation, and the other two are
	 * passed on to the next form.
	 */
	private static String laRutaDelArchivo;
	private static String elNombreDelDocumento;
	private static int elTamanoMaximo;
	
	private ProgressPanel elIndicadorDeProgresoUI;
	private SwingWorker elProceso;

	private Stage stage;
	
	public FormularioFirmaCargaDeDatosControlador(){
		// Keeps the JavaFX runtime alive once this window is hidden, so FormularioFirmaControlador
		// can still open its own stage.
		javafx.application.Platform.setImplicitExit(false);		
	}
	
	/**
	 * Fills the static inputs and launches the shared instance. The window appears asynchronously,
	 * after this constructor returns.
	 */
	public FormularioFirmaCargaDeDatosControlador(String laRutaDelArchivo, String elNombreDelDocumento, int elTamanoMaximo){
		if(laInstancia == null){
			laInstancia = new FormularioFirmaCargaDeDatosControlador();
		}
		
		FormularioFirmaCargaDeDatosControlador.laRutaDelArchivo = laRutaDelArchivo;
		FormularioFirmaCargaDeDatosControlador.elNombreDelDocumento = elNombreDelDocumento;
		FormularioFirmaCargaDeDatosControlador.elTamanoMaximo = elTamanoMaximo;
		
		laInstancia.run();
	}

	public void start(Stage primaryStage) throws Exception{
		Group root = new Group();		
		root.setFocusTraversable(true);
		Scene scene = new Scene(root, 587.0, 502.0, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();  
		loader.setController(this); 
		// With this object as controller, load() injects the @FXML fields and calls initialize().
		// Validation therefore starts before the stage below exists.
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioDeCarga/FormularioFirmaCargaDeDatosFx.fxml"));

		flowPane =  (FlowPane) loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Firma de documentos");
        
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		
		//Agrega el panel cargado
		root.getChildren().add(flowPane);
		
		//Genera la parte de la imagen del control de usuario
		Image imageFooter;
		// The image is read while the stream is open, and the try block closes the stream even if
		// decoding throws.
		try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
			imageFooter = new Image(imagenUrlFooter);
		}
		
		//Setear Imagen
		boximageFooter = new ImageView();
    	// A fresh 33x33 logo is placed at 522,20 above the FXML panel instead of any injected
    	// view.
    	boximageFooter.setImage(imageFooter);
    	boximageFooter.setFitWidth(33);
    	boximageFooter.setFitHeight(33);
    	boximageFooter.setLayoutX(522);
    	boximageFooter.setLayoutY(20);
    	
    	//Agrega la imagen al grupo
    	root.getChildren().addAll(boximageFooter);
		
		//Agregar separador
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(525);
		elSeparador.setMaxWidth(525);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);
		 
		elIndicadorDeProgresoUI = new ProgressPanel();
		// The progress panel is added last so it draws above the other nodes, at 257,275 in the
		// root group.
		root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(257, 275));
		
		stage = new Stage();
		stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Firma de documentos");
        stage.titleProperty().set("Agente MIBEDEX Firma de documentos");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // Modal, undecorated and always on top, so the user cannot interact elsewhere until
        // validation ends.
        stage.initModality(Modality.APPLICATION_MODAL);

        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        
        stage.show();
	}
	
	/**
	 * Invoked by FXMLLoader during load(). The path field and select button only display
	 * information, so both are disabled before the worker starts.
	 */
	public void initialize(){
		btnSeleccionar.setDisable(true);
		
		txtRutaDelDocumento.setDisable(true);
		txtRutaDelDocumento.setText(laRutaDelArchivo);
		
		AgregueElTexto();
		AgregueLaImplementacionAlProceso();
		elProceso.execute();
		lblMensaje.requestFocus();
	}
	
	private void AgregueElTexto(){
		lblMensaje.setText("Cargando el documento a firmar");
		lblMensaje.setAccessibleText("Cargando el documento a firmar");
	}
	
	private RespuestaValidacionPdf ObtengaLaInformacionDelDocumento(){
		SigningServiceClient elCoordinador = new SigningServiceClient();
		return elCoordinador.validateFile(laRutaDelArchivo);
	}
	
	private RespuestaValidacionPdf ObtengaLaInformacionDelDocumentoConToken(){
		SigningServiceClient elCoordinador = new SigningServiceClient();
		return elCoordinador.validateFileAlternative(laRutaDelArchivo);
	}
	
	private void AgregueLaImplementacionAlProceso(){
		elProceso = new SwingWorker(){
			protected RespuestaValidacionPdf ejecutar(){
				RespuestaValidacionPdf laRespuesta;
				// validateFile is used only when the session is Conectado and the device is
				// Tarjeta. Any other combination, for example Conectado with a non-card device or
				// a disconnected session, goes to validateFileAlternative.
				if((AppState.getInstance().state == ConnectionState2.Conectado) && (AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta)){
					laRespuesta = ObtengaLaInformacionDelDocumento();
				}else{
					laRespuesta = ObtengaLaInformacionDelDocumentoConToken();
				}
				return laRespuesta;
			}
			
			@Override
			protected void done() {
				// This fallback is kept if get() throws, so the next form still opens, with the
				// failure reflected in its error flag.
				RespuestaValidacionPdf laRespuesta = new RespuestaValidacionPdf(false);
				try {
					laRespuesta = (RespuestaValidacionPdf) get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				
				MuestreElResultadoObtenido(laRespuesta);
		    }
			
			@Override
			protected Object doInBackground() throws Exception {
				return ejecutar();
			}
		};
	}
	
	private void MuestreElResultadoObtenido(RespuestaValidacionPdf laRespuesta){
		// done() runs on the Swing event thread, so hiding the JavaFX stage is queued to the FX
		// thread, and any exception there is printed rather than propagated.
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
		// errorAlValidar is simply the negation of exitosa, so a fallback or unsuccessful response
		// opens the form in its error mode.
		boolean errorAlValidar = false;
		if(!laRespuesta.exitosa){
			errorAlValidar = true;
		}
		// The full response, original path, name and size limit go to the main form, which takes
		// over after this window closes.
		new FormularioFirmaControlador(errorAlValidar, laRutaDelArchivo, elNombreDelDocumento, laRespuesta, elTamanoMaximo);
	}
	
    @FXML
    protected void handleSubmitButtonSeleccionar(javafx.event.ActionEvent event) {
        //El botón permanece deshabilitado en este formulario
    }
 
    @Override
    public void run() { 
		//Inicializo JavaFX
		new JFXPanel();
		// The JFXPanel above makes sure the toolkit is running before start() is queued on the FX
		// thread; the Stage passed in is ignored by start().
		javafx.application.Platform.runLater(new Runnable() { 
			@Override
			public void run() {
        		try {
        			laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
	 	});
	}
}
