/*
 * Shows a modal, undecorated JavaFX window that asks for the card PIN to sign a pending request's
 * hash, while a one-second countdown limits the time to do it. Each constructor fills the static
 * fields from the request response and calls run() on one shared instance. run() starts the JavaFX
 * toolkit and schedules start() on the FX thread, where FXMLLoader injects the controls into that
 * instance and calls initialize(). initialize() either shows a fixed error (request id 0) or
 * starts the countdown and, when the mobile flag is set, a second timeline that waits and then
 * queries the signing service through a SwingWorker. Submitting a PIN, the countdown running out,
 * or pressing Rechazar ends in a signed result handed to the next form, an error message, or an
 * error code sent to the service.
 */
package Tray.Opciones.FirmarDocumentos;

import Contenedores.ResultadoDeFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.respuestas.RespuestaConsulta;
import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.ResultadoFirmado;

import Codigos.ClientErrorCode;
import Codigos.CompletionStatus;

import Valvavo.Pkcs11Impl;

import Notificaciones.FirmaDeSolicitud;
import Notificaciones.NotificadorDeFirma;

import Tray.ConsolaControlador;
import Tray.Opciones.FirmarDocumentos.FormularioDeCarga.FormularioFirmaCargaDeCompletarControlador;

import app.core.plain.PlainResults;
import app.session.AppState;
import app.signing.request.SigningServiceClient;
import app.system.AppPaths;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EventObject;
import java.util.concurrent.ExecutionException;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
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
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.swing.SwingWorker;

public class FormularioFirmaSolicitaFirmaControlador extends Application implements Runnable
{

	/**
	 * Single controller that owns the window; the constructors only write static state and
	 * delegate to it, so every handler and timeline works on this object.
	 */
	private static FormularioFirmaSolicitaFirmaControlador laInstancia;
	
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
	private TextField lblAdvertenciaVencimiento;
	
	@FXML
	private TextField lblMensajeError;
	
	@FXML
	private TextField lblMensajeHTML;
	
	@FXML
    private TextField lblDigiteElPin;
	
	@FXML
	private PasswordField passwordField;
	
	@FXML
	private Button buttonFirmar; 
	
	@FXML
	private Button buttonRechazar; 
	
	/**
	 * Minutes and seconds left of the countdown, shared with the constructors through being
	 * static; ControleElTiempo decrements them once per tick.
	 */
	private static int losMinutosRestantes;
	
	private static int losSegundosRestantes;
	
	private static boolean tieneFirmaMovil;
	
	/**
	 * Seconds left before the next mobile-signature query; reset to
	 * elTiempoDeEsperaParaConsultarLaFirmaEnSegundos after each unfinished query.
	 */
	private static int losSegundosRestantesDeEsperaParaConsultar;
	
	private static int elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
	
	private static String elHashAFirmar;
	
	private static int elIdSolicitud;
	
	private static int elTipoDeFirma;
	
	/**
	 * Set once a signing attempt fails, so a later expiry or rejection reports
	 * ProblemasAlFirmarEnElCliente instead of the expiry or rejection code.
	 */
	private static boolean ocurrioUnErrorAlFirmar;
	
	private static String laRutaDelArchivo;
	
	private static boolean debeInformarVencimiento;
	
	private static String elTextoVencimiento;
	
	private static boolean aunQuedaTiempo;
	
	private static boolean HayFirmaEnProceso;
	
	/**
	 * Raised by ControleElTiempo when the countdown reaches zero; the timeline handler reads it to
	 * end the form and report the expiry.
	 */
	private static boolean tiempoExpirado;
	
	private static boolean tiempoExpiradoParaConsultarFirma;
	
	private Stage stage;
	
	private SwingWorker elProceso;
	
	private FirmaDeSolicitud elAyudanteDeFirma;
	
	/**
	 * Passed unchanged to firmarYVerificar on every PIN attempt.
	 */
	private String elCodigoDeVerificacion = "";
	
	Timeline timeline;
	
	Timeline timelineParaConsultarFirma;
	
	private int intentosRestantes;
	
	/**
	 * Scene coordinates of the last mouse press, kept so a drag moves the window by the same point
	 * the user grabbed.
	 */
	private double xOffset = 0;
	
