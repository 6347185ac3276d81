/*
 * Shows an undecorated, always-on-top JavaFX window, built from an FXML layout plus a footer logo,
 * a separator and a banner, to tell the user the application is out of date. The String
 * constructor opens the window on the JavaFX thread, and the user can drag it by its content. Its
 * FXML handlers either exit the JVM or open the support web page and then exit. On macOS the page
 * opens through java.awt.Desktop; on other systems it opens through the JavaFX host services of
 * this Application subclass. The start method does nothing, so the window never comes from a
 * JavaFX launch.
 */
package bccr.vista;

import bccr.modelos.OperatingSystem;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 *La clase que presenta la ventana que notifica que la aplicación está desactualizada.
 * La acción del enlace lleva a la página Web de soporte.
 */
public class NotificadorAplicacionDesactualizadaFormController extends Application {

    /**
     * Creates an instance without opening any window.
     */
    public NotificadorAplicacionDesactualizadaFormController() {
    }

    /**
     * The String argument is ignored; it only selects the overload that opens the window.
     */
    public NotificadorAplicacionDesactualizadaFormController(String SobreCarga) {
        MuestreLaVentana();
    }
    
    public void MuestreLaVentana(){
    	// Instantiating JFXPanel starts the JavaFX toolkit so that Platform.runLater below can
    	// run.
    	JFXPanel fxPanel = new JFXPanel();
        Platform.runLater(new Runnable() {
            // Construye y muestra la ventana de notificación
            @Override
            public void run() {
                try {
                	Group root = new Group();
        			Scene scene = new Scene(root,602,492,Color.WHITE);
        			
        			stage = new Stage(StageStyle.UNDECORATED);
        		
        			InputStream laDireccionDeImagen = getClass().getClassLoader().getResourceAsStream("bccr/vista/ClienteMultiplataforma.png");
        			Image laImagenDeAplicacion = new Image(laDireccionDeImagen);
        			laDireccionDeImagen.close();
        			stage.getIcons().add(laImagenDeAplicacion);
        			stage.titleProperty().set("Actualizador");
        			
        			 FXMLLoader loader = new FXMLLoader();
        			 loader.setLocation(getClass().getClassLoader().getResource("bccr/vista/NotificadorAplicacionDesactualizadaForm.fxml"));
        			 // The FXML root is assigned to a FlowPane field, so the layout's root element
        			 // must be a FlowPane.
        			 flowPane = loader.load();
        			 flowPane.setStyle("-fx-border-color: #334261;");
        			 URL url = getClass().getClassLoader().getResource("bccr/vista/multiplataforma.css");
        			 scene.getStylesheets().add(url.toExternalForm());

        			 root.getChildren().add(flowPane);
        			 
       			
        			 InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("bccr/vista/Logo-Firma-Digital.png");
        			 Image imageFooter = new Image(imagenUrlFooter);
        			 imagenUrlFooter.close();
        			 boximageFooter = new ImageView();
        			 boximageFooter.setImage(imageFooter);
        			 boximageFooter.setFitWidth(33);
        			 boximageFooter.setFitHeight(33);
        			 // At x 537 with width 33, the logo ends at 570, matching the separator's
        			 // right edge (30 + 540).
        			 boximageFooter.setLayoutX(537);
        			 boximageFooter.setLayoutY(20);
        			 root.getChildren().addAll(boximageFooter);
        			 
        			 final Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        			 elSeparador.setMinWidth(540);
        			 elSeparador.setMaxWidth(540);
        			 elSeparador.setLayoutX(30);
        			 elSeparador.setLayoutY(65);
        			 root.getChildren().add(elSeparador);
        			
        			 InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("bccr/vista/banner.png");
        			 Image image = new Image(imagenUrl);
        			 imagenUrl.close();
        			 boximageBanner = new ImageView();
        			 boximageBanner.setImage(image);
        			 boximageBanner.setFitWidth(220);
        			 boximageBanner.setFitHeight(55);
        			 // With a 602-wide scene and a 220-wide banner, x 190 places the banner
        			 // roughly centred ((602 − 220) / 2 = 191).
        			 boximageBanner.setLayoutX(190);
        			 boximageBanner.setLayoutY(80);
        			 root.getChildren().add(boximageBanner);
        			
        			 // This second stage is the one that gets the scene and is shown, so it is
        			 // given the application icon again here.
        			 stage = new Stage(StageStyle.UNDECORATED);
        			 stage.getIcons().add(laImagenDeAplicacion);
        			 
        			 // Press records the pointer offset inside the scene; drag then moves the
        			 // stage so that this point stays under the cursor.
        			 root.setOnMousePressed(new EventHandler<MouseEvent>() {
     		            @Override
     		            public void handle(MouseEvent event) {
     		                xOffset = event.getSceneX();
     		                yOffset = event.getSceneY();
     		            }
     		        });

     		        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
     		            @Override
     		            public void handle(MouseEvent event) {
     		                stage.setX(event.getScreenX() - xOffset);
     		                stage.setY(event.getScreenY() - yOffset);
     		            }
     		        });
        			 
        			 stage.setScene(scene);
        			 // initStyle is only allowed before the stage is first shown, which is why it
        			 // comes before stage.show.
        			 stage.initStyle(StageStyle.UNDECORATED);
        			 stage.setAlwaysOnTop(true);
        			 stage.toFront();
        			 stage.setResizable(false);
        			 stage.titleProperty().set("Actualizador");
        			 stage.setTitle("Actualizador");

        			 stage.show();

                } catch (Exception e) {
                	e.printStackTrace();
                	// A failure while building the window exits the JVM instead of leaving a
                	// partial window.
                	FinaliceElServicioActualizadorBCCR();
                }
            }
        });
        
    }
 
    private double xOffset = 0;
    private double yOffset = 0;
    
//Etiquetas utilizadas en labels de Fxml
   

    @FXML 
    private FlowPane flowPane;
    //Imagen del banner
    @FXML 
    private ImageView boximageBanner;
    //Imagen del pie
    @FXML 
    private ImageView boximageFooter;
    //Hipervínculo
    @FXML 
    private Hyperlink hyperlink;
    
    /**
     * Static so the drag handler, created inside the Runnable, always moves the stage that was
     * shown.
     */
    private static Stage stage;
    
    //Handler del clic en el botón de Cerrar
    @FXML
    protected void handleSubmitButtonCerrar(MouseEvent event) {
    	FinaliceElServicioActualizadorBCCR();
    }
    //Handler del clic en un link "Ir a URL"
    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {
    	try {
	    	// Dispatches on the detected operating system; only macOS uses the AWT Desktop browser
	    	// call.
	    	switch (OperatingSystem.current) {
	        case mac:
	        	Desktop.getDesktop().browse(new URL("https://www.soportefirmadigital.com/").toURI());
	        	FinaliceElServicioActualizadorBCCR();
	        	break;
				default:
				// The Hyperlink is created here only to hold the address text passed to
				// showDocument.
				hyperlink= new Hyperlink();
				hyperlink.setText("https://www.soportefirmadigital.com/");
				getHostServices().showDocument(hyperlink.getText());
				// The JVM exits only after the page is requested; if opening it throws, the
				// exception is printed and the window stays open.
				FinaliceElServicioActualizadorBCCR();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void FinaliceElServicioActualizadorBCCR() {
        System.exit(0);
    }

	/**
	 * Intentionally empty; the window is built by MuestreLaVentana, not through the JavaFX launch
	 * lifecycle.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
	}
}
