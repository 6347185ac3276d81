/*
 * Shows a modal, undecorated, always-on-top JavaFX window that asks the card holder for the card
 * PIN. It uses the PIN to sign a request hash, counts down the time allowed once per second, and
 * reports the outcome through SigningFacade.completeAuthentication. Request data, remaining time
 * and state flags are static, so the constructors can seed them and then hand control to the
 * shared instance laInstancia. run() boots the toolkit and calls start() on the FX thread. start()
 * loads the FXML with this object as controller, which injects the controls and calls
 * initialize(). Each outcome (success, wrong or blocked PIN, signing problem, timeout, rejection)
 * is mapped by VerifyResults into the data sent back; a successful result stores the token and
 * opens the device loading form.
 */
package Tray.Opciones.RegistrarMovil;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.Firma.SignatureRequest;
import Contenedores.Firma.TokenResponse;
import Contenedores.ResultadoDeFirma;

import Codigos.ClientErrorCode;

import Coordinacion2.SigningFacade;

import Valvavo.Pkcs11Impl;

import Mapeo.Datos.VerifyResults;
import Mapeo.TokenSetter;

import Notificaciones.FirmaDeSolicitud;
import Notificaciones.NotificadorDeFirma;

import Tray.ConsolaControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeDispositivosControlador;

import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EventObject;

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
import javafx.scene.control.Label;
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

import app.session.AppState;
import app.system.AppPaths;

/**
 * Serves both as the Application whose start() builds the window and as the FXML controller of
 * that window; the Runnable side only schedules start() on the FX thread.
 */
public class FormularioRegistroMovilAutenticacionControlador extends Application  implements Runnable{
      
    /**
     * Created lazily by the argument constructors and never replaced. It owns the window, and the
     * handlers synchronize and call notify() on it.
     */
    private static  FormularioRegistroMovilAutenticacionControlador laInstancia;
	@FXML
	private FlowPane flowPane;	
	@FXML
	private ImageView boximageFooter;		
	@FXML
    private TextField elTiempoRestante;
	@FXML
    private TextField lblMensajeHTML;
	@FXML
    private HTMLEditor mensaje;
    @FXML
    private Hyperlink hyperlink;
    private HostServices hostServices;    
    @FXML
    private Label lblAdvertenciaVencimiento;
    @FXML
    private TextField lblMensajeError;
    @FXML
    private TextField lblDigiteElPin;    
    @FXML
    private PasswordField passwordField;    
    @FXML
    private Button buttonFirmar;
    @FXML
    private Button buttonRechazar;    
    /**
     * Static so that values written by a constructor, which runs on a throwaway object, are read
     * by laInstancia; ControleElTiempo decrements them once per timeline tick.
     */
    private static int losMinutosRestantes;
    private static int losSegundosRestantes;
    private static String elHashAFirmar;
	private static int elIdSolicitud;
	/**
	 * Once true, a later timeout or rejection reports ProblemasAlFirmarEnElCliente instead of the
	 * expiry or rejection code.
	 */
	private static  boolean ocurrioUnErrorAlFirmar;
	/**
	 * Turns false when the countdown first finds no time left; after that ControleElTiempo only
	 * redraws the value.
	 */
	private static boolean aunQuedaTiempo;
	/**
	 * Reset to false by the request constructor; while it is true, reaching zero does not set
	 * tiempoExpirado.
	 */
	private static boolean HayFirmaEnProceso;
	/**
	 * Read by the timeline handler each second to switch to the final state and report the expiry.
	 */
	private static boolean tiempoExpirado;
	private Stage stage;
	private FirmaDeSolicitud elAyudanteDeFirma; 
	private String elCodigoDeVerificacion = "";
    Timeline timeline;
	/**
	 * Holds the last value read from the card reader; -1 is treated by the caller as unknown.
	 */
	private int intentosRestantes;
	/**
	 * Scene coordinates of the last mouse press, kept so the undecorated window can be dragged by
	 * any point.
	 */
	private double xOffset = 0.0;
	private double yOffset = 0.0;
	