	private double yOffset = 0;
	
	public FormularioFirmaSolicitaFirmaControlador () {
		//Linea necesaria para cuando se cierra la ultima ventana no se apague la APP.
		Platform.setImplicitExit(false);
	}
	
	public FormularioFirmaSolicitaFirmaControlador (boolean seInvocoDesdeLaConsola)
	{
		// The shared controller is created lazily with the no-argument constructor, and run() is
		// always invoked on it, never on the object this constructor builds.
		if (laInstancia == null){
			laInstancia = new FormularioFirmaSolicitaFirmaControlador();
		}
		// A request id of 0 makes initialize() show the generic error, disable the PIN field and
		// relabel the button as Cerrar.
		elIdSolicitud = 0;
    	laInstancia.run();		
	}
	
	public FormularioFirmaSolicitaFirmaControlador (RespuestaSolicitudFirmaMovil laRespuestaAlSolicitar, int elTipoDeFirma, String laRutaDelArchivo)
	{
		if (laInstancia == null){
			laInstancia = new FormularioFirmaSolicitaFirmaControlador();
		}
		// Hours are dropped before splitting the limit into minutes and seconds; for example 150
		// gives 2 minutes 30 seconds, and 3700 gives 100, that is 1 minute 40 seconds.
		losMinutosRestantes = (laRespuestaAlSolicitar.tiempoMaximoDeFirma % 3600) / 60;
		losSegundosRestantes = (laRespuestaAlSolicitar.tiempoMaximoDeFirma % 3600) % 60;
		elHashAFirmar = laRespuestaAlSolicitar.hashAFirmar;
		elIdSolicitud = laRespuestaAlSolicitar.idSolicitud;
		tieneFirmaMovil = laRespuestaAlSolicitar.tieneFirmaMovil;
		// Only the remainder below one minute is kept as the query wait, so 30 stays 30 and 75
		// becomes 15.
		elTiempoDeEsperaParaConsultarLaFirmaEnSegundos = (laRespuestaAlSolicitar.tiempoDeEsperaParaConsultarLaFirmaEnSegundos % 3600) % 60;
		losSegundosRestantesDeEsperaParaConsultar = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
		FormularioFirmaSolicitaFirmaControlador.elTipoDeFirma = elTipoDeFirma;
		FormularioFirmaSolicitaFirmaControlador.laRutaDelArchivo = laRutaDelArchivo;
		debeInformarVencimiento = laRespuestaAlSolicitar.debeInformarVencimiento;
		elTextoVencimiento = laRespuestaAlSolicitar.textoVencimiento;
		// Clearing the flags lets a new request reuse the shared controller after an earlier one
		// expired or failed.
		aunQuedaTiempo = true;
		ocurrioUnErrorAlFirmar = false;
		HayFirmaEnProceso = false;
		tiempoExpirado = false;
		tiempoExpiradoParaConsultarFirma = false;
    	laInstancia.run();
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);
		Scene scene = new Scene(root, 587 , 452, Color.WHITE);
		FXMLLoader loader = new FXMLLoader();
		// Setting this object as controller makes load() inject the @FXML fields into it and call
		// initialize() before the rest of this method runs.
		loader.setController(this);

		loader.setLocation(getClass().getClassLoader().getResource(
				"Recursos/Opciones/FirmarDocumentos/FormularioFirmaSolicitaFirmaFx.fxml"));

		flowPane = (FlowPane)loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText("Agente MIBEDEX Solicitud de firma");
		
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		
		root.getChildren().add(flowPane);
		
