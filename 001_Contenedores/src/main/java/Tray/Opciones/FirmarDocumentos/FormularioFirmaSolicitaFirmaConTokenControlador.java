/*
 * Runs a modal, undecorated JavaFX window that counts down the time allowed for a pending
 * signature request and, when the request supports it, polls the signing service until the request
 * finishes. Constructors store the request data in static fields and then start a single shared
 * instance. That instance's start loads the FXML with itself as controller, so initialize runs
 * during loading and starts the timelines. Each one-second tick of the countdown updates the
 * display; when time runs out it reports a client-side expiry. Each poll runs on a SwingWorker
 * whose result either opens the signed-document form, shows an error, or schedules another poll.
 */
package Tray.Opciones.FirmarDocumentos;

import Contenedores.respuestas.ResultadoSimple;
import Contenedores.respuestas.RespuestaConsulta;
import Contenedores.respuestas.RespuestaSolicitudMovil;

import Codigos.ClientErrorCode;
import Codigos.CompletionStatus;

import app.session.AppState;
import app.system.AppPaths;
import app.signing.request.SigningServiceClient;

import Tray.ConsolaControlador;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.swing.SwingWorker;

public class FormularioFirmaSolicitaFirmaConTokenControlador extends Application implements Runnable
{
	//Atributos
	private static FormularioFirmaSolicitaFirmaConTokenControlador laInstancia;  
	
	@FXML
	private FlowPane flowPane;
	
	@FXML
	private ImageView boximageFooter;
	
	@FXML
	private TextField elTiempoRestante;
	
	@FXML
	private HTMLEditor mensaje;
	
	@FXML
	private Hyperlink hyperlink;	
	private HostServices hostServices;
	
	@FXML
	private TextField lblMensajeError;
	
	@FXML
	private TextField lblMensajeHTML;	
	
	@FXML
	private Button buttonRechazar;	
	
	
	/**
	 * Countdown state as whole minutes and seconds (0 to 59), read and changed on each countdown
	 * tick.
	 */
	private static int losMinutosRestantes;
	private static int losSegundosRestantes;
	/**
	 * Set from the request response; only when true does initialize start the polling timeline.
	 */
	private static boolean tieneFirmaMovil;
	/**
	 * Seconds left before the next poll; reset to elTiempoDeEsperaParaConsultarLaFirmaEnSegundos
	 * each time a poll returns NoCompletada.
	 */
	private static int losSegundosRestantesDeEsperaParaConsultar;
	private static int elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
	/**
	 * Zero puts the form into its error mode in initialize; any other value is sent with each poll
	 * and each negative completion.
	 */
	private static int elIdSolicitud;
	private static String laRutaDelArchivo;
	private Stage stage;
	/**
	 * Recreated before each poll, because a SwingWorker runs its background work only once.
	 */
	private SwingWorker elProceso;
	/**
	 * Turns false when the countdown reaches zero; after that ControleElTiempo only redraws the
	 * frozen time.
	 */
	private boolean aunQuedaTiempo = true;
	Timeline timeline;
    Timeline timelineParaConsultarFirma;
    /**
     * Set on the tick that finds no time left and stays true, so the expiry branch in the
     * countdown handler fires from then on until the timeline is stopped.
     */
    private boolean tiempoExpirado = false;
    private boolean tiempoExpiradoParaConsultarFirma = false;
	
