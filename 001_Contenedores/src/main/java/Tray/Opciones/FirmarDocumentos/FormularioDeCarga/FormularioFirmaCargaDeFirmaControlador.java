/*
 * Shows a small undecorated modal JavaFX window with a loading message while a signing request for
 * one document runs in the background, then hides it and opens the next signing form with the
 * answer. The constructor that takes arguments stores the request data in static fields, makes
 * sure one shared instance exists and calls run. run starts the JavaFX toolkit and queues start on
 * the JavaFX thread. start loads the FXML with this object as controller, so initialize runs
 * during the load and launches one of two SwingWorkers, chosen by the session's connection state
 * and signer device type. Each worker's done method hands the answer to a method that hides the
 * window and opens the card or token form.
 */
package Tray.Opciones.FirmarDocumentos.FormularioDeCarga;

import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.RespuestaSolicitudMovil;

import Tray.Opciones.FirmarDocumentos.FormularioFirmaSolicitaFirmaConTokenControlador;
import Tray.Opciones.FirmarDocumentos.FormularioFirmaSolicitaFirmaControlador;

import actualizador.vista.ProgressPanel;

import Estados.ConnectionState2;
import Estados.SignerDeviceType;

import app.session.AppState;
import app.signing.request.SigningServiceClient;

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

/**
 * Callers use the Runnable side: run starts the toolkit and queues start on the JavaFX thread for
 * the shared instance.
 */
public class FormularioFirmaCargaDeFirmaControlador extends Application implements Runnable 
{
	/**
	 * Shared instance that every constructor call with arguments reuses; the object built by that
	 * call only writes the static request fields and triggers run on this instance.
	 */
	private static FormularioFirmaCargaDeFirmaControlador laInstancia = null;
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter;
	@FXML private Button btnSeleccionar;
	@FXML private TextField txtRutaDelDocumento;
	@FXML private TextField lblMensaje;
	/**
	 * The request data is static so that values written through a throwaway object are read by
	 * laInstancia's worker; each later call overwrites them for all instances.
	 */
	private static int elTipoDeFirma;
	private static String laRutaDelArchivo;
	private static int laExtensionDelArchivo;
	private static String laRazon;
	private static String elNombreDelDocumento;
	private ProgressPanel elIndicadorDeProgresoUI;
	/**
	 * Only one of the two workers is built per initialize, depending on the device check.
	 */
	private SwingWorker elProceso;
	private SwingWorker elProcesoConToken;
	/**
	 * Assigned at the end of start, after FXML loading has already started the worker; the hide is
	 * queued with runLater, so it runs only after start has returned and this field is set.
	 */
	private Stage stage;

	public FormularioFirmaCargaDeFirmaControlador()
	{
		// Keeps the JavaFX runtime alive when this window is hidden, so the next form can still
		// open its own stage in the same runtime.
		Platform.setImplicitExit(false);
	}//FormularioFirmaCargaDeFirmaControlador

	public FormularioFirmaCargaDeFirmaControlador(int elTipoDeFirma, String laRutaDelArchivo, int laExtensionDelArchivo,  
			String laRazon, String elNombreDelDocumento)
	{
		// Created only once, so each new request loads the FXML again into the same controller
		// with a fresh stage.
		if (laInstancia == null)
		{
			laInstancia = new FormularioFirmaCargaDeFirmaControlador();
		}//if
		this.elTipoDeFirma = elTipoDeFirma;
		this.laRutaDelArchivo = laRutaDelArchivo;
		this.laExtensionDelArchivo = laExtensionDelArchivo;
		this.laRazon = laRazon;
		this.elNombreDelDocumento = elNombreDelDocumento;
		laInstancia.run();
	}//FormularioFirmaCargaDeFirmaControlador