		//footer
		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");		
		Image imageFooter = new Image(imagenUrlFooter);		
		// The Image constructor reads the stream fully, so closing it right away does not affect
		// the picture.
		imagenUrlFooter.close();
		boximageFooter = new ImageView(); 
		boximageFooter.setImage(imageFooter);		
		boximageFooter.setFitWidth(33.0d);
		boximageFooter.setFitHeight(33.0d);		
		boximageFooter.setLayoutX(522d);
		boximageFooter.setLayoutY(20d);		
		root.getChildren().addAll(boximageFooter);
		
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(525);
		elSeparador.setMaxWidth(525);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);
		
		// The window uses its own Stage kept in a field, so the drag handlers, CambieAEstadoFinal
		// and MuestreElResultadoObtenido can move or hide it later.
		stage = new Stage();
		
		// Permite arrastrar con el ratón la ventana sin decoración
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
		    void rememberPressPoint(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
		    
			@Override
			public void handle(MouseEvent event) {
				rememberPressPoint(event);	
				
			}
		});

		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            void dragStageWithMouse(MouseEvent event) {
                // Subtracting the press offset keeps the grabbed point under the cursor; pressed
                // at scene (100, 20) and dragged to screen (500, 300), the stage moves to (400,
                // 280).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
			@Override
			public void handle(MouseEvent event) {
				dragStageWithMouse(event);	
			}
		});
		
		// Pressing Tab in the PIN field makes the read-only text fields reachable by keyboard
		// focus, so the remaining time and the messages can be read out.
		passwordField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode().equals(KeyCode.TAB)) {
            	elTiempoRestante.setFocusTraversable(true);
            	lblDigiteElPin.setFocusTraversable(true);
            	lblMensajeHTML.setFocusTraversable(true);
            }
        });
		
		stage.setScene(scene);
		stage.setTitle("Agente MIBEDEX Solicitud de firma");
		stage.titleProperty().set("Agente MIBEDEX Solicitud de firma " + AppState.getInstance().holderName + ", Usted cuenta con 2 minutos para realizar esta acci\u00c3\u00b3n. Digite el PIN de su tarjeta:");
		// Style and modality must be set before show(), which JavaFX enforces for both.
		stage.initStyle(StageStyle.UNDECORATED);
	    stage.setAlwaysOnTop(true);
	    stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);
		
		lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblDigiteElPin.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		passwordField.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblAdvertenciaVencimiento.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		
		lblDigiteElPin.setAccessibleText("Digite el PIN de su tarjeta:");
		stage.show();
	}
	
	public void initialize() {	

		// Request id 0 marks the console path with no pending request, so no timeline is started
		// and the form only offers closing.
		if (elIdSolicitud == 0)
		{
			AgregueElTextoDeError();
			passwordField.setDisable(true);
			buttonRechazar.setText("Cerrar");
		}
		else
		{
			// The PIN listener is installed before the countdown starts, so the Firmar button
			// follows the field from the first keystroke.
			validarElCampoPin();
			// The signing helper is bound to the hash received with the request; every PIN attempt
			// signs that same hash.
			elAyudanteDeFirma = new FirmaDeSolicitud(elHashAFirmar);
			hyperlink.setVisible(false);
			AgregueElTexto();
			AgregueElEventoAlTimeline();
			timeline.play();			
			if (tieneFirmaMovil == true)
			{
				AgregueElEventoAlTimelineParaConsultarFirma();
				timelineParaConsultarFirma.play();
			}	
		}
		// Firmar starts disabled in both branches; only the PIN listener enables it once at least
		// four characters are typed.
		buttonFirmar.setDisable(true);	
		passwordField.requestFocus();
	}
	
	private void AgregueElTexto()
	{
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:15.2pt;border-color: transparent;color: #274063;margin: 0px;text-align:center;\" contentEditable=\"false\"><b>"+ AppState.getInstance().holderName +"</b></body></html>";
		// The editor is used as a read-only HTML label: its toolbars are hidden and taken out of
		// layout, and the control is disabled.
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0, 0 , 0 ,0));
		mensaje.setHtmlText(elTextoDeInformacion);
		lblMensajeHTML.setAccessibleText(AppState.getInstance().holderName);
		// The expiry warning field stays as loaded from FXML unless the response asks for the
		// warning.
		if (debeInformarVencimiento)
		{
			lblAdvertenciaVencimiento.setVisible(true);
			lblAdvertenciaVencimiento.setText(elTextoVencimiento);
			lblAdvertenciaVencimiento.setAccessibleText(elTextoVencimiento);
		}
	}
	
	private void AgregueElTextoDeErrorObtenidoAlConsultar(String elMensajeDeError)
	{
		// Wrapped in runLater because it is reached from the SwingWorker's done(), which runs on
		// the Swing thread and not on the FX thread.
		Platform.runLater(new Runnable() {
			@Override 
			public void run() {
				try {
					String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;text-align:center;\" contentEditable=\"false\">"+ elMensajeDeError +"</body></html>";
					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);
					mensaje.setPadding(new Insets(0, 0 , 0 ,0));
					mensaje.setHtmlText(elTextoDeInformacion);
					lblMensajeHTML.setAccessibleText(elMensajeDeError);
					lblMensajeHTML.requestFocus();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	private void AgregueElTextoDeError()
	{
		// Also reached from Swing and FX code, so all control changes go through runLater; it also
		// reveals the help hyperlink.
		Platform.runLater(new Runnable() {
			@Override 
			public void run() {
				try {
					String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;text-align:center;\" contentEditable=\"false\">No es posible firmar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Asistencia al tel\u00c3\u00a9fono +000 0000 0000 o al siguiente enlace:</body></html>";
					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);
					mensaje.setPadding(new Insets(0, 0 , 0 ,0));
					mensaje.setHtmlText(elTextoDeError);
					lblMensajeHTML.setAccessibleText("No es posible firmar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Asistencia al tel\u00c3\u00a9fono +000 0000 0000 o al siguiente enlace: http://www.helpdesk.example/");
					lblMensajeHTML.requestFocus();
					hyperlink.setVisible(true);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	private ResultadoFirmado CompleteLaFirma(int elTipoDeFirma, ResultadoFirmaSolicitud losDatos)
	{
		// A new service client is built for each call; the returned result is handed back as is.
		SigningServiceClient elCoordinador = new SigningServiceClient();
		return elCoordinador.completeSignature(elTipoDeFirma, losDatos);
	}
	
	private RespuestaConsulta ConsulteSiLaSolicitudSeCompleto(int elIdSolicitud)
	{
		SigningServiceClient elCoordinador = new SigningServiceClient();
		return elCoordinador.checkSignatureCompleted(elIdSolicitud);
	}
	
	private void AgregueLaImplementacionAlProceso()
	{
		// A new SwingWorker is built before each query because a SwingWorker can be executed only
		// once; doInBackground runs on a worker thread and done on the Swing thread.
		elProceso = new SwingWorker()
		{
			protected RespuestaConsulta consulteLaSolicitud()
			{
				RespuestaConsulta laRespuesta = ConsulteSiLaSolicitudSeCompleto(elIdSolicitud);
				return laRespuesta;
			}
			@Override 
			protected void done()
			{
				// Starts from a failed response, so if get() throws, MuestreElResultadoObtenido
				// takes the generic error path.
				RespuestaConsulta laRespuesta = new RespuestaConsulta(false);
				try {
					laRespuesta = (RespuestaConsulta)get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				MuestreElResultadoObtenido(laRespuesta);
			}
			@Override
			protected Object doInBackground() throws Exception {
				return consulteLaSolicitud();
			}
		};
	}
	
	private void MuestreElResultadoObtenido(RespuestaConsulta laRespuesta)
	{
		// Only a successful query is inspected further; any other outcome shows the generic error
		// and ends the form.
		if (laRespuesta.exitosa)
		{
			if (laRespuesta.resultadoConsulta == CompletionStatus.CompletadaSinErroresEnElMovil.getValue())
			{
				// On a completed mobile signature the countdown is stopped and the window hidden
				// on the FX thread, then the signed-document form is opened with the file path and
				// returned document.
				Platform.runLater(() -> timeline.stop());
				Platform.runLater(new Runnable() {
					@Override 
					public void run() {
						try {
							stage.hide();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
				new FormularioFirmaDocFirmadoControlador(laRutaDelArchivo, laRespuesta.documentoFirmado);
			}
			else if (laRespuesta.resultadoConsulta == CompletionStatus.CompletadaConCodigoDeError.getValue())
			{
				CambieAEstadoFinal();
				AgregueElTextoDeErrorObtenidoAlConsultar(laRespuesta.mensajeDeError);
			}
			else if (laRespuesta.resultadoConsulta == CompletionStatus.NoCompletada.getValue())
			{
				// Not finished yet: the wait counter and flag are reset and the polling timeline,
				// stopped before the query, restarts from zero; any other status leaves polling
				// stopped.
				losSegundosRestantesDeEsperaParaConsultar = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
				tiempoExpiradoParaConsultarFirma = false;
				Platform.runLater(() -> timelineParaConsultarFirma.playFromStart());
			}
		}
		else
		{
			AgregueElTextoDeError();
			Platform.runLater(() -> hyperlink.setVisible(true));
			CambieAEstadoFinal();
		}
	}
	
	private void AgregueElEventoAlTimeline()
	{
		// One-second, endlessly repeating countdown that refreshes the remaining-time text and,
		// once expired, locks the form and reports the reason to the service.
		timeline = new Timeline(new KeyFrame(
		        Duration.seconds(1),
		        new EventHandler<ActionEvent>() {
				public void alTranscurrirUnSegundo(ActionEvent event) {
            		elTiempoRestante.setText(ControleElTiempo());
            		if (tiempoExpirado == true)
            		{
            			// CambieAEstadoFinal queues the timeline stop, which runs before the next
            			// tick, so the expiry report is sent once.
            			CambieAEstadoFinal();
            			lblMensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");  
            			lblMensajeError.requestFocus();
            			PlainResults elMapeador = new PlainResults();
            			ResultadoFirmaSolicitud losDatos;
            			// An earlier failed signing attempt is reported as a client signing
            			// problem instead of a plain time-out.
            			if (ocurrioUnErrorAlFirmar == true)
            			{
            				int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
            				losDatos = elMapeador.plainError(elCodigoDeError, elIdSolicitud);
            			}
            			else
            			{
            				int elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente.getValue();
            				losDatos = elMapeador.plainError(elCodigoDeError, elIdSolicitud);
            			}
            			CompleteLaFirma(elTipoDeFirma, losDatos);
            		}          		
				}
				@Override
				public void handle(ActionEvent event) {
					alTranscurrirUnSegundo(event);	
				}
		    	
		    }));
		timeline.setCycleCount(Animation.INDEFINITE);
	}
	
	private void AgregueElEventoAlTimelineParaConsultarFirma()
	{
		// Polling loop: counts the wait down each second and, when it reaches zero with no signing
		// in progress, stops itself and runs a fresh query worker; MuestreElResultadoObtenido
		// restarts it for unfinished requests.
		timelineParaConsultarFirma = new Timeline(new KeyFrame(
		        Duration.seconds(1),
		        new EventHandler<ActionEvent>() {
				public void alTranscurrirUnSegundoDeEspera(ActionEvent event) {
            		ControleElTiempoParaConsultarFirma();
            		if (tiempoExpiradoParaConsultarFirma == true)
            		{
            			timelineParaConsultarFirma.stop();
            			AgregueLaImplementacionAlProceso();
            			elProceso.execute();	
            		}          		
				}
				@Override
				public void handle(ActionEvent event) {
					alTranscurrirUnSegundoDeEspera(event);	
				}
		    	
		    }));
		timelineParaConsultarFirma.setCycleCount(Animation.INDEFINITE);
	}
	
	/**
	 * Keeps the Firmar button in step with the PIN field: blank or shorter than four characters
	 * disables it, 4 to 14 enables it, and typing clears the error message.
	 */
	public void validarElCampoPin(){
		
		passwordField.textProperty().addListener(( observable,  oldValue,  newValue) -> { 
		
			 // The blank test trims but the length test does not, so four spaces keep Firmar
			 // disabled while " 12 " enables it.
			 if (passwordField.getText().trim().isEmpty())
			 {
				 buttonFirmar.setDisable(true);
			 }
			 else
			 {
				
				 if (passwordField.getText().length() > 14)
					{
						// Setting the shortened text fires this listener again with 14 characters,
						// which then enables the button normally.
						String pinRecortado = passwordField.getText().substring(0, 14);
						passwordField.setText(pinRecortado);
					}
				 
				  if (passwordField.getText().length() >= 4 )
				  {
					  buttonFirmar.setDisable(false);
				  }
				  else
				  {
					  buttonFirmar.setDisable(true);
				  } 
				  
				 lblMensajeError.setText(""); 
				 lblMensajeError.setFocusTraversable(false);
			 }
		});
	}
	
	/**
	 * Signs the hash with the typed PIN and acts on the helper's classification of the result; the
	 * event source is the Firmar button or the PIN field, and both are Nodes whose window can be
	 * hidden.
	 */
	public void validarElEventoDelPin(EventObject event){
	
		ResultadoDeFirma elResultado = elAyudanteDeFirma.firmarYVerificar(passwordField.getText().toCharArray(), elCodigoDeVerificacion);

		if (elAyudanteDeFirma.esSinErrores(elResultado))
		{
			// Holding the shared instance's monitor keeps this hand-off from overlapping with the
			// Rechazar handler, which locks the same object.
			synchronized(laInstancia){
			
			timeline.stop();
			if (tieneFirmaMovil == true)
			{
				timelineParaConsultarFirma.stop();
			}
			
			((Node) event.getSource()).getScene().getWindow().hide();
			
		    // Timers are stopped and the window hidden before the completion form takes the signed
		    // hash, so neither the expiry report nor polling can follow a successful signature.
		    new FormularioFirmaCargaDeCompletarControlador(laRutaDelArchivo, elIdSolicitud, elResultado.HashFirmadoDocumento, elTipoDeFirma);
			}
		}
		else if ((elAyudanteDeFirma.esPinIncorrecto(elResultado)))
		{
			if (QuedaTiempo() == true)
			{
				// A value of -1 from the card means the remaining tries are unknown, so the plain
				// message is shown.
				int losIntentosRestantes = obtenerLosIntentosDePinRestantes();

					if (losIntentosRestantes != -1)
					{
						lblMensajeError.setText("PIN de tarjeta incorrecto. N\u00c3\u00bamero de intentos restantes: " + losIntentosRestantes +".");
						lblMensajeError.setFocusTraversable(true);
						lblMensajeError.requestFocus();
					}
					else
					{
						lblMensajeError.setText("PIN de tarjeta incorrecto.");
						lblMensajeError.setFocusTraversable(true);
						lblMensajeError.requestFocus();
					}
				
			}
			else
			{
				lblMensajeError.setText("PIN de tarjeta incorrecto.");
				lblMensajeError.setFocusTraversable(true);
				lblMensajeError.requestFocus();
			}
		}
		else if (elAyudanteDeFirma.esPinBloqueado(elResultado))
		{
			// When the countdown has already ended, the timeline has locked the form, so only the
			// message and the blocked-PIN report remain.
			if (QuedaTiempo() == true)
			{
				CambieAEstadoFinal();
			}
			//Alerta de PIN bloqueado
			lblMensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
			lblMensajeError.setFocusTraversable(true);
			lblMensajeError.requestFocus();
			int elCodigoDeError = ClientErrorCode.PinBloqueadoEnElCliente.getValue();
			PlainResults elMapeador = new PlainResults();
			ResultadoFirmaSolicitud losDatos = elMapeador.plainError(elCodigoDeError, elIdSolicitud);
			CompleteLaFirma(elTipoDeFirma, losDatos);
		   		
		}
		else if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado))
		{
			// Leaves the form open for another attempt but records the failure, which changes the
			// code sent on a later expiry or rejection.
			ocurrioUnErrorAlFirmar = true;
			passwordField.setDisable(false);
			buttonFirmar.setDisable(false);
			synchronized(laInstancia){
				NotificadorDeFirma.getInstancia().mostrarErrorFirma();
			}
			
		}
		else
		{
			CambieAEstadoFinal();
			lblMensajeError.setText("Ocurri\u00c3\u00b3 un problema al firmar.");
			lblMensajeError.setFocusTraversable(true);
			lblMensajeError.requestFocus();
			synchronized(laInstancia){
		    	PlainResults elMapeador = new PlainResults();
		    	CompleteLaFirma(elTipoDeFirma, elMapeador.plainError(ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue(), elIdSolicitud));
		    	// notify() needs the monitor held, which the surrounding synchronized block
		    	// provides; otherwise it throws IllegalMonitorStateException.
		    	laInstancia.notify();
		    	((Node) event.getSource()).getScene().getWindow().hide();
		    	NotificadorDeFirma.getInstancia().mostrarErrorFirma();
	    	}
		}	
		
	}
	
	/**
	 * Asks the card, through the reader slot stored in AppState, how many PIN tries remain; the
	 * value is kept in intentosRestantes and returned.
	 */
	public int obtenerLosIntentosDePinRestantes(){
		
		Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
		int slot = (int)AppState.getInstance().readerSlotId;
		intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);
		
		return intentosRestantes;
	}
	
	private String ControleElTiempo()
	{
		// Once time has run out, later ticks only redraw the frozen 00:00 value.
		if (aunQuedaTiempo == true)
		{
			// At a whole minute the seconds are set to 60 and then decremented in the same tick,
			// so 02:00 becomes 01:59 and 60 is never displayed.
			if (HayCambioDeMinuto() == true)
			{
				losMinutosRestantes--;
				losSegundosRestantes = 60;
			}
			// Expiry is detected one tick after the display reaches 00:00: from 00:01 the tick
			// shows 00:00, and only the next tick finds both counters at zero.
			if (QuedaTiempo() == false)
			{	
				if (HayFirmaEnProceso == false)
				{
					tiempoExpirado = true;
				}
				aunQuedaTiempo = false;
			}
			else
			{
				losSegundosRestantes--;
			}
			return MuestreElTiempoActual();
		}
		else
		{
			return MuestreElTiempoActual();
		}
	}
	
	private void ControleElTiempoParaConsultarFirma()
	{
		// With a wait of 5 the ticks take the counter to 4, 3, 2, 1 and 0, and the sixth tick
		// raises the flag; a wait of 0 raises it on the first tick.
		if (QuedaTiempoParaConsultarFirma() == false)
		{	
			if (HayFirmaEnProceso == false)
			{
				tiempoExpiradoParaConsultarFirma = true;
			}
		}
		else
		{
			losSegundosRestantesDeEsperaParaConsultar--;
		}
	
	}
	
	private String MuestreElTiempoActual()
	{
		// Both parts are zero-padded, so 1 minute 5 seconds is shown as 01:05.
		String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
		String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);
		GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);
		return losMinutosAMostrar + ":" + losSegundosAMostrar;
	}
	
	/**
	 * Builds the screen-reader text from the padded strings; 01 and 05 give "Tiempo restante: un
	 * minuto y 05 segundos", and 00:00 gives "El tiempo ha finalizado".
	 */
	private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar, String losSegundosAMostrar)
	{
		String elTextoDeAccesibilidad = "";
		int losMinutosAMostrarNumerico = 0;
		int losSegundosAMostrarNumerico = 0;
		// The padded strings are parsed back to numbers only to choose singular, plural or
		// finished wording.
		losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
		losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);
		
		if (losMinutosAMostrarNumerico >= 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y " + losSegundosAMostrar + " segundos"; 
		}
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico > 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: " + losSegundosAMostrar + " segundos";  
		}
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico == 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: un segundo";  
		}
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico < 1)
	{
			elTextoDeAccesibilidad = "El tiempo ha finalizado"; 

		}
		elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);
	}
	
	private String CalculeElTiempoAMostrar(int elTiempo)
	{
		String elTiempoAMostrar;
		// Single-digit values get a leading zero: 10 stays "10", 7 becomes "07".
		if (elTiempo > 9)
		{
			elTiempoAMostrar = String.valueOf(elTiempo);
		}
		else
		{
			elTiempoAMostrar = "0" + String.valueOf(elTiempo);
		}
		return elTiempoAMostrar;
	}
	
	private boolean HayCambioDeMinuto()
	{
		boolean hayCambio;
		// A minute rolls over only when seconds are at zero and a whole minute is still left; at
		// 00:00 this stays false.
		if (losSegundosRestantes == 0 && losMinutosRestantes > 0)
		{
			hayCambio = true;
		}
		else
		{
			hayCambio = false;
		}
		return hayCambio;
	}
	
	private boolean QuedaTiempo()
	{
		boolean aunHayTiempo;
		// Time is over only when both counters are at or below zero, so 00:01 and 01:00 still
		// count as remaining time.
		if (losMinutosRestantes <= 0 && losSegundosRestantes <= 0)
		{
			aunHayTiempo = false;
		}		
		else
		{
			aunHayTiempo = true;
		}
		return aunHayTiempo;
	}
	
	private boolean QuedaTiempoParaConsultarFirma()
	{
		boolean aunHayTiempo;
		// A wait counter at or below zero ends the wait, so the next tick starts a query.
		if (losSegundosRestantesDeEsperaParaConsultar <= 0 )
		{
			aunHayTiempo = false;
		}		
		else
		{
			aunHayTiempo = true;
		}
		return aunHayTiempo;
	}
	
	private void CambieAEstadoFinal()
	{
		// Posted with runLater because it is called both from FX handlers and from the worker's
		// done() on the Swing thread.
		Platform.runLater(new Runnable() {
			@Override 
			public void run() {
				try {
					timeline.stop();
			        passwordField.setDisable(true);
			        buttonFirmar.setDisable(true);
			        // The Cerrar label switches handleSubmitButtonRechazar to its close-only
			        // branch, so no rejection code is sent after the form has ended.
			        buttonRechazar.setText("Cerrar");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});	
		
		
		
	}
	
	public void setHostServices(HostServices hostServices) {
		 
        this.hostServices = hostServices;
    }	
	
	@FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {

		try {
			
			String sistemaOperativo;
			sistemaOperativo = AppPaths.getOsName();
			
			// On an OS name containing "os x" the AWT Desktop browser is used; on others the help
			// page opens through the Application's HostServices.
			if (sistemaOperativo.toLowerCase().contains("os x")) {
				Desktop.getDesktop().browse(new URL("https://www.helpdesk.example/").toURI());
			}else {
					
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.helpdesk.example/");
				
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
    protected void handleReleasedPasswordFieldAction(KeyEvent event) {
		// The key code name is compared as text, and only Enter on key release, with Firmar enabled, submits the PIN.
		if(event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisabled()){
			// The source here is the PIN field, which handleSubmitButtonFirmar's button shares a
			// window with, so the same hide logic applies.
			validarElEventoDelPin(event);
		}	     
    }
	
	@FXML
    protected void handleSubmitButtonFirmar(ActionEvent event) {
		 try {
			 // Any exception from signing is printed and the window stays as it was.
			 validarElEventoDelPin(event);
			}
			catch(Exception e) {
				e.printStackTrace();
			}        
    }
	
	@FXML
    protected void handleSubmitButtonRechazar(ActionEvent event) {
        try {
        		synchronized(laInstancia)
        		{	
        			// Polling is stopped first in both branches, so no query worker can start
        			// while the window closes.
        			if (tieneFirmaMovil == true)
        			{
        				timelineParaConsultarFirma.stop();
        			}
        			// The button label selects the branch: Rechazar reports a rejection to the
        			// service, while Cerrar, set by CambieAEstadoFinal or initialize(), only
        			// closes.
        			if (buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar"))
        			{
        				// Disabling the button at once prevents a second click from sending
        				// another rejection.
        				buttonRechazar.setDisable(true);
        				timeline.stop();
        				PlainResults elMapeador = new PlainResults();
    					ResultadoFirmaSolicitud losDatos;
    					// A previous failed signing attempt is reported as a client signing
    					// problem rather than as a rejection.
    					if (ocurrioUnErrorAlFirmar == true)
    					{
    						int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
    						losDatos = elMapeador.plainError(elCodigoDeError, elIdSolicitud);
    					}
    					else
    					{
    						int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
    						losDatos = elMapeador.plainError(elCodigoDeError, elIdSolicitud);
    					}
    					CompleteLaFirma(elTipoDeFirma, losDatos);
        			
        				laInstancia.notify();
        				// Re-enables the console's signing option so another request can be
        				// started after this window closes.
        				ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
                        ((Node) event.getSource()).getScene().getWindow().hide();
        			
        			}
        			else {
        				laInstancia.notify();
        				ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
        				((Node) event.getSource()).getScene().getWindow().hide();
        			}
        			
        			// Any pending signing notifications are closed whichever branch ran.
        			NotificadorDeFirma.getInstancia().cerrarNotificaciones();
        		}
			}
			catch(Exception e) {
				e.printStackTrace();
			}  
		
	}
	
	/**
	 * Entry point used by the constructors: creating a JFXPanel starts the JavaFX toolkit, and
	 * start() is posted to the FX thread because stages must be built there.
	 */
	@Override
	public void run() {
		// Inicializa el toolkit de JavaFX
		new JFXPanel();
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					laInstancia.start(new Stage());                   
	            } catch(Exception e) {
	                e.printStackTrace();
	            }
			}
		});
		
	}
}
