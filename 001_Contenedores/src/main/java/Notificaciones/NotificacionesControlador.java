/*
 * Shows a borderless, always-on-top JavaFX notification with a prefixed title, a message, a logo
 * and an alert banner, and blocks the caller until it is dismissed. Each argument constructor
 * stores the texts in static fields and calls run to queue the window's creation on the JavaFX
 * thread. It then waits on the monitor of laInstancia unless the message equals one fixed error
 * text. The window is driven by a separate instance whose start loads the FXML layout and whose
 * initialize fills the message label. Its close handler notifies laInstancia, which releases the
 * waiting constructor, and hides the window.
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
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NotificacionesControlador extends Application implements Runnable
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
	private TitledPane TituloPanel;
	
	/**
	 * Only the copy in laInstancia is read, in start, to decide whether to set the window icon.
	 * The instance that runs start comes from the no-argument constructor, so its own field stays
	 * false.
	 */
	private boolean esPrimeraVez;
	public static NotificacionesControlador laInstancia;

	/**
	 * Static so that initialize, running on another instance, can read them; each new notification
	 * overwrites them.
	 */
	private static String Mensaje;
	private static String titulo;
	/**
	 * Static, so it refers to the scene of the most recently built notification, and the close
	 * handler hides that scene's window.
	 */
	public static Scene scene;
	
	@FXML
	private Hyperlink hyperlink;
	
	private HostServices hostServices;

	private double xOffset = 0;
	private double yOffset = 0;

	/**
	 * Must not be called on the JavaFX application thread. The window is created by a task queued
	 * to that thread, and this constructor blocks until the close handler runs there.
	 */
	public NotificacionesControlador(String Mensaje, String titulo, boolean esPrimeraVez)
	{
		laInstancia = new NotificacionesControlador();				
		laInstancia.esPrimeraVez = esPrimeraVez;		
		NotificacionesControlador.Mensaje = Mensaje;
		// The displayed title always carries the "Agente MIBEDEX - " prefix.
		NotificacionesControlador.titulo = "Agente MIBEDEX - " + titulo;
		
		laInstancia.run();
				
		// Blocks until the window is closed, except for the signing error message
		synchronized(laInstancia)
        {
            try 
            {
            	// For any message other than the fixed error text, the caller stays here until the
            	// close button is clicked. For that text, the constructor returns right after
            	// queuing the window, and the window stays open.
            	if(!NotificacionesControlador.Mensaje.equalsIgnoreCase("Ocurrió un error al realizar la firma. Intente realizar la transacción nuevamente. \nSi el problema persiste, contacte al Centro de Soporte de Firma Digital, al teléfono +506 5555 0100 o al siguiente enlace:"))
            	{
            		// wait releases the monitor of laInstancia while blocked, which lets
            		// handleSubmitButtonCerrar take it and call notify; the first notify ends the
            		// wait.
            		laInstancia.wait();
            	}
			} 
            catch (InterruptedException e) 
            {
				// An interrupt ends the wait early; the stack trace is printed and the constructor
				// returns with the window still open.
				e.printStackTrace();
			}			
     	}			
	}
	
	/**
	 * Same flow as the three-argument constructor with esPrimeraVez set to false, so no window
	 * icon is added.
	 */
	public NotificacionesControlador(String Mensaje, String titulo) 
	{
	    laInstancia = new NotificacionesControlador();
	    laInstancia.esPrimeraVez = false;
	    NotificacionesControlador.Mensaje = Mensaje;
	    NotificacionesControlador.titulo = "Agente MIBEDEX - " + titulo;
	    
	    laInstancia.run();
	    
	    // Blocks until the window is closed, except for the signing error message
	    synchronized (laInstancia) 
	    {
	        try 
	        {
	            if (!NotificacionesControlador.Mensaje.equalsIgnoreCase("Ocurrió un error al realizar la firma. Intente realizar la transacción nuevamente. \nSi el problema persiste, contacte al Centro de Soporte de Firma Digital, al teléfono +506 5555 0100 o al siguiente enlace:")) 
	            {
	                laInstancia.wait();
	            }
	        } 
	        catch (InterruptedException e) 
	        {
	            e.printStackTrace();
	        }
	    }
	}

	public NotificacionesControlador()
	{
		// Keeps the JavaFX runtime running after the last window closes, so later notifications
		// can still open stages.
		Platform.setImplicitExit(false);
	}

	@Override

	public void start(final Stage primaryStage) throws Exception
	{
		Group root = new Group();
		scene = new Scene(root, 502, 382, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		// The loader injects the @FXML fields into this instance and calls its initialize, which
		// reads the static texts the constructor set.
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/MensajesControladorFx.fxml"));

		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");

		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());


		root.getChildren().add(flowPane);
		
		
		java.io.InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imageFooter = new Image(imagenUrlFooter);
		// The Image constructor has finished reading the stream when it returns, so the stream is
		// closed right after.
		imagenUrlFooter.close();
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
		boximageBanner.setLayoutY(75);
		root.getChildren().add(boximageBanner);


		
		
					
		// Reads laInstancia rather than this, because this instance came from run and never had
		// esPrimeraVez set.
		if (laInstancia.esPrimeraVez)
		{
			java.io.InputStream laDireccionDeImagen = getClass().getClassLoader().getResourceAsStream("Recursos/ClienteMultiplataforma.png");
			Image laImagenDeAplicacion = new Image(laDireccionDeImagen);
			laDireccionDeImagen.close();
			primaryStage.getIcons().add(laImagenDeAplicacion);
		}
		

		root.setOnMousePressed(new EventHandler<MouseEvent>()
		{	
			@Override public void handle(MouseEvent event)
			{
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});

		root.setOnMouseDragged(new EventHandler<MouseEvent>()
		{
			@Override public void handle(MouseEvent event)
			{
				// Same offset rule as the press handler records: a press at scene point 40,10 and
				// a drag to screen point 300,200 place the stage at 260,190.
				primaryStage.setX(event.getScreenX() - xOffset);
				primaryStage.setY(event.getScreenY() - yOffset);
			}
		});
		
		
		primaryStage.titleProperty().set("Agente MIBEDEX");
		primaryStage.setTitle("Agente MIBEDEX");
		primaryStage.setScene(scene);
		// initStyle must come before show; with no native title bar, the drag handlers above are
		// what move the window.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setAlwaysOnTop(true);
		primaryStage.setResizable(false);
		primaryStage.show();
	}

	public void initialize()
	{
		TituloPanel = new TitledPane();
		// Only the message label is filled from the static text here.
		txtMensaje.setText(Mensaje);
		TituloPanel.setText(titulo);
	}

	public void run()
	{
		// Starting the toolkit through a JFXPanel lets Platform.runLater be used without
		// Application.launch.
		new JFXPanel();
		Platform.runLater(new Runnable()
		{ public void run()
			{
				try { new NotificacionesControlador().start(new Stage());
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
			// otherwise it opens through the HostServices of this Application.
			if (sistemaOperativo.toLowerCase().contains("os x")) 
			{ 
				Desktop.getDesktop().browse(new URL("https://www.help-desk.example/").toURI()); 
			} 
			else { 
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.help-desk.example/");
				setHostServices(getHostServices());				
				hostServices.showDocument(hyperlink.getText());
			}
		}
		catch (MalformedURLException e1)
		{	
			// Browser failures are printed and ignored; the window stays open.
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
	protected void handleSubmitButtonCerrar(MouseEvent  event)
	{
		try
		{		
			// notify must be called while holding the monitor. It releases the constructor waiting
			// in laInstancia.wait, if one is waiting.
			synchronized(laInstancia)
			{ 
				laInstancia.notify(); 
			}
			
			// Through the static scene field, this hides the window of the most recently built
			// notification, which is not always the one clicked when several are open.
			laInstancia.scene.getWindow().hide();
		}
		catch (Exception  e)
		{
	   		e.printStackTrace();
		}
		
	}
}