	/**
	 * With implicit exit off, the JavaFX runtime stays alive after this window hides, so the next
	 * form can still be opened on it.
	 */
	public FormularioRegistroMovilAutenticacionControlador(){
		Platform.setImplicitExit(false);         
	}
	
	/**
	 * Setting elIdSolicitud to 0 makes initialize() build the error layout instead of the PIN
	 * prompt; the window is then opened through the shared instance.
	 */
	public FormularioRegistroMovilAutenticacionControlador(boolean seInvocoDesdeLaConsola){

		if (laInstancia == null){
			laInstancia = new FormularioRegistroMovilAutenticacionControlador();
			}
		elIdSolicitud  = 0;	        
			        
		laInstancia.run();

	} 
	
	/**
	 * Seeds the shared static state from the request, clears every flag left from a previous
	 * request, and opens the window.
	 */
	public FormularioRegistroMovilAutenticacionControlador(SignatureRequest laRespuestaAlSolicitar){

	if (laInstancia == null){
		laInstancia = new FormularioRegistroMovilAutenticacionControlador();
		}
	        // maxSigningTime is in seconds and anything from one hour upward is dropped: 125 gives
	        // 2 minutes and 5 seconds, 3725 also gives 2:05.
	        losMinutosRestantes = (laRespuestaAlSolicitar.maxSigningTime % 3600) / 60;
	        losSegundosRestantes = (laRespuestaAlSolicitar.maxSigningTime % 3600) % 60;
	        elHashAFirmar = laRespuestaAlSolicitar.hashToSign;
	        elIdSolicitud = laRespuestaAlSolicitar.requestId;
	        aunQuedaTiempo = true;
	        HayFirmaEnProceso = false;
	        tiempoExpirado = false;
	        ocurrioUnErrorAlFirmar = false;
	        
	        laInstancia.run();

	        } 
				
	/**
	 * Builds its own Stage rather than using the argument, and must run on the FX thread, which
	 * run() ensures.
	 */
	public void start(Stage primaryStage) throws Exception {

		Group root = new Group(); 
		root.setFocusTraversable(true);
		Scene scene = new Scene( root, 587, 402, Color.WHITE);	        
	    FXMLLoader loader = new FXMLLoader();
	    loader.setController(this);
	    loader.setLocation( getClass().getClassLoader().getResource( "Recursos/Opciones/RegistrarMovil/FormularioRegistroMovilAutenticacionFx.fxml"));
	        
	    // load() injects the @FXML fields and calls initialize(), so the timeline is already
	    // running and passwordField is set before the lines below use it.
	    flowPane = (FlowPane)loader.load();
	    flowPane.setStyle("-fx-border-color: #334261;");
	    flowPane.setAccessibleText("Agente MIBEDEX Solicitud de autenticación");
	    URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
	    scene.getStylesheets().add(hojaDeEstilo.toExternalForm());	        
	    root.getChildren().add(flowPane);		
		// The stream is closed only after the Image has been built from it.
		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imageFooter =  new Image(imagenUrlFooter); 
		imagenUrlFooter.close();
		// A fresh ImageView placed at the top right: x 522 plus width 33 ends at 555 in the
		// 587-wide scene.
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33); 
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(522);
		boximageFooter.setLayoutY(20);		      
		root.getChildren().addAll(boximageFooter);

	    // Spans x 30 to 555, the same right edge as the logo, just below it at y 65.
	    final Separator elSeparador = new Separator(Orientation.HORIZONTAL);
	    elSeparador.setMinWidth(525);
	    elSeparador.setMaxWidth(525);
	    elSeparador.setLayoutX(30);
	    elSeparador.setLayoutY(65);		      
	    root.getChildren().add(elSeparador);       
	       
	    stage = new Stage();

	    // Records where inside the scene the press happened, for the drag handler below.
	    root.setOnMousePressed(new EventHandler<MouseEvent>() {
	    @Override public void handle(MouseEvent event) {
	        xOffset = event.getSceneX();
	        yOffset = event.getSceneY();
	        }
	    });	        
	        
	    // Keeps the pressed point under the cursor: pressed at sceneX 100, cursor at screenX 700
	    // moves the stage to x 600.
	    root.setOnMouseDragged(new EventHandler<MouseEvent>() {
	    @Override public void handle(MouseEvent event) {
	    	stage.setX(event.getScreenX() - xOffset);
	    	stage.setY(event.getScreenY() - yOffset);
	        }
	    });	        

