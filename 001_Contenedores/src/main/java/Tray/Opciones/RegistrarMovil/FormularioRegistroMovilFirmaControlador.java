/*
 * Shows a modal, always-on-top JavaFX window where the card holder authorizes registering a mobile
 * device by entering the card PIN before a countdown ends. The constructors store the server's
 * signing response and device data in static fields and call run() on one shared instance. run()
 * loads the FXML on the FX thread, and FXMLLoader then calls initialize() to show either a failure
 * message or the PIN form with a one-second Timeline. Signing goes through FirmaDeSolicitud;
 * success, a blocked PIN, expiry, rejection and unrecognized failures send a result through
 * SigningFacade.completeSignature. A successful QR response opens the registration form.
 */
package Tray.Opciones.RegistrarMovil;

import Contenedores.ResultadoDeFirma;
import Contenedores.Autenticacion.Dispositivo;
import Contenedores.Autenticacion.ResultadoFirma;
import Contenedores.Firma.QrCodeResponse;
import Contenedores.Firma.SignatureResponse;

import Valvavo.Pkcs11Impl;

import Notificaciones.FirmaDeSolicitud;
import Notificaciones.NotificadorDeFirma;

import Tray.ConsolaControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeAutenticacionControlador;

import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EventObject;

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

import Mapeo.TokenSetter;
import Mapeo.TokenValidator;
import Mapeo.Datos.VerifyResults;

import app.session.AppState;

import Codigos.ClientErrorCode;

import Coordinacion2.SigningFacade;

import app.system.AppPaths;

public class FormularioRegistroMovilFirmaControlador extends Application implements Runnable{
	
	/**
	 * Instance that owns the window, created lazily by the argument constructors and reused on
	 * later calls; the object those constructors build only carries data into the static fields.
	 */
	private static FormularioRegistroMovilFirmaControlador laInstancia;
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter; 
    @FXML private TextField  elTiempoRestante;
    @FXML private HTMLEditor mensaje;
    @FXML private Hyperlink  hyperlink;  
    
    private HostServices hostServices;
	
    @FXML private TextField  lblMensajeError;
    
    @FXML private TextField  lblDigiteElPin;
    @FXML private TextField  lblMensajeHTML;
    
    @FXML private PasswordField    passwordField;
    
    @FXML private Button buttonFirmar;
    @FXML private Button buttonRechazar;
    
    /**
     * Countdown state; after every tick the seconds stay within 0..59, because a minute rollover
     * sets them to 60 and the same tick decrements them.
     */
    private static int losMinutosRestantes;  
    private static int losSegundosRestantes;
    
    /** Variables utilizadas para recibir la respuesta del servidor al solicitar el hash de firma y complemento*/
    private static String  elHashAFirmar;           
    /**
     * True only when the constructor received a signing response; when false, initialize picks the
     * failure layout.
     */
    private static boolean               fueExitoso;     
    private static String              elNuevoToken;
    private static Dispositivo losDatosDelDispositivoMovil;
    
    /**
     * Set after a signing problem so that a later expiry or rejection reports
     * ProblemasAlFirmarEnElCliente instead of the expiry or rejection code.
     */
    private static boolean ocurrioUnErrorAlFirmar;
    
	/***Variables del timer**/
	private static boolean aunQuedaTiempo;
	/**
	 * When true at the moment time runs out, ControleElTiempo stops counting without raising
	 * tiempoExpirado.
	 */
	private static boolean HayFirmaEnProceso;
	/**
	 * Raised by ControleElTiempo once the count has passed 00:00; each tick checks it to end the
	 * form and report the expiry.
	 */
	private static boolean tiempoExpirado;	
	
    private Stage stage;
    
    private FirmaDeSolicitud elAyudanteDeFirma;
    
	/**
	 * Passed as the verification code argument of each firmarYVerificar call.
	 */
	private String elCodigoDeVerificacion = "";
	
	Timeline timeline;
	
	private int intentosRestantes;
	
	/**
	 * Scene coordinates of the last mouse press, subtracted from screen coordinates while dragging
	 * so the window keeps the same grab point.
	 */
	private double xOffset = 0;
    private double yOffset = 0;    
    
