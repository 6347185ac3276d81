/*
 * Shows a modal, borderless, always-on-top window with support contact text and two links, opened
 * from a tray menu item. The two menu-item constructors take either an AWT MenuItem or a Swing
 * JMenuItem, record which kind on the shared instance through the EsLinux flag, and call run. run
 * starts JavaFX and schedules start on the FX thread. start loads the FXML with this object as
 * controller, which triggers initialize to fill in the text. The close button wakes any thread
 * waiting on the instance, re-enables the stored menu item and hides the window.
 */
package Notificaciones;

import java.awt.Desktop;
import java.awt.MenuItem;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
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

import javax.swing.JMenuItem;

import app.system.AppPaths;

public class SoporteControlador extends Application implements Runnable  {

	/**
	 * Both menu-item constructors store their state on this instance, and start runs on it, so the
	 * FXML handlers see that state.
	 */
	private static SoporteControlador laInstancia;
	
	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	/**
	 * Only one of this field and the Swing one is set, depending on which constructor was used.
	 */
	private MenuItem laOpcionSoporte;
	private JMenuItem laOpcionSoporteLinux;
	@FXML
	private Label lblMensaje;
	@FXML
	private Button btnCerrar;
	@FXML
	private Hyperlink hyperlink;
	@FXML
	private Hyperlink hyperlinkAyudaEnLinea;
	
	private HostServices hostServices;
	/**
	 * Chooses which stored menu item the close handler re-enables, and whether AgregueElTexto
	 * moves the link positions.
	 */
	private boolean EsLinux = false;
	public static Scene scene;
	
	private double xOffset=0;
	private double yOffset=0;
	
	@FXML
    private TextField txtMensaje;
	
	/**
	 * Keeps the JavaFX runtime alive after the window closes, so the support window can be opened
	 * again later.
	 */
	public SoporteControlador(){
		Platform.setImplicitExit(false);
	}
	
	/**
	 * AWT path: clears the flag and stores the item so that closing re-enables it; a later call
	 * reuses the instance and overwrites both.
	 */
	public SoporteControlador(MenuItem laOpcionSoporte) {
		if(laInstancia == null) {
			laInstancia = new SoporteControlador();
		}
		laInstancia.EsLinux = false;
		laInstancia.laOpcionSoporte = laOpcionSoporte;
		laInstancia.run();
	}
	
	/**
	 * Swing path: sets the flag so that closing re-enables this JMenuItem instead of the AWT item.
	 */
	public SoporteControlador(JMenuItem laOpcionSoporteLinux){
		if(laInstancia == null) {
			laInstancia = new SoporteControlador();
		}
		laInstancia.EsLinux = true;
		laInstancia.laOpcionSoporteLinux = laOpcionSoporteLinux;
		laInstancia.run();
	}

