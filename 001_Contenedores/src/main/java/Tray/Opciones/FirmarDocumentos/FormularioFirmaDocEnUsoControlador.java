/*
 * Shows an undecorated, always-on-top modal warning that the file being signed is open in another
 * application, with buttons to retry or close. The constructor stores the file path and signed
 * document in static fields and calls run on a shared singleton. Run starts the JavaFX toolkit and
 * builds the window on the FX thread through start. Retry hides the window and reopens the
 * signed-document form with the stored values. Close re-enables the signing option in the console
 * and hides the window. The window can be dragged by pressing anywhere on it.
 */
package Tray.Opciones.FirmarDocumentos;

import Tray.ConsolaControlador;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FormularioFirmaDocEnUsoControlador extends Application implements Runnable {
	
	/**
	 * Single controller that owns the window; every call of the two-argument constructor reuses it
	 * and opens a new stage from it.
	 */
	private static FormularioFirmaDocEnUsoControlador laInstancia;
	
	@FXML
	private FlowPane flowPane;
	
	@FXML
    private ImageView boximageFooter;
	
	@FXML
	private ImageView boximageBanner;

	@FXML
	private TextField lblMensaje;
	
	@FXML
	private Button btnReintentar;

	@FXML
	private Button btnCerrar;

	/**
	 * Static so the singleton's button handlers can pass the latest path and document to the retry
	 * form; each new call overwrites both.
	 */
	private static String laRutaDelArchivo;	
	private static String elDocumentoFirmado;
	
	/**
	 * Point inside the scene where the last mouse press happened, used to keep that point under
	 * the cursor while dragging.
	 */
	private double xOffset = 0;
    private double yOffset = 0;
	
	
	public FormularioFirmaDocEnUsoControlador() {
		Platform.setImplicitExit(false);
	}
	
	/**
	 * Creating this object is the entry point; the object itself is not used afterwards, and all
	 * work goes through laInstancia.
	 */
	public FormularioFirmaDocEnUsoControlador(String laRutaDelArchivo, String elDocumentoFirmado){
		if (laInstancia == null) {
			laInstancia = new FormularioFirmaDocEnUsoControlador();
        }    		
		FormularioFirmaDocEnUsoControlador.laRutaDelArchivo = laRutaDelArchivo;
		FormularioFirmaDocEnUsoControlador.elDocumentoFirmado = elDocumentoFirmado;
	    laInstancia.run();
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 527, 392, Color.WHITE);
		
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioFirmaDocEnUsoFx.fxml"));        
        flowPane = (FlowPane)loader.load();

        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Documento en uso");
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
        boximageFooter.setLayoutX(462);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);
        
     // Agrega un separador
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(465);
        elSeparador.setMaxWidth(465);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);
        
        // Cargo la imagen del Banner
     	InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/alerta_roja.png");
     	Image image = new Image(imagenUrl);
     	imagenUrl.close();
     	boximageBanner = new ImageView();
     	boximageBanner.setImage(image);        
     	boximageBanner.setFitWidth(90);
     	boximageBanner.setFitHeight(55);
     	boximageBanner.setLayoutX(217);
     	boximageBanner.setLayoutY(80);
     	root.getChildren().add(boximageBanner);
     	
     	// Records the press position relative to the scene, which is the anchor for the drag
     	// handler below.
     	root.setOnMousePressed(new EventHandler<MouseEvent>() {
            public void alPresionar(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
			@Override
			public void handle(MouseEvent event) {
				this.alPresionar(event);
			}
        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void alArrastrar(MouseEvent event) {
                // Subtracting the anchor moves the window so the pressed point follows the cursor:
                // for a press at scene point 100,40 and a drag to screen point 600,300, the window
                // moves to 500,260.
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
			@Override
			public void handle(MouseEvent event) {
				this.alArrastrar(event);
			}
        });
     	
        // The Stage passed in by run is used directly, and it is also the stage the drag handlers
        // move.
        primaryStage.setScene(scene);
        primaryStage.setTitle("Agente MIBEDEX Documento firmado");
        primaryStage.titleProperty().set("Agente MIBEDEX Documento firmado");
        // initStyle and initModality must be called before the stage is shown, otherwise JavaFX
        // throws IllegalStateException, so show comes last.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
       
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        primaryStage.show();
	}
	
	public void initialize() {
		// Called by the loader during load, before start adds the images and shows the stage.
		this.AgregueElTexto();
	}
	
	private void AgregueElTexto() {		
		this.lblMensaje.setText("El archivo se encuentra en uso por otra aplicación. Favor cerrar dicho documento para poder continuar con el proceso de firma.");
    }	
	
	@FXML
	protected void handleSubmitButtonReintentar(ActionEvent event) {
		try {
			((Node)(event.getSource())).getScene().getWindow().hide();
	        // Retry reopens the signed-document form with the same static path and document; any
	        // exception is only printed.
	        new FormularioFirmaDocFirmadoControlador(laRutaDelArchivo, elDocumentoFirmado);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event) {
		try {
			// Re-enabling happens before hiding, so the signing option is available again once
			// this warning closes.
			ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
			((Node)(event.getSource())).getScene().getWindow().hide();
		}
		catch (Exception e) {
			e.printStackTrace();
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