	@Override
	public void start(Stage primaryStage) throws Exception {

		final Group root = new Group();
		root.setFocusTraversable( true );
		// The scene is 587 by 502; the logo at x 522 with width 33 ends at 555, the same right
		// edge as the separator from x 30 with width 525.
		Scene scene = new Scene( root, 587, 502, Color.WHITE );

		FXMLLoader loader = new FXMLLoader();
		// Injection of the @FXML fields and the call to initialize both happen inside load, so the
		// signing worker is already running when load returns.
		loader.setController(this);
		loader.setLocation( this.getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioDeCarga/FormularioFirmaCargaDeFirmaFx.fxml"));
		flowPane = (FlowPane) loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText("Agente MIBEDEX Firma de documentos");
		URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(flowPane);

		Image imageFooter;
		// try-with-resources closes the stream once Image has read it, which the InputStream
		// constructor does at once.
		try (InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png"))
		{
			imageFooter = new Image(imagenUrlFooter);
		}//try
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

		elIndicadorDeProgresoUI = new ProgressPanel();
		root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(257, 275));

		stage = new Stage();
		stage.setScene(scene);
		stage.setTitle("Agente MIBEDEX Firma de documentos");
		stage.titleProperty().set("Agente MIBEDEX Firma de documentos");
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		// Application modal and always on top, so the user can't work in other windows of the
		// application while the request loads.
		stage.initModality(Modality.APPLICATION_MODAL);
		lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		stage.show();

	}//start
	
	@FXML
    public void initialize()
    {
		// The path is set by the caller, so selection is disabled and the field only shows it.
		btnSeleccionar.setDisable(true);
		txtRutaDelDocumento.setDisable(true);
		txtRutaDelDocumento.setText(laRutaDelArchivo);
		AgregueElTexto();
		// Connected with a card uses the plain signing request; any other state or device type,
		// disconnected included, goes to the token request.
		if((AppState.getInstance().state == ConnectionState2.Conectado)&&(AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta))
		{
			AgregueLaImplementacionAlProceso();
			elProceso.execute();
		}//if
		else
		{
			AgregueLaImplementacionAlProcesoConToken();
			elProcesoConToken.execute();
		}//else
		lblMensaje.requestFocus();
    }//initialize

    private void AgregueElTexto ()
    {
        lblMensaje.setText("Cargando la solicitud de firma");
        lblMensaje.setAccessibleText("Cargando la solicitud de firma");
    }//AgregueElTexto

    private RespuestaSolicitudFirmaMovil SoliciteLaFirma ()
    {
        SigningServiceClient  elCoordinador = new SigningServiceClient();
        return elCoordinador.signDocument(elTipoDeFirma, laRutaDelArchivo, 
        		laExtensionDelArchivo, laRazon, elNombreDelDocumento);
    }//SoliciteLaFirma
    
    private RespuestaSolicitudMovil SoliciteLaFirmaConToken ()
    {
    	SigningServiceClient elCoordinador = new SigningServiceClient();
        return elCoordinador.signDocumentWithToken(elTipoDeFirma, laRutaDelArchivo, 
        		laExtensionDelArchivo, laRazon, elNombreDelDocumento);
    }//SoliciteLaFirmaConToken
    
    private void AgregueLaImplementacionAlProceso ()
    {
        // Raw SwingWorker: doInBackground runs on a worker thread and done on the Swing event
        // thread, which is why showing the result must switch to the JavaFX thread to touch the
        // stage.
        elProceso = new SwingWorker()
        {
            protected RespuestaSolicitudFirmaMovil ObtengaLaRespuesta()
            {
                RespuestaSolicitudFirmaMovil laRespuesta = SoliciteLaFirma();
                return laRespuesta;
            }//ObtengaLaRespuesta

            @Override
            protected void done()
            {
                // If get throws because the request failed or was interrupted, the stack trace is
                // printed and this default built with false is what gets passed on.
                RespuestaSolicitudFirmaMovil laRespuesta = new RespuestaSolicitudFirmaMovil(false);
                try {
                    laRespuesta = (RespuestaSolicitudFirmaMovil) get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }//catch
                MuestreElResultadoObtenido(laRespuesta);
            }//done

            @Override
            protected Object doInBackground() throws Exception {
                return ObtengaLaRespuesta();
            }//doInBackground
        };
    }//AgregueLaImplementacionAlProceso
    
    private void AgregueLaImplementacionAlProcesoConToken ()
    {
    	elProcesoConToken = new SwingWorker()
        {
            protected RespuestaSolicitudMovil ObtengaLaRespuesta()
            {
            	RespuestaSolicitudMovil laRespuesta = SoliciteLaFirmaConToken();
                return laRespuesta;
            }//ObtengaLaRespuesta

            @Override
            protected void done()
            {
            	// Same fallback as the card worker: on failure the default built with false is
            	// shown instead.
            	RespuestaSolicitudMovil laRespuesta = new RespuestaSolicitudMovil(false);
                try {
                    laRespuesta = (RespuestaSolicitudMovil) get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }//catch
                MuestreElResultadoObtenidoConToken(laRespuesta);
            }//done

            @Override
            protected Object doInBackground() throws Exception {
                return ObtengaLaRespuesta();
            }//doInBackground
        };
    }//AgregueLaImplementacionAlProcesoConToken
    
    private void MuestreElResultadoObtenido(RespuestaSolicitudFirmaMovil laRespuesta)
    {
        // Called from done on the Swing event thread, so the hide is queued on the JavaFX thread;
        // the next form is created right away without waiting for it.
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    stage.hide();
                }//try
                catch (Exception e)
                {
                    e.printStackTrace();
                }//catch
            }//run
        });//runLater
        // A successful answer goes on with the signature type and the path; otherwise the form's
        // boolean constructor is called with true and gets no answer.
        if(laRespuesta.exitosa)
        {
        	new FormularioFirmaSolicitaFirmaControlador(laRespuesta, elTipoDeFirma, laRutaDelArchivo);
        }//if
        else
        {	
        	new FormularioFirmaSolicitaFirmaControlador(true);
        }//else
    }//MuestreElResultadoObtenido
    
    private void MuestreElResultadoObtenidoConToken(RespuestaSolicitudMovil laRespuesta)
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    stage.hide();
                }//try
                catch (Exception e)
                {
                    e.printStackTrace();
                }//catch
            }//run
        });//runLater
        // The token form receives only the answer and the path, not the signature type.
        if(laRespuesta.exitosa)
        {
        	new FormularioFirmaSolicitaFirmaConTokenControlador(laRespuesta,laRutaDelArchivo);
        }//if
        else
        {
        	new FormularioFirmaSolicitaFirmaConTokenControlador(true);
        }//else
    }//MuestreElResultadoObtenidoConToken
    
    @FXML
    protected void handleSubmitButtonSeleccionar(ActionEvent event)
	{
    }//handleSubmitButtonSeleccionar

	@Override
	public void run()
	{
		// Inicializa el entorno de JavaFX
		new JFXPanel();
		// The JFXPanel created above starts the JavaFX toolkit if needed, which runLater requires;
		// start then runs on laInstancia, not on this.
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					laInstancia.start(new Stage());
				}//try
				catch (Exception e)
				{
					e.printStackTrace();
				}//catch
			}
		});
	}//run
}//class