    /**
     * Keeps the JavaFX runtime alive after this window is hidden, so later constructions can open
     * the form again on the same toolkit.
     */
    public FormularioRegistroMovilFirmaControlador(){
    	Platform.setImplicitExit(false);
    }
    
    /**
     * Opens the form in its failure layout: fueExitoso false makes initialize show the error
     * message and disable PIN entry. The boolean argument is not read.
     */
    public FormularioRegistroMovilFirmaControlador(boolean seInvocoDesdeLaConsola){
       if(laInstancia == null)  
           laInstancia = new FormularioRegistroMovilFirmaControlador();
       fueExitoso = false;
       laInstancia.run();
       
    }
        
    /**
     * Opens the form for a signing request: stores the hash, new token, device data and time limit
     * in static fields, resets the timer flags, then shows the window through laInstancia.run().
     */
    public FormularioRegistroMovilFirmaControlador(SignatureResponse laRespuestaAlSolicitar,Dispositivo losDatosDelDispositivoMovil){
        if(laInstancia == null)  
            laInstancia = new FormularioRegistroMovilFirmaControlador();
        
        fueExitoso = true;

    	// maxSigningTime is split into minutes and seconds after whole hours are discarded; for
    	// example 150 gives 2 and 30, and 3700 gives 1 and 40.
    	losMinutosRestantes = (laRespuestaAlSolicitar.maxSigningTime%3600)/60;
    	losSegundosRestantes = ((laRespuestaAlSolicitar.maxSigningTime%3600)%60);    	
    	elHashAFirmar = laRespuestaAlSolicitar.hashToSign;
    	FormularioRegistroMovilFirmaControlador.losDatosDelDispositivoMovil = losDatosDelDispositivoMovil; 
    	elNuevoToken = laRespuestaAlSolicitar.newToken;
    	
    	//Control del tiempo de firma
    	aunQuedaTiempo = true;
    	// These flags are static and still hold the previous form's values, so each new request
    	// resets them before run().
    	HayFirmaEnProceso = false;
    	tiempoExpirado = false;
    	ocurrioUnErrorAlFirmar = false;
    	
		 
        // run() posts start() to the FX thread, so this constructor returns before the window
        // appears.
        laInstancia.run();
        
     }	       
	
