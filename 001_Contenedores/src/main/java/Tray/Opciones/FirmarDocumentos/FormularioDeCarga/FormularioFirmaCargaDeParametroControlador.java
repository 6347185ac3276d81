/*
 * Shows a small undecorated modal JavaFX loading window while the maximum document size allowed
 * for signing is fetched in the background, then hides it and opens the signing form with that
 * size. The constructor makes sure one shared instance exists and calls run, which starts the
 * JavaFX toolkit and queues start on the JavaFX thread. start loads the FXML with this object as
 * controller, so initialize runs during the load and launches the SwingWorker. The worker asks for
 * the card limit or the token limit depending on the session state. done passes the number, or 0
 * on failure, to the method that hides the window and opens the form.
 */
package Tray.Opciones.FirmarDocumentos.FormularioDeCarga;

import Tray.Opciones.FirmarDocumentos.FormularioFirmaControlador;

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

public class FormularioFirmaCargaDeParametroControlador extends Application implements Runnable 
{
	/**
	 * Shared instance reused by every call of the boolean constructor; repeated calls load the
	 * FXML again into it with a new stage.
	 */
	private static FormularioFirmaCargaDeParametroControlador laInstancia = null;
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter;
	@FXML private TextField lblMensaje;
	private ProgressPanel elIndicadorDeProgresoUI;
	private SwingWorker elProceso;
	/**
	 * Set at the end of start, after initialize has already started the worker.
	 */
	private Stage stage;
	
	public FormularioFirmaCargaDeParametroControlador()
	{
		// Keeps the JavaFX runtime running after this window is hidden, so the signing form opened
		// next can still use it.
		Platform.setImplicitExit(false);
	}//FormularioFirmaCargaDeParametroControlador
	
	public FormularioFirmaCargaDeParametroControlador(boolean seInvocoDesdeLaConsola)
	{
		if (laInstancia == null)
		{
			laInstancia = new FormularioFirmaCargaDeParametroControlador();
		}//if
		laInstancia.run();
	}//FormularioFirmaCargaDeParametroControlador

    @Override
    public void start(Stage primaryStage) throws Exception {

        final Group root = new Group();
        root.setFocusTraversable( true );
        // The scene is 508 by 317; the logo at x 443 with width 33 ends at 476, matching the
        // separator from x 30 with width 446.
        Scene scene = new Scene( root, 508, 317, Color.WHITE );

        FXMLLoader loader = new FXMLLoader();
        // initialize is called inside load, so the worker starts before the stage below exists.
        loader.setController(this);
        loader.setLocation( this.getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioDeCarga/FormularioFirmaCargaDeParametroFx.fxml"));
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Firma de documentos");
        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        // Image has already read the whole stream in its constructor, so the stream can be closed
        // right after.
        imagenUrlFooter.close();
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(443);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(446);
        elSeparador.setMaxWidth(446);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

		elIndicadorDeProgresoUI = new ProgressPanel();
        root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(216, 160));
        
        stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Firma de documentos");        
        stage.titleProperty().set("Agente MIBEDEX Firma de documentos");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        stage.show();
        
    }//start
    
    @FXML
    public void initialize()
    {
        AgregueElTexto();
        // A new worker is built on each initialize, so every load makes its own background
        // request.
        AgregueLaImplementacionAlProceso();
        elProceso.execute();
        lblMensaje.requestFocus();
    }//initialize

    private void AgregueElTexto ()
    {
        lblMensaje.setText("Cargando la firma de documentos");
        lblMensaje.setAccessibleText("Cargando la firma de documentos");
    }//AgregueElTexto

    private int ObtengaElTamanoMaximoDelDocumento ()
    {
        SigningServiceClient  elCoordinador = new SigningServiceClient();
        return elCoordinador.getMaxSizeWithApiKey();
    }//ObtengaElTamanoMaximoDelDocumento
    
    private int ObtengaElTamanoMaximoDelDocumentoConToken ()
    {
        SigningServiceClient  elCoordinador = new SigningServiceClient();
        return elCoordinador.getMaxSizeWithApiKeyAndToken();
    }//ObtengaElTamanoMaximoDelDocumentoConToken
    
    private void AgregueLaImplementacionAlProceso ()
    {
        elProceso = new SwingWorker()
        {
            protected Integer ObtengaElTamanoMaximo()
            {
            	int elTamanoMaximo;
            	// The device check runs on the worker thread at request time: connected with a
            	// card asks for the API-key limit, and any other combination asks for the
            	// API-key-and-token limit.
            	if((AppState.getInstance().state == ConnectionState2.Conectado)&&(AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta))
            	{
            		elTamanoMaximo = ObtengaElTamanoMaximoDelDocumento();
            	}//if
            	else
            	{
            		elTamanoMaximo = ObtengaElTamanoMaximoDelDocumentoConToken();
            	}//else
                return elTamanoMaximo;
            }//ObtengaElTamanoMaximo

            @Override
            protected void done()
            {
                // 0 stays as the size when get fails or is interrupted, and the form is still
                // opened with it.
                int elTamanoMaximo = 0;
                try {
                	elTamanoMaximo = (Integer) get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }//catch
        		MuestreElResultadoObtenido(elTamanoMaximo);
            }//done

            @Override
            protected Object doInBackground() throws Exception {
                return ObtengaElTamanoMaximo();
            }//doInBackground
        };
    }//AgregueLaImplementacionAlProceso

    private void MuestreElResultadoObtenido(int elTamanoMaximo)
    {
        // done runs on the Swing event thread, so the hide is queued on the JavaFX thread; by the
        // time the queue reaches it, start has returned and stage is set.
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
    	// Created on the Swing thread right away, without waiting for the queued hide.
    	new FormularioFirmaControlador(elTamanoMaximo);
    }//MuestreElResultadoObtenido

	@Override
	public void run()
	{
		// Inicializa el entorno de JavaFX
		new JFXPanel();
		// The JFXPanel created above starts the JavaFX toolkit if needed, which runLater requires;
		// start then runs on laInstancia.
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
