package bccr.vista;

import bccr.update.PasswordCallback;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SolicitanteDeCredencialesFormController {	
    @FXML private FlowPane flowPane;
	@FXML private ImageView boxImagenFooter;
	@FXML private ImageView boxImagenBanner;
	@FXML private PasswordField txtContrasena;
	@FXML private Button btnActualizar;
	@FXML private Button btnCancelar;
	@FXML private Label lblMensajeDeError;
	
	/**
	 * Static so every instance of this controller, including one made with the no-arg constructor,
	 * shares the same window and callback; only the latest values are kept.
	 */
	private static Stage stage;
	private static PasswordCallback elActualizadorConCredenciales;
	// variables para mover la ventana con el mouse
	// Como la ventana no tiene bordes se debe programar como se mueve
	private double xOffset = 0;  
    private double yOffset = 0;  	
	
    /**
     * Lets FXMLLoader create the controller; such an instance relies on the static callback
     * already set.
     */
    public SolicitanteDeCredencialesFormController() {}
    
    public SolicitanteDeCredencialesFormController(PasswordCallback elIActualizadorConCredenciales) {
    	SolicitanteDeCredencialesFormController.elActualizadorConCredenciales = elIActualizadorConCredenciales;
    	this.MuestreLaVentana();
    }
    
	public void MuestreLaVentana() {
		// inicializa el toolkit de JavaFX
		new JFXPanel();
	    // The window is built later on the FX thread, so this method returns before it is shown.
	    Platform.runLater(new Runnable() {
			@Override
			public void run() {
		        try { 
		    		// se necesita dibujar en un scene para que luego se muestre
		    		Group root = new Group();
		    		root.setFocusTraversable(true);
		    		

		    		// ventana sin bordes
		    		stage = new Stage(StageStyle.UNDECORATED);
		    		// Cargar imagen de aplicacion, como no es una ejecutable
		    		// hay que buscarla como resource en el JAR 
		    		// para buscar el recurso se usa el ClassLoader
		            InputStream laDireccionDeImagen = getClass().getClassLoader().getResourceAsStream("bccr/vista/ClienteMultiplataforma.png");
		    		Image laImagenDeAplicacion = new Image(laDireccionDeImagen);	    		
		    		laDireccionDeImagen.close();
			    	// icono de la ventana
		    		stage.getIcons().add(laImagenDeAplicacion);

		    		// titulo de la ventana
		    		stage.titleProperty().set("Actualizador");

		            Scene scene = new Scene(root, 502, 414, Color.WHITE); // fondo blanco

					// cargar el panel
					FXMLLoader loader = new FXMLLoader();
					loader.setLocation(getClass().getClassLoader().getResource("bccr/vista/SolicitanteDeCredencialesForm.fxml"));
					flowPane = (FlowPane)loader.load();
					flowPane.setStyle("-fx-border-color: #334261;"); // color del borde de la ventana
					flowPane.setAccessibleText("Credenciales de actualizaci\u00f3n"); // texto de accesibilidad
					
					// cargar css
				    URL hojaDeEstilo = getClass().getClassLoader().getResource("bccr/vista/multiplataforma.css");
				    scene.getStylesheets().add(hojaDeEstilo.toExternalForm());					
					
					root.getChildren().add(flowPane);

					// cargar imagen del footer
					// Como la ventana no es ejecutable
		    		// hay que buscarla como resource en el JAR 
		    		// para buscar el recurso se usa el ClassLoader
		            InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("bccr/vista/Logo-Firma-Digital.png");
		    		Image imagenFooter = new Image(imagenUrlFooter);	    		
		    		imagenUrlFooter.close();
		    		boxImagenFooter = new ImageView();
		    		boxImagenFooter.setImage(imagenFooter);
		    		boxImagenFooter.setFitWidth(33);
		    		boxImagenFooter.setFitHeight(33);
		    		// Places the 33x33 logo at x=437, y=20, so its right edge lands at 470 inside
		    		// the 502-wide scene.
		    		boxImagenFooter.setLayoutX(428+9);
		    		boxImagenFooter.setLayoutY(11+9);
					root.getChildren().addAll(boxImagenFooter);

					// se dibuja la linea del separador
					Separator elSeparador = new Separator(Orientation.HORIZONTAL);
					elSeparador.setMinWidth(440);
					elSeparador.setMaxWidth(440);
					// Spans x=30 to 470 (30+440), ending where the footer logo ends.
					elSeparador.setLayoutX(21 + 9);
					elSeparador.setLayoutY(56+9);
					root.getChildren().add(elSeparador);
					
					// cargar el logo del banner
					InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("bccr/vista/LogoBCCR.png");
					Image imagenBanner = new Image(imagenUrl);
					imagenUrl.close();
					boxImagenBanner = new ImageView();
					boxImagenBanner.setImage(imagenBanner);
					boxImagenBanner.setFitWidth(150);
					boxImagenBanner.setFitHeight(90);
					// The 150-wide banner starts at x=180, so its centre is at 255, close to the
					// scene centre of 251.
					boxImagenBanner.setLayoutX(171+9);
					boxImagenBanner.setLayoutY(65+10);			
					root.getChildren().add(boxImagenBanner);

					// esta parte hace que se pueda mover la ventana usando el mouse
					root.setOnMousePressed(new EventHandler<MouseEvent>() {  
		                @Override  
		                public void handle(MouseEvent event) {  
		                    // Remember where the pointer sits inside the window when pressed.
		                    xOffset = event.getSceneX();  
		                    yOffset = event.getSceneY();  
		                }  
		            });  						
					root.setOnMouseDragged(new EventHandler<MouseEvent>() {  
		                @Override  
		                public void handle(MouseEvent event) {  
		                    // Keeps that same point under the pointer, e.g. pressed at scene
		                    // (100,40), dragged to screen (600,300), puts the window at (500,260).
		                    stage.setX(event.getScreenX() - xOffset);  
		                    stage.setY(event.getScreenY() - yOffset);  
		                }  
		            });  						

					// Alistar la ventana
					stage.setScene(scene);
			        stage.setTitle( "Credenciales de actualizaci\u00f3n" );
			        stage.initStyle(StageStyle.UNDECORATED);
			        stage.setAlwaysOnTop(true);
			        stage.toFront();
		            stage.setResizable(false);  // prevent resizing
			    	stage.titleProperty().set("Actualizador");
					stage.setTitle("Actualizador");
				    stage.show();
		        } catch (Exception e) {
		            e.printStackTrace();
		            // Si falla se cierra el programa
		            FinaliceElServicioActualizadorBCCR();
		        }
		    }
		});
	}    
    
    // handle de eventos
	@FXML
	protected void handleSubmitButtonCancelar(MouseEvent event) {
		FinaliceElServicioActualizadorBCCR();
	}
	
	@FXML
	protected void handleSubmitButtonActualizar(MouseEvent event) {
		ActualiceConCredenciales();
	}

	public void ActualiceConCredenciales() {
        try {
			// Surrounding spaces are dropped before checking, so " abc " is checked as "abc".
			String laContrasenaIngresada = this.txtContrasena.getText().trim();
			// A null result fails on unboxing and, like any exception here, exits the program.
			Boolean laContrasenaEsCorrecta = elActualizadorConCredenciales.checkPassword( laContrasenaIngresada );
			if ( laContrasenaEsCorrecta ) {
				// cerrar form
				CierreLaVentana();
				elActualizadorConCredenciales.showUpdateForm();
			} else {
				// mensaje de contrase\u00F1a mala
				this.lblMensajeDeError.setText("Contrase\u00f1a incorrecta.");						
			}
        } catch (Exception e1) {
            e1.printStackTrace();
            // Se cierra el programa de surgir cualquier error
            FinaliceElServicioActualizadorBCCR();
        } 		
	}
	
	@FXML
	protected void handleSubmitContrasenia(KeyEvent evento) {
		// Every key release clears the error, and the button is enabled only while the trimmed
		// text is not empty.
		this.lblMensajeDeError.setText("");
		if ( !txtContrasena.getText().trim().equals("") ) {
			// activar formulario
			this.btnActualizar.setDisable(false);
			// Enter submits only when the field has text, since an empty field takes the else
			// branch.
			if ( evento.getCode().toString().equals("ENTER") ) {
				// correr el codigo
				ActualiceConCredenciales();
			}
		} else {
			// apagado
			this.btnActualizar.setDisable(true);
		}
	}
	
	// cerrar formulario
	private void CierreLaVentana() {
		stage.close();
	}
	
	// finalizar programa
	private void FinaliceElServicioActualizadorBCCR() {
		// Status 0 is used for both cancel and errors.
		System.exit(0);
	}
	
}
