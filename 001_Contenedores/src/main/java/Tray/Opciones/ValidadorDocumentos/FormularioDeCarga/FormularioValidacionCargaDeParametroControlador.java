/*
 * Shows a small modal waiting window while the maximum document size is fetched in the background,
 * then hides it and opens the validation form with that size. The constructor calls run() on a
 * shared instance, which starts the JavaFX toolkit and posts start() to the FX thread. start()
 * loads the FXML with this object as controller, so FXMLLoader calls initialize(). That call
 * executes the worker, whose background step asks for the card or token size depending on
 * AppState.
 */
package Tray.Opciones.ValidadorDocumentos.FormularioDeCarga;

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

public class FormularioValidacionCargaDeParametroControlador extends Application implements Runnable{
	/**
	 * Shared instance that run() starts; once it exists every construction reuses it.
	 */
	private static FormularioValidacionCargaDeParametroControlador laInstancia;
	@FXML private javafx.scene.layout.FlowPane flowPane;
	@FXML private javafx.scene.image.ImageView boximageFooter;
	@FXML private javafx.scene.control.TextField lblMensaje;
	
	private ProgressPanel elIndicadorDeProgresoUI;
	private SwingWorker elProceso;
	private Stage stage;
			
	public FormularioValidacionCargaDeParametroControlador() {
		// Turning off implicit exit keeps the JavaFX runtime alive after this window hides, so the
		// next form can still open.
		Platform.setImplicitExit( false );
	}
	
	public FormularioValidacionCargaDeParametroControlador(boolean seInvocoDesdeLaConsola) {
		if (laInstancia == null) {
			laInstancia = new FormularioValidacionCargaDeParametroControlador();
		}
		
		laInstancia.run();
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {		
        Group root = new Group();
        root.setFocusTraversable( true );
        
        Scene scene = new Scene( root, 508, 317, Color.WHITE );
    	
		FXMLLoader loader = new FXMLLoader();
        // FXMLLoader injects the @FXML fields and calls initialize() inside load(), so the size
        // lookup starts before the stage is shown.
        loader.setController(this);
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/FormularioDeCarga/FormularioValidacionCargaDeParametroFx.fxml"));
        
		flowPane  = (FlowPane)loader.load();
        
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Validador de documentos");
        
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
              
        root.getChildren().add(flowPane);
        
		Image imageFooter;
        // try-with-resources closes the stream once Image has read it during construction.
        try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
			imageFooter = new Image(imagenUrlFooter);
		}
		// The logo's right edge (443+33=476) matches the separator's end (30+446=476).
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
		
		this.elIndicadorDeProgresoUI = new ProgressPanel();		
		root.getChildren().add(this.elIndicadorDeProgresoUI.buildPanelAt(216, 160));
		
		// Builds its own undecorated, always-on-top, application-modal window of fixed size
		// 508x317.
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
		AgregueElTexto();
		AgregueLaImplementacionAlProceso();
		this.elProceso.execute();
	}
	
	private void AgregueElTexto() {
		lblMensaje.setText("Cargando la validación de documentos");
	}
	
	private int ObtengaElTamanoMaximoDelDocumento() {
		SignatureFacade elCoordinador = new SignatureFacade();

		return elCoordinador.getMaxSize();
	}
	
	private int ObtengaElTamanoMaximoDelDocumentoConToken() {
		SignatureFacade elCoordinador = new SignatureFacade();

		return elCoordinador.getMaxSizeWithToken();
	}
	
	private void AgregueLaImplementacionAlProceso() {
		this.elProceso = new SwingWorker<Integer, Integer>() {
			// Runs on the worker thread; the card size is used only when connected with a card
			// device, and any other state uses the token size.
			protected Integer computeMaxSize() {
				int elTamanoMaximo;
				
				if (AppState.getInstance().state == ConnectionState2.Conectado && AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta) {
					elTamanoMaximo = ObtengaElTamanoMaximoDelDocumento();
				} else {
					elTamanoMaximo = ObtengaElTamanoMaximoDelDocumentoConToken();
				}			
				
				return elTamanoMaximo;
			}
			
			@Override
			protected void done() {
				// If get() throws, 0 is passed on, so the validation form still opens, with a size
				// of 0.
				int elTamanoMaximo = 0;
				
				try {
					elTamanoMaximo = get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				MuestreElResultadoObtenido(elTamanoMaximo);
			}

			@Override
			protected Integer doInBackground() throws Exception {
				return computeMaxSize();
			}
		};
	}
	
	private void MuestreElResultadoObtenido(int elTamanoMaximo) {
		// Hiding is posted to the FX thread because done() runs on the Swing event thread; the
		// form below is created without waiting for it.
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

		new FormularioValidacionControlador(elTamanoMaximo);
	}
		
	@Override
	public void run() {
		// Creating a JFXPanel starts the JavaFX toolkit if it is not running, so Platform.runLater
		// works from outside the FX thread.
		new JFXPanel(); 
		
		Platform.runLater(new Runnable() {            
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
