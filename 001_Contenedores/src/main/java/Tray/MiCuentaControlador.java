/*
 * Shows a small undecorated, always-on-top modal JavaFX window with the account holder's name,
 * identification, card start mode and network, all read from AppState. A constructor taking a tray
 * menu item stores that item on the shared static instance and calls run. run starts the JavaFX
 * toolkit and schedules start on the FX thread. start loads the FXML with this object as
 * controller, so initialize fills the text fields, then adds the logo, separator and drag
 * handlers. The close handler wakes any thread waiting on the instance, enables or disables the
 * menu option by connection state, and hides the window.
 */
package Tray;

import java.awt.MenuItem;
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

import app.session.AppState;
import Estados.ActivationMode;
import Estados.ConnectionChannel;
import Estados.ConnectionState2;
import Estados.SignerDeviceType;

public class MiCuentaControlador extends Application implements Runnable {

	/**
	 * Shared instance that the menu-item constructors configure and show, instead of the object
	 * being constructed; created once and reused on later openings.
	 */
	public static MiCuentaControlador laInstancia;

	@FXML
	private FlowPane flowPane;
	
	@FXML
	private ImageView boximageFooter;
	
	private MenuItem laOpcionMiCuenta; 
	private JMenuItem laOpcionMiCuentaLinux;	
	
	@FXML
	private TextField lbNombre;
	@FXML
	private TextField lbIdentificacion;
	@FXML
	private TextField lbTipoDeInicio;
	@FXML
	private TextField lbRed;
	/**
	 * Chooses which menu option the close handler updates: the Swing item directly when true, or
	 * ConsolaControlador's option when false.
	 */
	private boolean EsLinux = false;
	
	public static Scene scene;
	
	/**
	 * Scene coordinates of the last mouse press, kept so a drag keeps the same point of the window
	 * under the pointer.
	 */
	private double xOffset = 0.0;
	private double yOffset = 0.0;

	public MiCuentaControlador(final MenuItem laOpcionMiCuenta) {
		if (laInstancia == null)
			laInstancia = new MiCuentaControlador();		

		laInstancia.laOpcionMiCuenta = laOpcionMiCuenta;
		laInstancia.EsLinux = false;
		// run only schedules the window on the FX thread, so this constructor returns before the
		// window is shown.
		laInstancia.run();
	}
	
	public MiCuentaControlador(final JMenuItem laOpcionMiCuentaLinux) {
		if (laInstancia == null)
			laInstancia = new MiCuentaControlador();

		laInstancia.laOpcionMiCuentaLinux = laOpcionMiCuentaLinux;
		laInstancia.EsLinux = true;
		laInstancia.run();
	}
	
	/**
	 * Used to create the shared instance. Turning off implicit exit keeps the JavaFX runtime alive
	 * after the window is hidden, so it can be opened again from the menu.
	 */
	public MiCuentaControlador() {
		super();
		Platform.setImplicitExit(false);
	}	
	
	@Override
    public void start(final Stage primaryStage) throws Exception {
		final Group root = new Group();
        scene = new Scene(root, 502, 342, Color.WHITE);
        final FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/MiCuentaFx.fxml"));        
        // load injects the @FXML fields and calls initialize, so the text fields exist and are
        // filled before the accessible-role calls below.
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");        
        final URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        root.getChildren().add(flowPane);
        
        final InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        final Image image = new Image(imagenUrl);
        imagenUrl.close();
        // Replaces any injected image view with a new one placed at (437, 20) inside the 502x342
        // scene.
        boximageFooter = new javafx.scene.image.ImageView();
        boximageFooter.setImage(image);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(437);
        boximageFooter.setLayoutY(20);
        root.getChildren().add(boximageFooter);
        
        final Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(440);
        elSeparador.setMaxWidth(440);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador); 
        
        // La ventana no tiene decoración, así que se arrastra desde su contenido
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            public void handle(final MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void handle(final MouseEvent event) {
                // Example: a press at scene point (100, 10) and a drag to screen point (600, 300)
                // move the stage to (500, 290).
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
        });
        