	/**
	 * Pointer position inside the scene at mouse press, used to drag the undecorated window.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	//Constructor(es)
	public FormularioFirmaSolicitaFirmaConTokenControlador(){ super(); Platform.setImplicitExit(false); } 
	/**
	 * Error-mode entry point: it sets the request id to 0 so initialize shows the generic error
	 * and a Cerrar button instead of a countdown.
	 */
	public FormularioFirmaSolicitaFirmaConTokenControlador(boolean seInvocoDesdeLaConsola)
	{	
		super();
		// The shared instance is built with the no-argument constructor, which also sets implicit
		// exit off so the JavaFX runtime stays alive after this window closes.
		if (FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia == null)
			{FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia = new FormularioFirmaSolicitaFirmaConTokenControlador();}
		elIdSolicitud = 0;
		FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia.run();
	}
	public FormularioFirmaSolicitaFirmaConTokenControlador(RespuestaSolicitudMovil laRespuestaAlSolicitar, String laRutaDelArchivo)
	{
		super();
		if (FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia == null)
			{FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia = new FormularioFirmaSolicitaFirmaConTokenControlador();}
		
		// Only the part of the maximum time below one hour is kept, split into minutes and
		// seconds; for 150 seconds, 150 % 3600 = 150, giving 2 minutes and 30 seconds.
		losMinutosRestantes = (laRespuestaAlSolicitar.tiempoMaximoDeFirma%3600)/60;
		losSegundosRestantes = (laRespuestaAlSolicitar.tiempoMaximoDeFirma%3600)%60;
		elIdSolicitud = laRespuestaAlSolicitar.idSolicitud;
		tieneFirmaMovil = laRespuestaAlSolicitar.tieneFirmaMovil;
		// Keeps the poll interval to 0 to 59 seconds; 65 becomes 5.
		elTiempoDeEsperaParaConsultarLaFirmaEnSegundos = (laRespuestaAlSolicitar.tiempoDeEsperaParaConsultarLaFirmaEnSegundos%3600)%60;
		FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantesDeEsperaParaConsultar = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
		FormularioFirmaSolicitaFirmaConTokenControlador.laRutaDelArchivo = laRutaDelArchivo;		
		
		// Runs the shared instance, not this one; this object only carries the call.
		FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia.run();
	}
	
	
	@Override
	public void start(Stage primaryStage) throws Exception 
	{		
		// The FXML root and the extra footer nodes sit in a plain Group on a fixed 587 by 412
		// white scene.
		Group root = new Group();  
        root.setFocusTraversable(true);
        Scene scene = new Scene(root, 587, 412, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();
		// The controller is set before load, because FXMLLoader injects the @FXML fields and calls
		// initialize during load, so the timelines start before the stage is shown.
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioFirmaSolicitaFirmaConTokenFx.fxml"));
		this.flowPane = (FlowPane) loader.load();		
		this.flowPane.setStyle("-fx-border-color: #334261;");
		this.flowPane.setAccessibleText("Agente MIBEDEX Solicitud de firma");
		
		//Para que FX lea el CSS
		URL hojaDeEstilo= this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");      
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(this.flowPane);
	
		//Obtengo la imagen del pie con un inputStream
		InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");  	
		// The Image constructor reads the stream fully, so closing it right after does not affect
		// the image.
		Image imageFooter = new Image(imagenUrlFooter);
		imagenUrlFooter.close();
		// A fresh ImageView replaces the injected one and is placed at a fixed position in the
		// top-right corner.
		this.boximageFooter = new ImageView();
		this.boximageFooter.setImage(imageFooter);
		this.boximageFooter.setFitWidth(33.0);
		this.boximageFooter.setFitHeight(33.0);
		this.boximageFooter.setLayoutX(522);
		this.boximageFooter.setLayoutY(20.0);
		
		root.getChildren().addAll(new Node[] { this.boximageFooter});
		
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(525.0);
		elSeparador.setMaxWidth(525.0);
		elSeparador.setLayoutX(30.0);
		elSeparador.setLayoutY(65.0);
		root.getChildren().add(elSeparador);
		// A new Stage is created here; the stage passed into start is not used.
		stage = new Stage();
		
		// The window has no title bar, so these two handlers let the user drag it: the press
		// records where in the scene it was grabbed, and the drag keeps that point under the
		// cursor.
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
		});
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });
		        		
		stage.setScene(scene);		
		stage.setTitle("Agente MIBEDEX Solicitud de firma");
		stage.titleProperty().set("Agente MIBEDEX Solicitud de firma"+AppState.getInstance().holderName+", Usted cuenta con 2 minutos para realizar esta acción.");
		// Style and modality must be set before the first show, or JavaFX throws
		// IllegalStateException.
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);
		
		// Giving these read-only fields a text-field role lets screen readers announce their
		// accessible text.
		lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		
		stage.show();		
	}
	
	public void initialize()
	{
		//Si el id de la solicitud es cero es porque no existe
		if (FormularioFirmaSolicitaFirmaConTokenControlador.elIdSolicitud == 0)
		{					
			// This call is queued with runLater, so the error text appears only after start has
			// finished building the window.
			AgregueElTextoDeError();			
			this.buttonRechazar.setText("Cerrar");
		}
		else
		{			
			// The shared instance is reused for each request, so flags left over from an earlier
			// window must be reset here.
			this.aunQuedaTiempo = true;
			this.tiempoExpirado = false;
			this.tiempoExpiradoParaConsultarFirma = false;
			this.hyperlink.setVisible(false);
			AgregueElTexto();
			AgregueElEventoAlTimeline();
			this.timeline.play();			
			// Only mobile-signature requests are polled; otherwise the countdown alone decides the
			// outcome.
			if (FormularioFirmaSolicitaFirmaConTokenControlador.tieneFirmaMovil)
			{
				AgregueElEventoAlTimelineParaConsultarFirma();
				this.timelineParaConsultarFirma.play();
			}
		}
		
	}
	
	private void AgregueElTexto()
	{		
		String elTextoDeInformacion = "<html><head></head>"
									+ "<body " 
									+ "style=\"font-family:Arial;"
									+ "font-size:14.2pt;"
									+ "border-color: transparent;"		
									+ "color: #274063;"
									+ "margin: 0px;"
									+ "text-align:center;\" "
									+ "contentEditable=\"false\">"
									+ "<b>"+AppState.getInstance().holderName+"</b>, se ha enviado una solicitud de firma a su dispositivo móvil."
									+ "</body>"
									+ "</html>";
		
		// Hiding and unmanaging both toolbars makes the HTML editor act as a plain display with no
		// leftover space; disabling it blocks editing.
		this.mensaje.lookup(".top-toolbar").setManaged(false);
		this.mensaje.lookup(".top-toolbar").setVisible(false);
		this.mensaje.lookup(".bottom-toolbar").setManaged(false);
		this.mensaje.lookup(".bottom-toolbar").setVisible(false);
		this.mensaje.setDisable(true);
		this.mensaje.setPadding(new Insets(0,0,0,0));
        this.mensaje.setHtmlText(elTextoDeInformacion);        
        // Screen readers get the same message as plain text, because the rendered HTML is not
        // exposed as accessible text.
        this.lblMensajeHTML.setAccessibleText(AppState.getInstance().holderName+", se ha enviado una solicitud de firma a su dispositivo móvil.");
	}

	private void AgregueElTextoDeErrorObtenidoAlConsultar(String elMensajeDeError)
	{		
		// This is called from SwingWorker.done on the Swing event thread, so every change to
		// JavaFX nodes is queued onto the JavaFX thread.
		Platform.runLater(new Runnable() {
            @Override
            public void run() 
            {                               	
            	try
				{
            		String elTextoDeInformacion = "<html>"
					+ "<head>"
					+ "</head>"
					+ "<body " 
					+ "style=\"font-family:Arial;"
					+ "font-size:14.2pt;"
					+ "border-color: transparent;"								
					+ "color: #ED1C24;"
					+ "margin: 0px;"
					+ "text-align:center;\" "
					+ "contentEditable=\"false\">"
					+elMensajeDeError
					+ "</body>"
					+ "</html>";
							
					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);
					mensaje.setPadding(new Insets(0,0,0,0));
					mensaje.setHtmlText(elTextoDeInformacion);    
					// Here the accessible text receives the same HTML string that is rendered in
					// the editor.
					lblMensajeHTML.setAccessibleText(elTextoDeInformacion);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}				
            	
            }
        });			    
		
	}
	
	private void AgregueElTextoDeError()
	{		
		// Queued onto the JavaFX thread because this runs both from initialize and from a worker's
		// done callback.
		Platform.runLater(new Runnable() {
            @Override
            public void run() 
            {                               	
            	try
				{
            		String elTextoDeError =  "<html>"
					+ "<head>"
					+ "</head>"
					+ "<body " 
					+ "style=\"font-family:Arial;"
					+ "font-size:14.2pt;"
					+ "border-color: transparent;"								
					+ "color: #ED1C24;"
					+ "margin: 0px;"
					+ "text-align:center;\" "
					+ "contentEditable=\"false\">"
					+ "No es posible firmar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 2000 0000 o al siguiente enlace:"
					+ "</body>"
					+ "</html>";
							
					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);
					mensaje.setPadding(new Insets(0,0,0,0));
					mensaje.setHtmlText(elTextoDeError);    
					// Shows the help link next to the message; focusing the label afterwards moves
					// a screen reader to the error.
					hyperlink.setVisible(true);
					lblMensajeHTML.setAccessibleText("No es posible firmar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 2000 0000 o al siguiente enlace: http://www.centro-ayuda.example/");
					lblMensajeHTML.requestFocus();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}				
            	
            }
        });			    
		
	}

	private ResultadoSimple CompleteLaFirmaConToken(int elCodigoDeError)
    {        
        // A new client is built for each call, and the call runs on the caller's thread; callers
        // ignore the returned result.
        SigningServiceClient elCoordinador = new SigningServiceClient();
        return elCoordinador.completeNegativeSignature(elCodigoDeError, FormularioFirmaSolicitaFirmaConTokenControlador.elIdSolicitud);
    }
	
	private RespuestaConsulta ConsulteSiLaSolicitudSeCompletoConToken()
    {        
        SigningServiceClient elCoordinador = new SigningServiceClient();
        // Runs inside doInBackground, so the query never blocks the JavaFX or Swing event threads.
        return elCoordinador.checkSignatureCompletedWithToken(FormularioFirmaSolicitaFirmaConTokenControlador.elIdSolicitud);
    }
	
	private void AgregueLaImplementacionAlProceso()
    {
    	// doInBackground runs the query on a worker thread; done runs on the Swing event thread
    	// and passes the result to MuestreElResultadoObtenido.
    	this.elProceso = new SwingWorker() { 
    		protected RespuestaConsulta consultarSolicitud() 
            {            		        		    		
					RespuestaConsulta laRespuesta = ConsulteSiLaSolicitudSeCompletoConToken();
            	
            	return laRespuesta;
            }	
			@Override
			protected void done() {
				// If get throws, the object built with false is passed on in place of a real
				// result.
				RespuestaConsulta laRespuesta = new RespuestaConsulta(false);
				try 
                {
					laRespuesta = (RespuestaConsulta) get();
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                } 
                catch (ExecutionException e) 
                {
                    e.printStackTrace();
                }
				
				// Runs on the Swing event thread, which is why the method it calls queues its
				// JavaFX changes with runLater.
				MuestreElResultadoObtenido(laRespuesta);
				
			}

			@Override
			protected Object doInBackground() throws Exception {
				return consultarSolicitud();
			}
    	};
    }
	
	private void MuestreElResultadoObtenido(RespuestaConsulta laRespuesta)
	{		
		// The polling timeline was stopped before this query, so only the NoCompletada branch
		// resumes polling; any other status value leaves it stopped while the countdown goes on.
		if (laRespuesta.exitosa)
		{
			//Verifico si fue completada sin errores
			if (laRespuesta.resultadoConsulta == CompletionStatus.CompletadaSinErroresEnElMovil.getValue())
			{
				// Success stops the countdown and hides this window on the JavaFX thread; the
				// signed-document form is then built from the Swing thread with the file path and
				// the signed content.
				Platform.runLater(new Runnable() {
		            @Override
		            public void run() 
		            {
		            	timeline.stop();
		            }
		        });
				Platform.runLater(new Runnable() {
		            @Override
		            public void run() 
		            {                                    	
		            	try
						{
		            		stage.hide();
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}				
		            	
		            }
		        }); 			   			
				new FormularioFirmaDocFirmadoControlador(FormularioFirmaSolicitaFirmaConTokenControlador.laRutaDelArchivo, laRespuesta.documentoFirmado); 
			}
			//Verifico si se completo con error
			else if (laRespuesta.resultadoConsulta == CompletionStatus.CompletadaConCodigoDeError.getValue())
			{					
				// The service finished the request with an error, so the window goes to its final
				// state and shows the service's own message.
				CambieAEstadoFinal();
				AgregueElTextoDeErrorObtenidoAlConsultar(laRespuesta.mensajeDeError);	
			}
			else if(laRespuesta.resultadoConsulta == CompletionStatus.NoCompletada.getValue())
			{
				// Still pending: the wait counter and flag are reset and the poll timeline
				// restarts, so the next query comes one full interval later.
				Platform.runLater(new Runnable() {
		            @Override
		            public void run() 
		            {
		            	losSegundosRestantesDeEsperaParaConsultar = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
		            	tiempoExpiradoParaConsultarFirma = false;
		            	timelineParaConsultarFirma.playFromStart();
		            }
		        });				
			}
		}
		else
		{
			// A failed query shows the generic error with the help link and ends the countdown; no
			// completion is sent to the service here.
			AgregueElTextoDeError();
			Platform.runLater(new Runnable() {
	            @Override
	            public void run() 
	            {
	            	hyperlink.setVisible(true);
	            }
	        });
			CambieAEstadoFinal();
		}

	}
	
	private void AgregueElEventoAlTimeline()
    {      
    	// One key frame per second, repeated indefinitely until CambieAEstadoFinal or the reject
    	// button stops it.
    	this.timeline = new Timeline(new KeyFrame[]{
        new KeyFrame(
                Duration.seconds(1),                
                new EventHandler<ActionEvent>() 
                {

					public void ejecutarTick(ActionEvent event)
                    {                        	
						elTiempoRestante.setText(ControleElTiempo());
                    	// On expiry the window switches to Cerrar, shows the expiry message, and
                    	// reports the request as expired on the client.
                    	if (tiempoExpirado)
                    	{
                    		//Cuando expira el tiempo se completa la solicitud con un código de error del cliente
                    		CambieAEstadoFinal();
							lblMensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");
							lblMensajeError.requestFocus();
							int elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente.getValue();
							CompleteLaFirmaConToken(elCodigoDeError);
                    	}                    	
                    }

					@Override
					public void handle(ActionEvent event) {
						ejecutarTick(event);
						
					}
                }, 
                new KeyValue[]{}
                )
    	});    	
    	// INDEFINITE makes the single one-second frame repeat, which turns it into a clock tick.
    	this.timeline.setCycleCount(Animation.INDEFINITE);        	
    }	

	private void AgregueElEventoAlTimelineParaConsultarFirma()
    {      
    	// Each tick counts the wait down; when it reaches zero the timeline stops itself and runs
    	// a query. With a 5-second interval the counter goes 5 to 0 over ticks 1 to 5, and tick 6
    	// sends the query.
    	this.timelineParaConsultarFirma = new Timeline(new KeyFrame[]{
        new KeyFrame(
                Duration.seconds(1),                
                new EventHandler<ActionEvent>() 
                {  
                	public void ejecutarTickDeConsulta(ActionEvent event)
                    {                        	
						ControleElTiempoParaConsultarFirma();
                    	if (tiempoExpiradoParaConsultarFirma)
                    	{
                    		// Stopping before the query means only one query is in flight;
                    		// MuestreElResultadoObtenido restarts the timeline if another poll is
                    		// needed.
                    		timelineParaConsultarFirma.stop();
                    		AgregueLaImplementacionAlProceso();
                    		elProceso.execute();
                    	}                    	
                    }

					@Override
					public void handle(ActionEvent event) {
						ejecutarTickDeConsulta(event);
						
					}
                }, 
                new KeyValue[]{}
                )
    	});    	
    	this.timelineParaConsultarFirma.setCycleCount(Animation.INDEFINITE);        	
    }
	
	//El subproceso que controla el uso del tiempo
	private String ControleElTiempo()
	{
		// For 2:00, the first tick finds seconds 0 with minutes left, so minutes become 1 and
		// seconds 60, then seconds drop to 59, showing 01:59; 60 is never displayed.
		if (this.aunQuedaTiempo)
		{
			
			//Verifico si hay cambio de minutos
            if (HayCambioDeMinuto())
            {
            	// Borrowing a minute sets seconds to 60 rather than 59 because the else branch
            	// below subtracts one on the same tick.
            	FormularioFirmaSolicitaFirmaConTokenControlador.losMinutosRestantes--;
            	FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantes = 60;
            }   

            
            //Verifico si ya no tenemos tiempo
            if (!QuedaTiempo())
            {
            	this.tiempoExpirado = true;
            	this.aunQuedaTiempo = false;
            }
            else
            {
            	// At 00:01 this step shows 00:00; the next tick finds no time left and sets the
            	// expiry flags.
            	FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantes--;              	
            }
            
            return MuestreElTiempoActual();
		}
		else
		{
			// After expiry the display stays frozen at its last value.
			return MuestreElTiempoActual();
		}
		
	}
	
	//Para controlar el tiempo de espera para consulta de la firma
	private void ControleElTiempoParaConsultarFirma()
	{
            
            //Verifico si ya no tenemos tiempo
            if (!QuedaTiempoParaConsultarFirma())
            {            	
            	// The flag stays true until MuestreElResultadoObtenido resets it for the next
            	// poll.
            	this.tiempoExpiradoParaConsultarFirma = true;
            }
            else
            {
            	FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantesDeEsperaParaConsultar--;              	
            }            
            
	}
		
	//El subproceso que muestra al usuario el tiempo
	private String  MuestreElTiempoActual()
    {	
		// Each part is padded to two digits, so 1 minute 5 seconds becomes "01:05".
		String losMinutosAMostrar = CalculeElTiempoAMostrar(FormularioFirmaSolicitaFirmaConTokenControlador.losMinutosRestantes);
		String losSegundosAMostrar = CalculeElTiempoAMostrar(FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantes);	
		GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);
		return losMinutosAMostrar + ":" + losSegundosAMostrar;
    }
	
	/**
	 * Builds the screen-reader text for the remaining time; the four branches cover every
	 * non-negative combination, so the empty default is always replaced.
	 */
	private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar, String losSegundosAMostrar)
	{
		String elTextoDeAccesibilidad = "";
		int losMinutosAMostrarNumerico = 0;
		int	losSegundosAMostrarNumerico = 0;		
		// The padded strings parse back to the same numbers, e.g. "05" gives 5.
		losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
		losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);
		if (losMinutosAMostrarNumerico >= 1 )
		{
			// Uses the singular form for one minute and appends the padded seconds string, so 1:05
			// reads "un minuto y 05 segundos".
			elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y "+ losSegundosAMostrar + " segundos";
		}
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico > 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: "+ losSegundosAMostrar + " segundos";
		}		
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico == 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: un segundo";
		}
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico < 1)
		{
			elTextoDeAccesibilidad = "El tiempo ha finalizado";
		}
		
		this.elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);
	}
	
	//Se encarga de caluclar si se le debe agregar el 0 al indicar el tiempo
    private String CalculeElTiempoAMostrar(int elTiempo)
    {
        // Values below 10 get a leading zero: 7 gives "07", 12 gives "12".
        String elTiempoAMostrar;
        if (elTiempo > 9) elTiempoAMostrar = String.valueOf(elTiempo);
        else elTiempoAMostrar = "0" + String.valueOf(elTiempo);
        return elTiempoAMostrar;
    }

	private boolean HayCambioDeMinuto()
    {
        boolean hayCambio;
        // A minute is borrowed only when seconds reach 0 and at least one minute is left.
        if ((FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantes == 0 ) && (FormularioFirmaSolicitaFirmaConTokenControlador.losMinutosRestantes > 0 )) hayCambio = true;
        else hayCambio = false;
        return hayCambio;
    }
	
	private boolean QuedaTiempo()
    {
        boolean aunHayTiempo;
        // Time is up only when both parts are zero or below; 0 minutes and 1 second still counts
        // as time left.
        if ((FormularioFirmaSolicitaFirmaConTokenControlador.losMinutosRestantes <= 0 ) && (FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantes <= 0 ))  aunHayTiempo = false;
        else aunHayTiempo = true;
        return aunHayTiempo;
    }
	
	private boolean QuedaTiempoParaConsultarFirma()
    {
        boolean aunHayTiempo;
        // Any value of zero or below means the wait is over, so an interval of 0 triggers a query
        // on the first tick.
        if (FormularioFirmaSolicitaFirmaConTokenControlador.losSegundosRestantesDeEsperaParaConsultar <= 0 )  aunHayTiempo = false;
        else aunHayTiempo = true;
        return aunHayTiempo;
    }
	
	private void CambieAEstadoFinal()
    {
    	// Called from both the JavaFX thread and the Swing thread, so the work is queued. Renaming
    	// the button to Cerrar switches its handler to the branch that only closes the window.
    	Platform.runLater(new Runnable() {
            @Override
            public void run() {                                    	
            	try
				{
            		timeline.stop();   
            		buttonRechazar.setText("Cerrar");
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
            }
        });
            	
    }	
	
	public void setHostServices(HostServices hostServices)
    {
        this.hostServices = hostServices;
    }
    
    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) 
    { 
    	try {
    		 	    		
    		//Si es mac hago el llamado abriendo el buscador de una manera diferente a el resto de sistemas
    		String sistemaOperativo = AppPaths.getOsName();
    		// On macOS the AWT Desktop opens the browser; other systems use JavaFX HostServices.
    		if (sistemaOperativo.toLowerCase().contains("os x"))
    		{
    			Desktop desktop = java.awt.Desktop.getDesktop();  
    			desktop.browse(new URL("https://www.centro-ayuda.example/").toURI());
    		}
    		else
    		{
    			// A new Hyperlink is created here only to hold the URL text passed to
    			// showDocument.
    			this.hyperlink = new Hyperlink();
                this.hyperlink.setText("https://www.centro-ayuda.example/");
                // Application.getHostServices supplies the host services that showDocument uses to
                // open the URL.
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
	
	@FXML
    protected void handleSubmitButtonRechazar(ActionEvent event)
    {
		
		try
		{
			// notify requires holding the monitor of the object it is called on, so both branches
			// run inside this synchronized block on the shared instance.
			synchronized(FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia)
	        {    
				// The label decides the action: Rechazar reports a rejection, while any other
				// label, such as Cerrar, only closes.
				if (this.buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar"))
				{
					// The button is disabled first so a second click cannot send a second
					// rejection.
					this.buttonRechazar.setDisable(true);				
			        //Paro el timeline para que no moleste
			        this.timeline.stop();
			        //Solo existe cuando se tiene firma móvil
			        if (this.timelineParaConsultarFirma != null)
			        {
			        	this.timelineParaConsultarFirma.stop();
			        }
			        int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
			        // The rejection is reported synchronously on the JavaFX thread before the
			        // window closes.
			        CompleteLaFirmaConToken(elCodigoDeError);	        
			        // Wakes one thread waiting on the shared instance, if there is one.
			        FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia.notify();	        
			        // Re-enables the signing option in the console once this request is over.
			        ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();

			        //Para que se cierre la ventana
			        ((Node)(event.getSource())).getScene().getWindow().hide();
				}
				else
				{
					//Solo existe cuando se tiene firma móvil
					if (this.timelineParaConsultarFirma != null)
					{
						// The countdown timeline is not touched here; in error mode it was never
						// created, and the other paths that show Cerrar have already stopped it.
						this.timelineParaConsultarFirma.stop();
					}
					FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia.notify();	        
			        ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();

			        //Para que se cierre la ventana
			        ((Node)(event.getSource())).getScene().getWindow().hide();
				}
				
	            
	        }
				
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
        
	}
	
	@Override
	public void run()
    {
        // Creating a JFXPanel starts the JavaFX toolkit if it is not running, which
        // Platform.runLater needs.
        new JFXPanel(); //Creo un JFXPanel para iniciar el toolkit de JavaFx
        Platform.runLater(new Runnable() {
            @Override
            public void run() {            	
            	try {
					// start must run on the JavaFX thread, and it creates its own stage, so the
					// Stage passed here is not used.
					FormularioFirmaSolicitaFirmaConTokenControlador.laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
        
    }
}