		// A filter runs before the field consumes TAB, making the three read-only fields reachable
		// by keyboard and screen readers from that point on.
		passwordField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
	        if (event.getCode().equals(KeyCode.TAB)) {
	        	elTiempoRestante.setFocusTraversable(true);
	        	lblDigiteElPin.setFocusTraversable(true);	        	
	        	lblMensajeHTML.setFocusTraversable(true);
	        } 
	    });	        
	       
	    stage.setScene(scene);        
	    stage.setTitle("Agente MIBEDEX Solicitud de autenticación");	       
        stage.titleProperty().set("Agente MIBEDEX Solicitud de autenticación "
        		+ AppState.getInstance().holderName + ", Usted cuenta con 2 minutos para realizar esta acción. Digite el PIN de su tarjeta:");
        // Style and modality must be set before the stage is first shown; JavaFX rejects them
        // afterwards.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);

        // Gives the read-only text fields an accessible role so screen readers announce their
        // text.
        lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblDigiteElPin.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		passwordField.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		
		lblDigiteElPin.setAccessibleText("Digite el PIN de su tarjeta:"); 
	    stage.show();	        
	}
		
	/**
	 * Called by FXMLLoader during load(). An id of 0 selects the error layout with the PIN field
	 * disabled and Rechazar relabelled Cerrar; otherwise it wires PIN validation, prepares the
	 * signer for the hash, shows the holder name and starts the countdown.
	 */
	public void initialize() {

	        if (elIdSolicitud == 0){
	        	AgregueElTextoDeError();	            	
	         	passwordField.setDisable(true);
	         	buttonRechazar.setText("Cerrar");
	        }else{
	        	       	       
	        validarElCampoPin();
		    elAyudanteDeFirma = new FirmaDeSolicitud(elHashAFirmar); // Codigo de verificacion vacio al utilizar PIN
		    hyperlink.setVisible(false);
		    AgregueElTexto();
		    AgregueElEventoAlTimeline();
		    timeline.play();
	        }	    
	    // In the error layout no listener is attached to the PIN field, so Firmar stays disabled;
	    // in the prompt layout validarElCampoPin enables it.
	    buttonFirmar.setDisable(true);	    
	    passwordField.requestFocus();   
	}

	
	/**
	 * Turns the HTMLEditor into a read-only banner by hiding and unmanaging both toolbars,
	 * disabling it and showing the holder name; the hidden text field carries the same name for
	 * screen readers.
	 */
	private void  AgregueElTexto(){
		
		String elTextoDeInformacion =  "<html><head></head><body style=\"font-family:Arial;font-size:15.2pt;border-color: transparent;color: #274063;margin: 0px;text-align:center;\" contentEditable=\"false\">"
						+ "<br><b>" + AppState.getInstance().holderName + "</b></body></html>" ;
        mensaje.lookup(".top-toolbar").setManaged(false);
        mensaje.lookup(".top-toolbar").setVisible(false);
        mensaje.lookup(".bottom-toolbar").setManaged(false);	      
        mensaje.lookup(".bottom-toolbar").setVisible(false);	        
        mensaje.setDisable(true);
        mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
        mensaje.setHtmlText(elTextoDeInformacion);
        
		lblMensajeHTML.setAccessibleText(AppState.getInstance().holderName);
	}

	/**
	 * Posted with runLater so it always runs on the FX thread; any exception is printed, not
	 * thrown. It also shows the hyperlink that opens the help page.
	 */
	private void AgregueElTextoDeError() {
		Platform.runLater(new Runnable() { 
	        @Override 
	        public void run() {
				try {
					String elTextoDeError =  "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;text-align:center;\" contentEditable=\"false\">"
							+ "No es posible registrar el dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace:" +  "</body></html>" ;
			        mensaje.lookup(".top-toolbar").setManaged(false);
			        mensaje.lookup(".top-toolbar").setVisible(false);
			        mensaje.lookup(".bottom-toolbar").setManaged(false);	      
			        mensaje.lookup(".bottom-toolbar").setVisible(false);	        
			        mensaje.setDisable(true);
			        mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
			        mensaje.setHtmlText(elTextoDeError);
			        hyperlink.setVisible(true);	
			
				lblMensajeHTML.setAccessibleText("No es posible registrar el dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace: " + "http://www.centro-ayuda.example/");
				lblMensajeHTML.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			         	 }
				}
			    );		
	}	
	
    
	/**
	 * Builds a new SigningFacade on each call; the error paths ignore the returned TokenResponse,
	 * and only the success path reads it.
	 */
	private TokenResponse CompleteLaAutenticacion(ResultadoFirmaSolicitud losDatos) {
    	SigningFacade elCoordinador = new SigningFacade();
     	return elCoordinador.completeAuthentication(losDatos);
	}    
		
	/**
	 * One key frame every second, repeated without end, until the timeline is stopped by a
	 * successful signature, a rejection or CambieAEstadoFinal.
	 */
	private void AgregueElEventoAlTimeline(){
	
	    timeline = new Timeline(new KeyFrame(
	             Duration.seconds(1),
	            new EventHandler<ActionEvent>() {

	                @Override
	                public void handle(ActionEvent event) {
	                	
	                elTiempoRestante.setText(ControleElTiempo());
	                	
	                if( tiempoExpirado ){
	                	CambieAEstadoFinal();
	                	
	                	lblMensajeError.setText("El tiempo para realizar la firma ha expirado" + ". Operación cancelada.");
	                	lblMensajeError.requestFocus();
	                	int elCodigoDeError;
	                	VerifyResults elMapeador = new VerifyResults();                	
	                	ResultadoFirmaSolicitud losDatos;
	                	
	                	// An earlier signing problem takes priority over a plain expiry in the
	                	// code sent back.
	                	if (ocurrioUnErrorAlFirmar){
	                		elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
	                		losDatos = elMapeador.verifyError(elCodigoDeError, elIdSolicitud);
	                	}else{
	                		elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente.getValue();
	                		losDatos = elMapeador.verifyError(elCodigoDeError, elIdSolicitud);
	                	}                            

	                	CompleteLaAutenticacion(losDatos);                	
	                	}
	                }
	            }));
	       timeline.setCycleCount(Animation.INDEFINITE);
	
	        
	}
	    
	 /**
	  * Firmar is enabled only for 4 to 14 characters: typing a third digit keeps it disabled and
	  * the fourth enables it. Any non-blank edit also clears the error message.
	  */
	 public void validarElCampoPin(){
			    
		    passwordField.textProperty().addListener( (ov, oldValue, newValue) -> {
		      if (passwordField.getText().trim().isEmpty()) {
		           buttonFirmar.setDisable(true);
		       } else {
		       if (passwordField.getText().length() > 14){
		    	   // setText inside the listener fires it again with the 14-character value, and
		    	   // that nested call runs the length checks.
		    	   String  pinRecortado = passwordField.getText().substring(0,14);
		    	   passwordField.setText(pinRecortado);			    	   
		       }
			       
		       if (passwordField.getText().length() >= 4){
			       buttonFirmar.setDisable(false);
		       }else{
		       buttonFirmar.setDisable(true);
		      }      
			     lblMensajeError.setText("");	
				 lblMensajeError.setFocusTraversable(false);
		      }
		    });	 
	    }
	 
	 /**
	  * Makes one signing attempt with the typed PIN and branches on the result kind; e supplies
	  * the node whose window is hidden when the form must close.
	  */
	 public void validarElEventoDelPin(EventObject e){ 

		ResultadoDeFirma elResultado = elAyudanteDeFirma.firmar(passwordField.getText().toCharArray(), elCodigoDeVerificacion);
		        
		if (elAyudanteDeFirma.esSinErrores(elResultado)){

		// The timer stops first, so it cannot report an expiry while completion is under way.
		synchronized (laInstancia) {
			 timeline.stop();  
			                

			VerifyResults elMapeador = new VerifyResults();                	
			ResultadoFirmaSolicitud losDatos = elMapeador.verifySuccess(elResultado.HashFirmadoDocumento, elIdSolicitud);		                
			TokenResponse elResultadoAlCompletar = CompleteLaAutenticacion(losDatos);	
		
		// Only a successful completion stores the token, hides this window and opens the device
		// loading form; a failed one leaves the window open in its final state with the error
		// text.
		if (elResultadoAlCompletar.successful){
		                
			TokenSetter elMapeadorToken = new TokenSetter();
		    elMapeadorToken.setSignToken(elResultadoAlCompletar.token, elResultadoAlCompletar.tokenExpirationDate); 
		    ((Node)(e.getSource())).getScene().getWindow().hide();  
		    new FormularioRegistroMovilCargaDeDispositivosControlador(true);
		    	                
		}else{
		    AgregueElTextoDeError();	            	                
		    CambieAEstadoFinal();	            	                
		}
		 
		}
		     
		}else if (elAyudanteDeFirma.esPinIncorrecto(elResultado)){
        
			 // The retry count is read from the card reader only while time remains; a count of -1
			 // falls back to the plain message.
			 if (QuedaTiempo()){
			 int intentos = obtenerLosIntentosDePinRestantes();
			 if (intentos != -1){
			
			lblMensajeError.setText("PIN de tarjeta incorrecto." + " Número de intentos restantes: " +  intentos + ".");	            		            	
		
			lblMensajeError.setFocusTraversable(true);
			
			lblMensajeError.requestFocus();
			}else{
            lblMensajeError.setText( "PIN de tarjeta incorrecto.");	            		            	
		
            lblMensajeError.setFocusTraversable(true);

            lblMensajeError.requestFocus();
	            	            	
			}
			}else{
			lblMensajeError.setText( "PIN de tarjeta incorrecto.");	
			lblMensajeError.setFocusTraversable(true);
			lblMensajeError.requestFocus();			
			}	
		
		 }else if(elAyudanteDeFirma.esPinBloqueado(elResultado)){
		
        // Input is disabled here only while time remains; the blocked-PIN code is reported to the
        // facade in either case.
        if (QuedaTiempo()){
        	CambieAEstadoFinal();
		}

        lblMensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. "
		+ "Si el problema persiste, solicite una cita en la oficina de su preferencia.");	            		            	
		lblMensajeError.setFocusTraversable(true);
		lblMensajeError.requestFocus();			                

		int elCodigoDeError;
		elCodigoDeError = ClientErrorCode.PinBloqueadoEnElCliente.getValue();
        VerifyResults elMapeador = new VerifyResults();                	
        ResultadoFirmaSolicitud losDatos = elMapeador.verifyError(elCodigoDeError, elIdSolicitud);                	                    
        CompleteLaAutenticacion(losDatos);

        }else if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado)){

        // The flag changes what a later timeout or rejection reports, and the field and button are
        // re-enabled so the holder can try again.
        ocurrioUnErrorAlFirmar = true;            	
        passwordField.setDisable(false);
        buttonFirmar.setDisable(false);           
        
     synchronized (laInstancia) {
        NotificadorDeFirma.getInstancia().mostrarErrorFirma();
        }
        
        }else{
        	
        // Any other result ends the request: input is disabled, a signing-problem code is
        // reported, waiters on laInstancia are woken and the window hides.
        CambieAEstadoFinal();
        
		lblMensajeError.setText("Ocurrió un problema al firmar.");
		lblMensajeError.setFocusTraversable(true);
		lblMensajeError.requestFocus();			                        	

		CompleteLaAutenticacion(new VerifyResults().verifyError(ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue(), elIdSolicitud));

		synchronized (laInstancia) {
	        // notify() needs the monitor of laInstancia, which is why it sits inside the
	        // synchronized block.
	        laInstancia.notify();
	        ((Node)(e.getSource())).getScene().getWindow().hide(); 
	        NotificadorDeFirma.getInstancia().mostrarErrorFirma();		                
	        }
		}
	 }
	 

	 /**
	  * Asks the PKCS#11 layer for the user PIN retry count on the reader slot kept in AppState;
	  * the slot id is narrowed to int before the call.
	  */
	 public int obtenerLosIntentosDePinRestantes() {
			 Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
			 int slot = (int)AppState.getInstance().readerSlotId;
			 intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);	
			 return  intentosRestantes;
	 }	
	 
     /**
      * Example: at 1:00 a tick sees seconds 0 with minutes left, rolls to 0:60, then decrements to
      * show 00:59. At 0:01 the next tick shows 00:00, and the tick after that finds no time left
      * and sets tiempoExpirado. The expiry is therefore handled one second after 00:00 first
      * appears.
      */
     private String ControleElTiempo(){
	            	
    if (aunQuedaTiempo){
	         	                    		            
    if (HayCambioDeMinuto()){
    	losMinutosRestantes--;
    	losSegundosRestantes = 60;
    }                	            	
         	                    		
    if (!QuedaTiempo()){
    	                    			
    if (!HayFirmaEnProceso){                    			
    	tiempoExpirado = true;
    }
                    			
    aunQuedaTiempo = false;
         	                    		
    } else{
    	                    			
    losSegundosRestantes--;
    }
                    		
    return MuestreElTiempoActual();
                    		
    }else{
    	                    	
    return MuestreElTiempoActual();
	            		
	            	}
	            }
	                
	        /**
	         * Pads both parts to two digits, refreshes the spoken text, and returns them joined as
	         * mm:ss.
	         */
	        private String MuestreElTiempoActual(){
	            String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
	            String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);	
	     
	        	GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);	        	        
	     
	            return  losMinutosAMostrar + ":" + losSegundosAMostrar;
	            
	        }
	        
	        /**
	         * Parses the padded strings back to numbers to choose the wording: minutes 1 and
	         * seconds "05" give a one-minute phrase followed by "05 segundos", and 0:00 gives the
	         * finished message.
	         */
	        private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar, String losSegundosAMostrar) {
	        	
	        	String elTextoDeAccesibilidad = "";
	        	int losMinutosAMostrarNumerico = 0;
	        	int losSegundosAMostrarNumerico = 0;
	        	
	        	losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
	        	losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);	 
	        	
	        	if (losMinutosAMostrarNumerico >= 1){	        	
	        		elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y " + losSegundosAMostrar + " segundos";
	        	}
	        	
	        	else if ((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico > 1)){	        		
	        		elTextoDeAccesibilidad = "Tiempo restante: " + losSegundosAMostrar + " segundos";
	        	}	        	
	        	else if ((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico == 1)){	        		
	        		elTextoDeAccesibilidad = "Tiempo restante: un segundo";
	        	}
	        	else if ((losMinutosAMostrarNumerico < 1) && (losSegundosAMostrarNumerico < 1)){	        		
	        		elTextoDeAccesibilidad = "El tiempo ha finalizado";
	        	}	        	
	       
				elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);
			}

			/**
			 * Pads single digits with a leading zero: 5 becomes "05", while 12 stays "12".
			 */
			private String CalculeElTiempoAMostrar(int elTiempo){
				       
		        String elTiempoAMostrar;
		        	if (elTiempo > 9){
		        		elTiempoAMostrar = String.valueOf(elTiempo);
		        	}else{            
		        		elTiempoAMostrar = "0" + String.valueOf(elTiempo);
		        	}
		        	
		        	return elTiempoAMostrar;
		        }
		            
	        /**
	         * A minute is borrowed only when the seconds have reached 0 and whole minutes remain.
	         */
	        private boolean HayCambioDeMinuto(){
	            
	        	boolean hayCambio;
		        	if ((losSegundosRestantes == 0) && (losMinutosRestantes > 0)){
		        		hayCambio = true;
		        	}else{
		        		hayCambio = false;
		        	}
		        	return hayCambio;
		        	}
	        
	            /**
	             * Time is left unless both parts are at or below zero, so 0:01 still counts as
	             * time left.
	             */
	            private boolean QuedaTiempo(){
	            	boolean aunHayTiempo;
		        	if ((losMinutosRestantes <= 0) && (losSegundosRestantes <= 0)){
		        		aunHayTiempo = false;
		        	}else{
		        		aunHayTiempo = true;
		        	}
		        	
		        	return aunHayTiempo;
		        }	

	        /**
	         * Posted with runLater so it can be called from any thread. It stops the timer and
	         * disables input, and relabels the reject button Cerrar, which makes
	         * handleSubmitButtonRechazar just close the window without reporting.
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
	    		        
	    	        	} catch (Exception e) {
	    	        		e.printStackTrace();
	    	        	}
	    	         	 }
	    		    }
	    		    );		
	    	}	    
	
	    public void setHostServices(HostServices hostServices) {
	        this.hostServices = hostServices;
	    }	

	    /**
	     * On OS names containing "os x" the page opens through AWT Desktop.browse; elsewhere it
	     * opens through this Application's HostServices. The new Hyperlink there only holds the
	     * address text and replaces the injected one.
	     */
	    @FXML
	    protected void handleSubmitButtonUrl(MouseEvent event) {	
	        try {
	    		String sistemaOperativo = AppPaths.getOsName();
	    		if (sistemaOperativo.toLowerCase().contains("os x")){
	    		  Desktop.getDesktop().browse(new URL("https://www.centro-ayuda.example/").toURI());
				}else{
				    hyperlink = new Hyperlink();
		        	hyperlink.setText("https://www.centro-ayuda.example/");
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
		 * Enter signs only while Firmar is enabled, so the same 4 to 14 character rule applies to
		 * the keyboard path.
		 */
		@FXML
		protected void handleReleasedPasswordFieldAction(KeyEvent event) {
			
			if( event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisabled()){
		        validarElEventoDelPin(event);
			}	
		}
		
		/**
		 * Any exception from the signing attempt is printed and the window stays open.
		 */
		@FXML
		protected void handleSubmitButtonFirmar(ActionEvent event) {
	        try {
	        	
	        	validarElEventoDelPin(event);	        	
	        	} catch (Exception e) {
		        	e.printStackTrace();
	        	}
	    }
		
	    /**
	     * The button label decides the action. Rechazar disables the button, stops the timer,
	     * reports a rejection (or the earlier signing problem) and closes the window. Cerrar only
	     * closes it. Both then close the notifications and, while connected, re-enable the mobile
	     * registration option in the console.
	     */
	    @FXML
	    protected void handleSubmitButtonRechazar(ActionEvent event) {
	        try {
            synchronized (laInstancia) {
	        	if (buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar")){
	        		buttonRechazar.setDisable(true);
		            timeline.stop();  
		                	
		            int elCodigoDeError;
		        	VerifyResults elMapeador = new VerifyResults();                	
		        	ResultadoFirmaSolicitud losDatos;
		        	
        		if (ocurrioUnErrorAlFirmar){
        			elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
        			losDatos = elMapeador.verifyError(elCodigoDeError, elIdSolicitud);
        		}else{
        			elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
        			losDatos = elMapeador.verifyError(elCodigoDeError, elIdSolicitud);
        		}                            
                             	        			        		
        		CompleteLaAutenticacion(losDatos);
          
        		laInstancia.notify();
        		((Node)(event.getSource())).getScene().getWindow().hide();
      
		        	}else{
		        		
		        		laInstancia.notify();
		        		((Node)(event.getSource())).getScene().getWindow().hide();
	
		        	}
        		
        		 NotificadorDeFirma.getInstancia().cerrarNotificaciones();
    		        
    		        
        		  
				   if(AppState.getInstance().state == ConnectionState2.Conectado){
				   
		            ConsolaControlador.Instancia().HabiliteLaOpcionRegistroMovil();						
					}
				}	        	
	        	
	        	} catch (Exception e) {
		        	e.printStackTrace();
	        	    }
	    }	    
	    
		  
	   /**
	    * Called on the caller's thread by the constructors. Creating a JFXPanel starts the JavaFX
	    * toolkit if it is not running yet, and start() is then posted to the FX thread, where a
	    * Stage may be created.
	    */
	   @Override 
	   public void run() {  
		   new JFXPanel();
	        Platform.runLater(new Runnable() { 
	        @Override 
	        public void run() {
	       
	        try {
	        	FormularioRegistroMovilAutenticacionControlador.laInstancia.start(new Stage());
	        	
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		}
	         	 }
	    }
	    );
	   }	
}
