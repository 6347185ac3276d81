/*
 * Shows a borderless, always-on-top modal window while the signature of a loaded document is
 * completed in the background, then hands off to the next form. The public constructor stores the
 * request data in static fields and calls run() on a shared instance. run() starts the JavaFX
 * toolkit and queues start() on the FX thread. Loading the FXML calls initialize(), which starts a
 * SwingWorker that sends the signed hash to SigningServiceClient. When the worker finishes, this
 * window is hidden and either the signed-document form or the signature-request form opens,
 * depending on the result.
 */
package Tray.Opciones.FirmarDocumentos.FormularioDeCarga;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.respuestas.ResultadoFirmado;

import Tray.Opciones.FirmarDocumentos.FormularioFirmaDocFirmadoControlador;
import Tray.Opciones.FirmarDocumentos.FormularioFirmaSolicitaFirmaControlador;

import actualizador.vista.ProgressPanel;

import app.core.plain.PlainResults;
import app.signing.request.SigningServiceClient;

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

public class FormularioFirmaCargaDeCompletarControlador extends Application implements Runnable{
	/**
	 * The one object that run(), start(), initialize() and the worker act on; it is created on
	 * first use and reused by every later constructor call.
	 */
	private static FormularioFirmaCargaDeCompletarControlador laInstancia;
	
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
	 * Static so that the object built by the caller can pass data to laInstancia; each new
	 * constructor call overwrites the previous request.
	 */
	private static String laRutaDelArchivo;
	private static int elIdSolicitud;
	private static String elHashFirmado;
	private static int elTipoDeFirma;
	
	private ProgressPanel elIndicadorDeProgresoUI;
	private SwingWorker elProceso;

	private Stage stage;
	
	public FormularioFirmaCargaDeCompletarControlador(){
		// Keeps the JavaFX runtime alive after this window is hidden, so the follow-up forms can
		// still open stages.
		javafx.application.Platform.setImplicitExit(false);		
	}
	
	/**
	 * Builds a throwaway object whose only job is to fill the static inputs and launch the shared
	 * instance. The window appears asynchronously, after this constructor returns.
	 */
	public FormularioFirmaCargaDeCompletarControlador(String laRutaDelArchivo, int elIdSolicitud, String elHashFirmado, int elTipoDeFirma){
		if(laInstancia == null){
			laInstancia = new FormularioFirmaCargaDeCompletarControlador();
		}
		
		FormularioFirmaCargaDeCompletarControlador.laRutaDelArchivo = laRutaDelArchivo;
		FormularioFirmaCargaDeCompletarControlador.elIdSolicitud = elIdSolicitud;
		FormularioFirmaCargaDeCompletarControlador.elHashFirmado = elHashFirmado;
		FormularioFirmaCargaDeCompletarControlador.elTipoDeFirma = elTipoDeFirma;
		
		laInstancia.run();
	}

	public void start(Stage primaryStage) throws Exception{
		Group root = new Group();		
		root.setFocusTraversable(true);
		Scene scene = new Scene(root, 587.0, 502.0, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();  
		loader.setController(this); 
		// Because this object is the controller, load() injects the @FXML fields and calls
		// initialize(). The worker therefore starts before the stage below has been created.
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioDeCarga/FormularioFirmaCargaDeFirmaFx.fxml"));

		flowPane =  (FlowPane) loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Firma de documentos");
        
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		
		//Agrega el panel cargado
		root.getChildren().add(flowPane);
		
		//Genera la parte de la imagen del control de usuario
		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imageFooter = new Image(imagenUrlFooter);
		// The Image constructor reads the stream straight away, so closing it here leaves the
		// loaded image intact.
		imagenUrlFooter.close();
		
		//Setear Imagen
		boximageFooter = new ImageView();
    	// A new 33x33 logo is placed at 522,20 over the loaded panel, replacing any view the FXML
    	// injected.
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
		// The progress indicator is added last, so it draws above the panel, logo and separator.
		root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(257, 275));
		
		stage = new Stage();
		stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Firma de documentos");
        stage.titleProperty().set("Agente MIBEDEX Firma de documentos");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // APPLICATION_MODAL, together with the undecorated always-on-top style, stops the user
        // from working in other windows while signing runs.
        stage.initModality(Modality.APPLICATION_MODAL);

        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        
        stage.show();
	}
	
	/**
	 * Called by FXMLLoader during load(). The path field and button only display information here,
	 * so both are disabled.
	 */
	public void initialize(){
		btnSeleccionar.setDisable(true);
		
		txtRutaDelDocumento.setDisable(true);
		txtRutaDelDocumento.setText(laRutaDelArchivo);
		
		AgregueElTexto();
		AgregueLaImplementacionAlProceso();
		// The worker is started only after its message text is set, so the message is visible
		// while signing is in progress.
		elProceso.execute();
		lblMensaje.requestFocus();
	}
	
	private void AgregueElTexto(){
		lblMensaje.setText("Realizando la firma");
		lblMensaje.setAccessibleText("Realizando la firma");
	}
	
	private ResultadoFirmado CompleteLaFirma(int elTipoDeFirma, ResultadoFirmaSolicitud losDatos){
		SigningServiceClient elCoordinador = new SigningServiceClient();
		return elCoordinador.completeSignature(elTipoDeFirma, losDatos);
	}
	
	private void AgregueLaImplementacionAlProceso(){
		elProceso = new SwingWorker(){
			// Runs off the UI threads. It wraps the signed hash and request id in a success result
			// and passes that, with the signature type, to completeSignature.
			protected ResultadoFirmado ejecutar(){
				PlainResults elMapeador = new PlainResults();
				ResultadoFirmaSolicitud losDatos = elMapeador.plainSuccess(elHashFirmado, elIdSolicitud);				
				ResultadoFirmado laRespuesta = CompleteLaFirma(elTipoDeFirma, losDatos);
				return laRespuesta;
			}
			
			@Override
			protected void done() {
				// This fallback is kept if get() throws, so the window still closes and a
				// follow-up form still opens after a failure.
				ResultadoFirmado laRespuesta = new ResultadoFirmado(false);
				try {
					laRespuesta = (ResultadoFirmado) get();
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
	
	private void MuestreElResultadoObtenido(ResultadoFirmado laRespuesta){
		// done() runs on the Swing event thread, so hiding the JavaFX stage is queued onto the FX
		// thread, and any error there is only printed.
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
		// A successful result opens the signed-document form with the original path and the
		// returned document. Otherwise the signature-request form opens with true.
		if(laRespuesta.exitosa){
			new FormularioFirmaDocFirmadoControlador(laRutaDelArchivo, laRespuesta.documentoFirmado);
		}else{
			new FormularioFirmaSolicitaFirmaControlador(true);
		}
	}
	
    @FXML
    protected void handleSubmitButtonSeleccionar(javafx.event.ActionEvent event) {
        //El botón permanece deshabilitado en este formulario
    }
 
    @Override
    public void run() { 
		//Inicializo JavaFX
		new JFXPanel();
		// new JFXPanel() above initializes the toolkit; start() must then run on the FX thread, so
		// it is queued with a fresh Stage that start() itself does not use.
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