	/**
	 * Builds the window itself, ignoring primaryStage and creating its own Stage. initialize()
	 * runs inside loader.load(), before this method adds the logo and separator and creates the
	 * new stage, so initialize can rely only on FXML-injected controls and the timer.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
		
		Group root = new Group();	
		
    	//Este comando hace que la ventana pueda recibir el foco o no (En este caso se necesita para que reciba y procese las teclas)		
    	root.setFocusTraversable(true);
    	
		Scene scene = new Scene(root,587, 507,Color.WHITE);	
		
		FXMLLoader loader = new FXMLLoader();
    	// Making this object the controller lets FXMLLoader inject the @FXML fields and call
    	// initialize() on it during load().
    	loader.setController(this);
    	
    	loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioRegistroMovilFirmaFx.fxml"));
    	flowPane = (FlowPane)loader.load();
    	flowPane.setStyle("-fx-border-color: #334261;");
    	flowPane.setAccessibleText("Agente MIBEDEX Solicitud de firma");
    	
    	URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");  	
    	
    	scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
    	
    	root.getChildren().add(flowPane);    		  	
    	
        Image imageFooter;
    	// try-with-resources closes the stream once Image has read the logo from it.
    	try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33.0);
		boximageFooter.setFitHeight(33.0);
		boximageFooter.setLayoutX(522.0);
		boximageFooter.setLayoutY(20.0);		
		root.getChildren().addAll(boximageFooter);
		    	     	 	    		
		//Se agrega el separador	

    	Separator elSeparador = new Separator(Orientation.HORIZONTAL);
    	
    	elSeparador.setMinWidth(525.0);
    	elSeparador.setMaxWidth(525.0);
    	elSeparador.setLayoutX(30.0);
    	elSeparador.setLayoutY(65.0);
    	
    	root.getChildren().add(elSeparador);
    	
    	// The drag handlers below move this stage, not primaryStage.
    	stage = new Stage();
		//Se agregan los eventos para permitir mover la ventana con el mouse
    	
    	root.setOnMousePressed(new EventHandler<MouseEvent>() {
    	    @Override public void handle(MouseEvent event) {
    	    	rememberPressPoint(event);
    	    }

    	    public void rememberPressPoint(MouseEvent event) {
				xOffset = event.getSceneX();
	    	    yOffset = event.getSceneY();
			}
    	});
    	
    	root.setOnMouseDragged(new EventHandler<MouseEvent>() {
    	    @Override public void handle(MouseEvent event) {
    	        dragWindow(event);
    	    }

    	    public void dragWindow(MouseEvent event) {
				// For example, pressing at scene point (100, 20) and dragging to screen point
				// (600, 300) puts the window origin at (500, 280), so the pointer stays on the
				// same spot of the window.
				stage.setX(event.getScreenX() - xOffset);
				stage.setY(event.getScreenY() - yOffset);
			}
    	});		 		    		    	      	 	    	
		
		//Se agrega el evento para limitar la tabulacion
    	passwordField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {

		    // On TAB from the PIN field, the timer, PIN label and message fields become focusable
		    // so keyboard and screen-reader users can reach them.
		    if(event.getCode().equals(KeyCode.TAB)){
		          elTiempoRestante.setFocusTraversable(true);
		          lblDigiteElPin.setFocusTraversable(true);
		          lblMensajeHTML.setFocusTraversable(true);
		    }		                    	
		});
    	
    	stage.setScene(scene);  
    	stage.setTitle("Agente MIBEDEX Solicitud de firma");
    	// Replaces the title set on the previous line with one that includes the holder's name.
    	stage.titleProperty().set("Agente MIBEDEX Solicitud de firma " + AppState.getInstance().holderName + ", Usted cuenta con 2 minutos para realizar esta acción. Digite el PIN de su tarjeta:");
    	stage.initStyle(StageStyle.UNDECORATED);
    	stage.setAlwaysOnTop(true);
    	stage.setResizable(false);
    	
    	stage.initModality(Modality.APPLICATION_MODAL);		 		    		    	      	 	    	
    	
    	// The read-only text fields get TEXT_FIELD roles and accessible texts so screen readers
    	// announce the message, timer and error.
    	lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
    	elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
    	lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
    	lblDigiteElPin.setAccessibleRole(AccessibleRole.TEXT_FIELD);
    	passwordField.setAccessibleRole(AccessibleRole.TEXT_FIELD);
    	
    	lblDigiteElPin.setAccessibleText("Digite el PIN de su tarjeta:");
        stage.show();	
	}
		

    /**
     * Called by FXMLLoader after injection. The failure layout leaves the timer unbuilt and
     * relabels Rechazar as Cerrar. The success layout registers the PIN listener, prepares the
     * signing helper with the hash, stores the new sign token and starts the countdown. Both
     * layouts leave Firmar disabled until the PIN listener enables it.
     */
    public void initialize() {	
		
		if(!fueExitoso){					
		    
			AgregueElTextoDeError();
			passwordField.setDisable(true);
			buttonRechazar.setText("Cerrar");

		}else{
			
			validarElCampoPin();
		    elAyudanteDeFirma = new FirmaDeSolicitud(elHashAFirmar);	
		    hyperlink.setVisible(false);
			AgregueElTexto();
			TokenSetter elMapeador = new TokenSetter();
	    	// Stores the sign token from the response; validarElEventoDelPin later checks it
	    	// through TokenValidator.isSignTokenValid.
	    	elMapeador.setSignTokenOnly(elNuevoToken);
				    					     
		    //Agrego el evento al timeline
		    AgregueElEventoAlTimeline();		
			// The first tick comes one second after play, and it already shows a decremented
			// value; for example, a 2:30 limit first appears as 02:29.
			timeline.play();			
    		 
		}
		
		buttonFirmar.setDisable(true);
		passwordField.requestFocus();
			
    }  			
	