        primaryStage.setScene(scene);
        primaryStage.setTitle("Mi Cuenta de Agente MIBEDEX");
        primaryStage.titleProperty().set("Mi Cuenta de Agente MIBEDEX");
        // initStyle and initModality must come before show.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        lbNombre.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lbIdentificacion.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lbTipoDeInicio.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lbRed.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        primaryStage.show();
    }
	
	@FXML
	protected void handleSubmitButtonCerrar(final ActionEvent event) {
		try{
			// notify needs the monitor of the object, hence the synchronized block on the same
			// instance.
			synchronized (MiCuentaControlador.laInstancia) {
				MiCuentaControlador.laInstancia.notify();
			}
			
			// Disconnected leaves the option disabled; any other state enables it.
			if (AppState.getInstance().state.getValue() == ConnectionState2.Desconectado.getValue()) {
				if (laInstancia.EsLinux)
					laInstancia.laOpcionMiCuentaLinux.setEnabled(false);
				else
					ConsolaControlador.Instancia().DeshabiliteLaOpcionMiCuenta();
			} else {
				if (laInstancia.EsLinux)
					laInstancia.laOpcionMiCuentaLinux.setEnabled(true);
				else
					ConsolaControlador.Instancia().HabiliteLaOpcionMiCuenta();
			}
            ((Node)(event.getSource())).getScene().getWindow().hide();
		}
		catch(final Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Creating a JFXPanel starts the JavaFX toolkit, which Platform.runLater needs when called
		// from an AWT or Swing thread.
		new JFXPanel();
		javafx.application.Platform.runLater(new Runnable() {
			public void run() {
				try {
					// Starts the shared instance, whose fields were set by the constructor, on a
					// fresh stage.
					laInstancia.start(new Stage());
				} catch (final Exception e) {					
					e.printStackTrace();
				}
			}
		});
	}
	
	private void AgregueElTexto() {
		lbNombre.setText("Nombre: " + AppState.getInstance().holderName);		
		lbIdentificacion.setText("Identificación: " + AppState.getInstance().holderId);		
		lbTipoDeInicio.setText("Modo de inicio con tarjeta: " + ObtenerTipoDeInicio(AppState.getInstance().startMode.getValue()));		
		lbRed.setText("Red: " + ObtenerRed());
	}
	
	public void initialize() {
		AgregueElTexto();		
	}
	
	/**
	 * Any value that matches neither Automatico nor Manual yields an empty string.
	 */
	public String ObtenerTipoDeInicio(final int tipoDeInicio) {
		String tipoDeInicioEnTexto = "";
		if (tipoDeInicio == ActivationMode.Automatico.getValue())
			tipoDeInicioEnTexto = "Automático";
		else if (tipoDeInicio == ActivationMode.Manual.getValue())
			tipoDeInicioEnTexto = "Manual";
			
		return tipoDeInicioEnTexto;
	}
	
	public String ObtenerRed() {	
		String redEnTexto = "";
		
		int red = 0;
		// For a card, SINPE is shown only when both authentication and signing use SINPE; for
		// example, authentication SINPE with signing Internet shows Internet. Other device types
		// take the signing mode as it is, and a value matching neither channel yields an empty
		// string.
		if (AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta) {
			if (AppState.getInstance().authenticationMode == ConnectionChannel.SINPE && AppState.getInstance().signingMode == ConnectionChannel.SINPE) {
				red = ConnectionChannel.SINPE.getValue();
			} else {
				red = ConnectionChannel.Internet.getValue();
			}
		} else {
			red = AppState.getInstance().signingMode.getValue();
		}

		if (red == (ConnectionChannel.Internet.getValue()) ) {
			redEnTexto = "Internet";
		} else if (red == (ConnectionChannel.SINPE.getValue()))
			redEnTexto = "SINPE";

		return redEnTexto;
	}
}
