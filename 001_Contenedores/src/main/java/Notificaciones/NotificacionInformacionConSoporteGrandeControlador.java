/*
 * Shows a fixed-size, borderless, always-on-top JavaFX notification with a title, a message, a
 * logo, an alert banner and a link to a support site. The two-argument constructor stores the
 * texts in static fields and calls run. run starts the JavaFX toolkit and queues a task that
 * builds a fresh instance and calls start on a new Stage. start loads the FXML layout with that
 * instance as controller, and the loader's call to initialize copies the static texts into the
 * injected labels. Closing notifies the monitor of laInstancia and hides the window, so a thread
 * waiting on laInstancia is woken.
 */
package Notificaciones;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import app.system.AppPaths;
import javafx.application.Application;
import javafx.application.HostServices;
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
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NotificacionInformacionConSoporteGrandeControlador extends Application implements Runnable
{
	@FXML
	private FlowPane flowPane;
	
	@FXML
	private ImageView boximageFooter;
	
	@FXML
	private ImageView boximageBanner;

	@FXML
	private Label txtMensaje;
	
	@FXML
	private Label lblTitulo;
	
	@FXML
	private Hyperlink hyperlink;
	
	@FXML
	private TextField txtMensajeAccesibilidad;
	
	private HostServices hostServices;
	/**
	 * Holds the instance made by the two-argument constructor. The visible window is driven by a
	 * different instance created in run, so this one serves as the shared monitor that
	 * handleSubmitButtonCerrar notifies.
	 */
	public static NotificacionInformacionConSoporteGrandeControlador laInstancia;

	/**
	 * Static so that the instance built on the JavaFX thread, which gets no constructor arguments,
	 * can read the texts in initialize; a later notification overwrites them.
	 */
	private static String Mensaje;
	private static String titulo;
	public static Scene scene;

	/**
	 * Mouse position within the scene at the last press, used to keep the grabbed point under the
	 * cursor while dragging.
	 */
	private double xOffset = 0;
	private double yOffset = 0;
	

	public NotificacionInformacionConSoporteGrandeControlador(String Mensaje, String titulo)
	{
		laInstancia = new NotificacionInformacionConSoporteGrandeControlador();				
		NotificacionInformacionConSoporteGrandeControlador.Mensaje = Mensaje;
		NotificacionInformacionConSoporteGrandeControlador.titulo = titulo;		
		// run is called on the separate instance; start is never called on this one.
		laInstancia.run();
	}

	public NotificacionInformacionConSoporteGrandeControlador()
	{
		// With implicit exit off, the JavaFX runtime stays alive after the last notification
		// window closes, so later notifications can still open new stages.
		Platform.setImplicitExit(false);
	}

	@Override

	public void start(final Stage primaryStage) throws Exception
	{
		Group root = new Group();
		scene = new Scene(root, 502, 402, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		// The loader injects the @FXML fields into this instance and then calls its initialize, so
		// the static texts must already be set when load runs.
		loader.setController(this);
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/NotificacionInformacionConSoporteGrandeFx.fxml"));

		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");

		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);

		java.io.InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imageFooter = new Image(imagenUrlFooter);
		// The Image constructor has read the stream by the time it returns, so closing it here
		// does not affect the loaded image.
		imagenUrlFooter.close();
		// The footer view is created here and placed by absolute coordinates in the Group, at
		// 437,20 with a 33 by 33 size, on top of the FXML layout.
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(437);
		boximageFooter.setLayoutY(20);
		root.getChildren().addAll(boximageFooter);

		// Línea separadora de header
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(440);
		elSeparador.setMaxWidth(440);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);
		
		java.io.InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/alerta_roja.png");
		Image image = new Image(imagenUrl);
		imagenUrl.close();
		boximageBanner = new ImageView();
		boximageBanner.setImage(image);
		boximageBanner.setFitWidth(60);
		boximageBanner.setFitHeight(40);
		boximageBanner.setLayoutX(220);
		boximageBanner.setLayoutY(80);
		root.getChildren().add(boximageBanner);
		
		root.setOnMousePressed(new EventHandler<MouseEvent>()
				{

					@Override public void handle(MouseEvent event)
					{
						xOffset = event.getSceneX();
						yOffset = event.getSceneY();

					}
				});

		// move around here
		root.setOnMouseDragged(new EventHandler<MouseEvent>()
				{

					@Override public void handle(MouseEvent event)
					{
						// Example: a press at scene point 100,20 followed by a drag to screen
						// point 600,300 moves the stage to 500,280.
						primaryStage.setX(event.getScreenX() - xOffset);
						primaryStage.setY(event.getScreenY() - yOffset);

					}
				});
		
		
		primaryStage.setScene(scene);
		// The undecorated style removes the native title bar, which is why moving the window
		// relies on the mouse handlers above; initStyle must be called before show.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setAlwaysOnTop(true);
		primaryStage.setResizable(false);
		primaryStage.titleProperty().set("Agente MIBEDEX");
		primaryStage.setTitle("Agente MIBEDEX");
		txtMensajeAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		primaryStage.show();
	}

	public void initialize()
	{
		txtMensaje.setText(Mensaje);
		lblTitulo.setText(titulo);
		// Screen readers get the title, the message and the support address as one text, separated
		// by line breaks.
		txtMensajeAccesibilidad.setAccessibleText(titulo + "\n " + Mensaje + "\n " + "http://www.help-desk.example/");
	}

	public void run()
	{
		// Creating a JFXPanel starts the JavaFX toolkit if it is not yet running, which
		// Platform.runLater needs when Application.launch was never called.
		new JFXPanel();
		// The texts are captured now and written back inside the queued task, so the window shows
		// the texts current when run was called even if another notification changed the static
		// fields before the JavaFX thread reached this task.
		final String elMensaje = Mensaje;
		final String elTitulo = titulo;
		Platform.runLater(new Runnable()
		{ public void run() {
				try { Mensaje = elMensaje; titulo = elTitulo;
					new NotificacionInformacionConSoporteGrandeControlador().start(new Stage());
				} catch (Exception e) {	e.printStackTrace(); } } });
	}
	
	public void setHostServices(HostServices hostServices)
	{
		this.hostServices = hostServices;
	}

	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event)
	{
		try
		{
			String sistemaOperativo = AppPaths.getOsName(); 
			// When the OS name contains "os x", the support address opens through the AWT Desktop;
			// on any other system it opens through the HostServices of this Application.
			if (sistemaOperativo.toLowerCase().contains("os x")) 
			{ 
				Desktop.getDesktop().browse(new URL("https://www.help-desk.example/").toURI()); 
			} 
			else { 
				// The hyperlink only carries the address text handed to showDocument.
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.help-desk.example/");
				setHostServices(getHostServices());
				hostServices.showDocument(hyperlink.getText());
			}
		}
		catch (MalformedURLException e1)
		{	
			// Failures to open the browser are printed and otherwise ignored; the notification
			// stays open.
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		catch (URISyntaxException e1)
		{
			e1.printStackTrace();
		}
	}

	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event)
	{
		try
		{
			// Object.notify requires holding the monitor; this wakes one thread waiting on
			// laInstancia before the window is hidden.
			synchronized(laInstancia)
			{ 
				laInstancia.notify(); 
			}
			((Node)event.getSource()).getScene().getWindow().hide();
		}
		catch (Exception  e)
		{
	   		e.printStackTrace();
		}
		
	}
}