	/**
	 * Fills the HTML editor with the holder and device details, hides both editor toolbars through
	 * their style classes and disables editing, then puts a plain-text version on lblMensajeHTML
	 * for screen readers.
	 */
	private void AgregueElTexto() {
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;margin: 0px;text-align:center;\" contentEditable=\"false\"><b>" + 
	                                   AppState.getInstance().holderName + "</b>, a continuación autorice el registro del dispositivo móvil:<br><br><p style=\"margin: 0px 0px 0px 110px;text-align:left;\">"+
				                       "Marca: <b>" + losDatosDelDispositivoMovil.marca + ".</b><br>" +
	                                   "Modelo: <b>" + losDatosDelDispositivoMovil.modelo + ".</b><br>" +
				                       "Nombre: <b>" + losDatosDelDispositivoMovil.nombre + ".</b></p></body></html>";

		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);	                           	  		
		mensaje.setDisable(true);
		
		mensaje.setPadding(new Insets(0 , 0 , 0 , 0));
		mensaje.setHtmlText(elTextoDeInformacion);
		
		String elTextoDeInformacionAccesibilidad = AppState.getInstance().holderName +", a continuación autorice el registro del dispositivo móvil:" + 
                                  "Marca: " + losDatosDelDispositivoMovil.marca + 
                                  "Modelo: " + losDatosDelDispositivoMovil.modelo + 
	                              "Nombre: " + losDatosDelDispositivoMovil.nombre;
										