	/**
	 * Builds a 502 by 292 scene from the FXML, with the logo and a separator laid over it at
	 * absolute coordinates.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		scene = new Scene(root, 502, 292, Color.WHITE);
		root.setFocusTraversable(true);
		FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/FormularioSoporteFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Soporte del Agente MIBEDEX");
        java.net.URL hojaDeEstilo =  this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		
		root.getChildren().add(flowPane);
				
		InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");	
		Image imageFooter = new Image(imagenUrlFooter);
		imagenUrlFooter.close();
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(437);
		boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);
        
        //Separador
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(440);
        elSeparador.setMaxWidth(440);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);
        
        // Records the press position inside the scene so that a drag moves the undecorated window
        // by the pointer's screen position minus that offset.
        root.setOnMousePressed(new javafx.event.EventHandler<javafx.scene.input.MouseEvent>() {
		    @Override public void handle(javafx.scene.input.MouseEvent event) {
		        xOffset = event.getSceneX();
		        yOffset = event.getSceneY();
		    }
		});
        root.setOnMouseDragged(new javafx.event.EventHandler<javafx.scene.input.MouseEvent>() {
		    @Override public void handle(javafx.scene.input.MouseEvent event) {
		        primaryStage.setX(event.getScreenX()-xOffset);
		        primaryStage.setY(event.getScreenY()-yOffset);
		    }
		});
        primaryStage.setScene(scene);
        primaryStage.setTitle("Soporte del Agente MIBEDEX");
        primaryStage.titleProperty().set("Soporte del Agente MIBEDEX");
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        // APPLICATION_MODAL blocks input to the application's other JavaFX windows while this one
        // is open; initStyle and initModality must be called before show.
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        primaryStage.show();
	}
	
	/**
	 * The label shows only the headings, and the hyperlink controls sit beside them; the
	 * accessible text adds the addresses so a screen reader reads them too. When the flag is set,
	 * the two links move to x positions 65 and 130.
	 */
	private void AgregueElTexto() {
		String elTextoAMostrar = "Centro de Soporte de Firma Digital:\n"
				+"Teléfono: +506 0000 0000\n"
				+"Enlace:\n"
				+"Ayuda en línea:";
		txtMensaje.setAccessibleText("Centro de Soporte de Firma Digital:\n"
				+"Teléfono: +506 0000 0000\n"
				+"Enlace: http://www.asistencia.example/ \n"
				+"Ayuda en línea: https://guia.example/"
			);
		lblMensaje.setText(elTextoAMostrar);
		if(EsLinux) {
			hyperlink.setLayoutX(65);
			hyperlinkAyudaEnLinea.setLayoutX(130);
		}
	}

	/**
	 * FXMLLoader calls this after injection, so the label, text field and links are non-null here.
	 */
	public void initialize() {
		AgregueElTexto();
	}
	
	public void setHostServices(HostServices hostServices) {
	   this.hostServices = hostServices;
	}

	/**
	 * On macOS the address opens through AWT Desktop, elsewhere through JavaFX HostServices;
	 * failures are only printed and the window stays open.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("os x")) {
					Desktop.getDesktop().browse(new URL("https://www.asistencia.example/").toURI());
			}else {
				hyperlink = new Hyperlink();  
				hyperlink.setText("https://www.asistencia.example/");  
			    setHostServices(getHostServices());  
			    hostServices.showDocument(hyperlink.getText());  
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Same path as the contact link, but for the online guide address.
	 */
	@FXML
	protected void handleSubmitButtonUrlAyudaEnLinea(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("os x")) {
					Desktop.getDesktop().browse(new URL("https://guia.example/course/html/course.htm").toURI());
			}else {
				hyperlinkAyudaEnLinea = new Hyperlink();  
				hyperlinkAyudaEnLinea.setText("https://guia.example/course/html/course.htm");  
			    setHostServices(getHostServices());  
			    hostServices.showDocument(hyperlinkAyudaEnLinea.getText());  
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Wakes any thread waiting on the shared instance, re-enables the menu item that opened the
	 * window, then hides the window that owns the clicked button.
	 */
	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event) {
		try {
			
			synchronized (laInstancia) {
				laInstancia.notify();
		    }
			
			// The flag picks the field that the calling constructor filled.
			if(laInstancia.EsLinux) {
				laInstancia.laOpcionSoporteLinux.setEnabled(true);
			}else  {
				laInstancia.laOpcionSoporte.setEnabled(true);
			}
			
			((Node)(event.getSource())).getScene().getWindow().hide();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creating a JFXPanel starts the toolkit if needed; start runs later on the FX thread because
	 * stages must be created there.
	 */
	@Override
    public void run() {
		/*
		 *  Esto inicializa el JavaFX
		 */
		new JFXPanel();
	    Platform.runLater(new Runnable() {
	        @Override
	        public void run() {
	        	try{
		       		laInstancia.start(new Stage());
	        	}catch(Exception e ){
	        		e.printStackTrace();
	        	}
	        }
	    }); 
	}
}