		lblMensajeHTML.setAccessibleText(elTextoDeInformacionAccesibilidad);							
	}
	
	/**
	 * Runs later on the FX thread and shows the support hyperlink with the failure text, then
	 * moves focus to the message; any exception is only printed.
	 */
	private void AgregueElTextoDeError() {
		
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				
				try {
				
				    String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;text-align:center;\" "+
			                                "contentEditable=\"false\">No es posible registrar el dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al "+
			                                "Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace:</body></html>";
				
				    mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);	                           	  		
				    mensaje.setDisable(true);
				
				    mensaje.setPadding(new Insets(0 , 0 , 0 , 0));
				    mensaje.setHtmlText(elTextoDeError);
				    hyperlink.setVisible(true);
				    
				    lblMensajeHTML.setAccessibleText("No es posible registrar el dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al "+
			                                "Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace: http://www.support.example/"); 
				    
				    lblMensajeHTML.requestFocus();				    										
				
				}catch(Exception exception) {
					
					exception.printStackTrace();
					
				}
											
			}			
		});			
	}	
				
	
	/**
	 * Sends a result to the server through a new SigningFacade. Error paths call it only to report
	 * and ignore the returned QR response, while the success path reads its successful flag.
	 */
	private QrCodeResponse ObtengaElCodigoQR(ResultadoFirma losDatos) {
		
		SigningFacade elCoordinador = new SigningFacade();	
				
		return elCoordinador.completeSignature(losDatos);		
	}
	
	/**
	 * Builds, but does not start, an endless Timeline that ticks every second; a cycle count of -1
	 * means INDEFINITE.
	 */
	private void AgregueElEventoAlTimeline() {
		
		timeline = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {

            public void onTimelineTick(ActionEvent event) {            	

            	// The countdown is advanced before tiempoExpirado is checked, so the tick that
            	// detects the end still shows 00:00.
            	elTiempoRestante.setText(ControleElTiempo());
            	if(tiempoExpirado){
            		
            		// CambieAEstadoFinal stops the timeline, which ends further ticks, and
            		// relabels the button Cerrar so that closing later sends no rejection.
            		CambieAEstadoFinal(); 
            		lblMensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada."); 
            		lblMensajeError.requestFocus();
		    	 
                    VerifyResults elMapeador = new VerifyResults();
                    
                    ResultadoFirma losDatos;
                    
                    // A previous signing problem takes precedence over plain expiry in the
                    // reported code.
                    if(ocurrioUnErrorAlFirmar){                    	
		    			int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();                   	                              	
		    			
		    			losDatos = elMapeador.verifyTokenError(elCodigoDeError);  
		    		
                    }else{
                    	
                    	int elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente.getValue();
					    
                    	losDatos = elMapeador.verifyTokenError(elCodigoDeError);    


                    }
		    		
                    
                    // The QR response is ignored here; the call only reports the outcome.
                    ObtengaElCodigoQR(losDatos);
		    		            		
            	} 
            } 

            @Override
            public void handle(ActionEvent event) {
                onTimelineTick(event);
            }
        }));			
		
		timeline.setCycleCount(-1);
	}
	
	
    /**
     * Installs a listener on the PIN text. Blank text disables Firmar, text over 14 characters is
     * cut to 14, and Firmar is enabled only from 4 characters. On truncation, setText fires the
     * listener again with the 14-character text, which then enables the button. Any non-blank edit
     * clears the error message.
     */
    public void validarElCampoPin() {
    	
    	passwordField.textProperty().addListener((observable, oldValue, newValue) -> {

		   if(passwordField.getText().trim().isEmpty()){
			   
			    buttonFirmar.setDisable(true);
				
		   } else {
			   
			   if(passwordField.getText().length() > 14) {
				
				   // For example, a pasted 16-character PIN keeps only characters 0 to 13.
				   String pinRecortado = passwordField.getText().substring(0, 14);
				
				   passwordField.setText(pinRecortado);
			
			   } 
			   
			   if(passwordField.getText().length() >= 4) {
				   
				   buttonFirmar.setDisable(false);
			   
			   } else {
				   
				   buttonFirmar.setDisable(true);		   
			   } 
			   
			   lblMensajeError.setText("");
			   lblMensajeError.setFocusTraversable(false);			   				  		     
		   }			    
	    });  	
	
    	}

    
    /**
     * Signs the hash with the typed PIN and branches on the helper's classification of the result.
     * The success path and the unrecognized-failure path hold the monitor of laInstancia, which
     * handleSubmitButtonRechazar also takes.
     */
    public void validarElEventoDelPin(EventObject event) {
    	
    	ResultadoDeFirma elResultado = elAyudanteDeFirma.firmarYVerificar(passwordField.getText().toCharArray(), elCodigoDeVerificacion);
    	     	
    	if(elAyudanteDeFirma.esSinErrores(elResultado)) {    		
    			    		
    		synchronized (laInstancia) {
    		    		   		    		    		
    			// Stopping the countdown first means no later tick can flag an expiry for a
    			// signature that has already succeeded.
    			timeline.stop();
    			
    			TokenValidator elValidadorDeToken = new TokenValidator(); 
    		 
    			boolean elTokenEstaActivo = elValidadorDeToken.isSignTokenValid();    				
    			 
    			// An inactive sign token skips the server call and sends the user to the
    			// authentication form instead.
    			if(elTokenEstaActivo){
    				    			    		    			
    				VerifyResults elMapeador = new VerifyResults();
    		    		    		
    				ResultadoFirma losDatos = elMapeador.verifyTokenSuccess(elResultado.HashFirmadoDocumento);                   		                              	
    				
    				QrCodeResponse laRespuestaAlGenerarQR = ObtengaElCodigoQR(losDatos); 
    				
    				// Only a successful QR response closes this window and opens the registration
    				// form with it; otherwise the failure text appears and the form is ended.
    				if(laRespuestaAlGenerarQR.successful){
    					    								    					
    					((Node)event.getSource()).getScene().getWindow().hide();    					    					    							    							    							    					
					    new FormularioRegistroMovilRegistrarControlador(laRespuestaAlGenerarQR);			    			    						    	    		    					
    					   	   					    					    					    					    									    						
    				}else{    					    					

    					AgregueElTextoDeError();
    			    	CambieAEstadoFinal(); 
    					
    				}    							    				
    			}else{

    				((Node)event.getSource()).getScene().getWindow().hide();  					    					    					    		    		   
    				new FormularioRegistroMovilCargaDeAutenticacionControlador(true);   				    			    	    			    			
    			}    			
    	    }

    	}else if(elAyudanteDeFirma.esPinIncorrecto(elResultado)) {

    	    	    		
    		// Remaining tries are queried from the card only while time remains.
    		if(QuedaTiempo()) {
    	    	
    			int intentos = obtenerLosIntentosDePinRestantes();
    	    	
    	    	    // A query result of -1 falls back to the message without a count.
    	    	    if(intentos != -1) {
	    	    	    		    	    	
    	    	        lblMensajeError.setText("PIN de tarjeta incorrecto. Número de intentos restantes: " + intentos + ".");
    		    	    lblMensajeError.setFocusTraversable(true);
    		    	    lblMensajeError.requestFocus();
    	    	    
    	    	    }else {

    	    	    	lblMensajeError.setText("PIN de tarjeta incorrecto.");
        		    	lblMensajeError.setFocusTraversable(true);
        		    	lblMensajeError.requestFocus();

    	    	    }    	    	

    		}else {
    			
    	    	lblMensajeError.setText("PIN de tarjeta incorrecto.");
    	    	lblMensajeError.setFocusTraversable(true);	    	 			    	 				    	
    	    	lblMensajeError.requestFocus();

    		}
    		
    	}else if(elAyudanteDeFirma.esPinBloqueado(elResultado)) {
    		
    		// When no time remains, the countdown's own tick ends the form, so the final state is
    		// forced here only while time remains; the blocked-PIN code is reported either way.
    		if(QuedaTiempo()) {
                CambieAEstadoFinal();
    		}
    		
    	    lblMensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
    		lblMensajeError.setFocusTraversable(true);
    	    lblMensajeError.requestFocus();
		    						    
		    int elCodigoDeError = ClientErrorCode.PinBloqueadoEnElCliente.getValue();
		    	
		    VerifyResults elMapeador = new VerifyResults();
		    	
		    ResultadoFirma losDatos = elMapeador.verifyTokenError(elCodigoDeError);     
		    	
		    ObtengaElCodigoQR(losDatos);
		    					
	    }else if(elAyudanteDeFirma.esProblemaAlFirmar(elResultado)) {

    		// Remembered so that a later expiry or rejection reports a signing problem; the PIN
    		// field and Firmar stay enabled for another attempt, and the countdown keeps running.
    		ocurrioUnErrorAlFirmar = true;
    		
			passwordField.setDisable(false);    			
	    	buttonFirmar.setDisable(false);
			
			synchronized (laInstancia) {

                NotificadorDeFirma.getInstancia().mostrarErrorFirma();
		    	
		    }			    	
			
		
	    }else{

	    	// Any other result ends the form, reports a signing problem, wakes a thread waiting on
	    	// laInstancia and hides the window.
	    	CambieAEstadoFinal();
	    	
	    	lblMensajeError.setText("Ocurrió un problema al firmar.");
			lblMensajeError.setFocusTraversable(true);
		    lblMensajeError.requestFocus();
		    
		    ObtengaElCodigoQR(new VerifyResults().verifyTokenError(ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue()));
		    
	    	synchronized (laInstancia) {

	    		// notify is called inside the synchronized block because Object.notify requires
	    		// holding the monitor.
	    		laInstancia.notify();
	    		((Node)event.getSource()).getScene().getWindow().hide();				    		
	    		NotificadorDeFirma.getInstancia().mostrarErrorFirma();
				    		
	    	}
		    	
	    }
    }	
    
    /**
     * Asks the PKCS#11 layer for the user PIN's remaining tries on the reader slot recorded in
     * AppState, with the slot id cast to int, and also keeps the result in intentosRestantes.
     */
    public int obtenerLosIntentosDePinRestantes() {

    	Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
    	
		int slot = (int) AppState.getInstance().readerSlotId;
		
		/*El número de PIN restantes (-1 en caso de fallo) */
		intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);
		
		return intentosRestantes;
		
	}
    
	/**
	 * Advances the countdown one second and returns mm:ss. For example, from 1:00 the rollover
	 * gives 0 and 60, then 59, shown as 00:59. From 0:01 the tick shows 00:00, and the next tick
	 * finds no time left: it sets aunQuedaTiempo false and, unless a signature is in progress,
	 * tiempoExpirado true. After that the value is only redisplayed.
	 */
	private String ControleElTiempo(){
		
		if(aunQuedaTiempo){
			
			if(HayCambioDeMinuto()){
				
				losMinutosRestantes--;
	             
				losSegundosRestantes = 60;     
			}			    			   					
        
			if(!QuedaTiempo())
			{
				
				if(!HayFirmaEnProceso){
					
					tiempoExpirado = true;
						
				}
				
				aunQuedaTiempo = false;
							
			}else{
				
				losSegundosRestantes--;        	        		        			
			}
			
			return MuestreElTiempoActual();
			
		}else{
			
			return MuestreElTiempoActual();
			
		}		
	} // FIN ControleElTiempo
	
	/**
	 * Pads both parts to two digits and refreshes the timer's accessible text from the same
	 * strings.
	 */
	private String MuestreElTiempoActual(){
		
    	String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
    	
    	String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);
    	
    	GenereLaAccesibilidadDelTiempo(losMinutosAMostrar,losSegundosAMostrar);
    	
    	return ( losMinutosAMostrar + ":" + losSegundosAMostrar);
    	
	}
	
	/**
	 * Parses the padded strings back to numbers to choose the wording, while the spoken seconds
	 * keep their padding; for example, 1 minute 5 seconds gives "un minuto y 05 segundos". The
	 * four branches cover every non-negative pair, ending with the finished message at 00:00.
	 */
	private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar,String losSegundosAMostrar){
		
		String elTextoDeAccesibilidad = "";

	    int losMinutosAMostrarNumerico = 0;
    	int losSegundosAMostrarNumerico = 0;
		
		losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
		losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);
		
    	if(losMinutosAMostrarNumerico >= 1){    	
    		elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y " + losSegundosAMostrar + " segundos";     		    				
		}else if((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico > 1)){	
    		elTextoDeAccesibilidad = "Tiempo restante: " + losSegundosAMostrar + " segundos";	
    		 		
    	}else if((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico == 1)){
    		elTextoDeAccesibilidad = "Tiempo restante: un segundo"; 
    		 		
    	}else if((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico < 1)){
    		elTextoDeAccesibilidad = "El tiempo ha finalizado"; 
    		        		
    	}
    	
    	elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad); 
	}
	

	
    /**
     * Values 0 to 9 get a leading zero; for example, 7 becomes 07 and 12 stays 12.
     */
    private String CalculeElTiempoAMostrar(int elTiempo){
    	
    	String elTiempoAMostrar;
    	
   		if( elTiempo > 9){
   			
   			elTiempoAMostrar = String.valueOf(elTiempo);
   			
   		}else{
   			
   			elTiempoAMostrar = "0" + String.valueOf(elTiempo);			
   			
   		}  	
    	
    	return elTiempoAMostrar;
    	
    }

    /**
     * A minute rolls over only when the seconds reach 0 and minutes remain; at 0:00 it returns
     * false, so the minutes never go negative.
     */
    private boolean HayCambioDeMinuto(){

		boolean hayCambio;
		
		if(losSegundosRestantes == 0 && losMinutosRestantes > 0 ){
			
			hayCambio = true;
	
		}else{
			
			hayCambio = false;
			
		}
		
		return hayCambio;
	}
	
	/**
	 * Returns false only once both parts are at or below zero; for example, 0:01 still counts as
	 * time left.
	 */
	private boolean QuedaTiempo() {
	
		boolean aunHayTiempo;		
		
		if( losMinutosRestantes <= 0 && losSegundosRestantes <= 0 ){
			
			aunHayTiempo = false;
	
		}else{
		
		aunHayTiempo = true;
		
	    }		
		
		return aunHayTiempo;
		
	}
	/**
	 * Posted to the FX thread, so the change lands after the caller returns. Besides freezing PIN
	 * entry, it relabels Rechazar as Cerrar, which handleSubmitButtonRechazar reads to skip
	 * reporting a rejection.
	 */
	private void CambieAEstadoFinal() {
		
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				
				try {
				
					timeline.stop();
					passwordField.setDisable(true);		
					buttonFirmar.setDisable(true);
					buttonRechazar.setText("Cerrar");
				
				}catch(Exception exception) {
					
					exception.printStackTrace();
					
				}
											
			}			
		});	
	}
	
	public void setHostServices(HostServices hostServices) {
        
		this.hostServices = hostServices;
    
	}
	
    /**
     * On macOS, detected by an OS name containing "os x", the AWT Desktop opens the support page;
     * elsewhere the HostServices of this Application opens it.
     */
    @FXML
    protected void handleSubmitButtonUrl(javafx.scene.input.MouseEvent event) {
        
    	try {
    		
    		String sistemaOperativo = AppPaths.getOsName();
    	      	        
    	    if(sistemaOperativo.toLowerCase().contains("os x") ) {
    		
    	    	Desktop.getDesktop().browse(new URL("https://www.support.example/").toURI());
    		
    	    } else {
    		
    	    	// A new Hyperlink is used here only to hold the address text passed to
    	    	// showDocument.
    	    	hyperlink = new Hyperlink();
    	    	hyperlink.setText("https://www.support.example/");
    	    	setHostServices(this.getHostServices());
    		    hostServices.showDocument(hyperlink.getText());
    		
    	    }
    		
        } catch (MalformedURLException e1) {
    	
    	    e1.printStackTrace();
        	
        }catch (IOException e1) {
		
    	    e1.printStackTrace();
		
	
       }catch (URISyntaxException e1) {
    	   
    	       e1.printStackTrace();
	 	
         }    	
    }
	
	@FXML
	protected void handleReleasedPasswordFieldAction(KeyEvent event) {

		       // Fires on key release; Enter signs only when the PIN listener has enabled Firmar,
		       // the same condition as the button.
		       if(event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisable()){
			
						validarElEventoDelPin((java.util.EventObject) event); 
		}
    
	}
	
	@FXML
	protected void handleSubmitButtonFirmar(ActionEvent event) {
		
		try {
			   		   			  					  	  
			   validarElEventoDelPin((java.util.EventObject) event);
			  			   		
	    } catch (Exception e) {

	  	
	    	e.printStackTrace();
	  			
	    }
		
	}	
	
	/**
	 * The button's label decides the path. "Rechazar" means the form is still live, so the
	 * countdown is stopped and a rejection, or an earlier signing problem, is reported. "Cerrar",
	 * set by CambieAEstadoFinal or by a failed start, only wakes waiters and hides the window
	 * without sending a result.
	 */
	@FXML
	protected void handleSubmitButtonRechazar(ActionEvent event) {
		
		try {
			   		   			   		
			
				synchronized (laInstancia) {
					
					if(this.buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar")) {
						
						// Disabling the button keeps a second click from reaching this branch.
						this.buttonRechazar.setDisable(true);
					
						 timeline.stop();
				    	
					    VerifyResults elMapeador = new VerifyResults();
			    	
					    ResultadoFirma losDatos;
					    
					    if(ocurrioUnErrorAlFirmar){
					    	
					    	int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();                   	                              	
			    			
			    			losDatos = elMapeador.verifyTokenError(elCodigoDeError);   
					    	
			    			
					    }else{
					    	
					        int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
							
							losDatos = elMapeador.verifyTokenError(elCodigoDeError);
						
					    }

			    	
			    	    ObtengaElCodigoQR(losDatos);
				    			
			     	    laInstancia.notify();    		
					    ((Node)event.getSource()).getScene().getWindow().hide();  
					    
				    
					}else {
						
						laInstancia.notify();    		
				  	    ((Node)event.getSource()).getScene().getWindow().hide();
						
					}

		  	        // Both paths close the sign notifications afterwards.
		  	        NotificadorDeFirma.getInstancia().cerrarNotificaciones();
                    /* Si el estado de la aplicación es conectado entonces habilite el botón "Registrar dispositivo móvil" */
		  	        if( AppState.getInstance().state == ConnectionState2.Conectado ) {

		  	        	ConsolaControlador.Instancia().HabiliteLaOpcionRegistroMovil();
		  	        }
			     		  	        
			     }  
		  			  	  			
	      } catch (Exception e) {

	  	
	    	    e.printStackTrace();
	  			
	      }				
	}

	/**
	 * Creating a JFXPanel starts the JavaFX toolkit if it is not running, which lets
	 * Platform.runLater be used from a non-FX thread. start is then invoked on laInstancia with a
	 * fresh Stage, and any failure is only printed.
	 */
	@Override
	public void run() {
		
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
