package Tray.Opciones.DesbloqueoPinMovil;

import Contenedores.ResultadoDeFirma;
import Contenedores.Respuestas.QrCodeResponse;
import Contenedores.Respuestas.SignatureRefreshResponse;
import Contenedores.Autenticacion.Dispositivo;
import Contenedores.Autenticacion.ResultadoFirma;

import Valvavo.Pkcs11Impl;

import Notificaciones.FirmaDeSolicitud;
import Notificaciones.NotificadorDeFirma;

import Tray.ConsolaControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeAutenticacionControlador;

import Estados.ConnectionState2;

import Coordinacion.SignatureService;

import Mapeo.TokenSetter;
import Mapeo.TokenValidator;
import Mapeo.Autenticacion.AuthResults;

import Codigos.ClientErrorCode;

import app.session.AppState;

import app.system.AppPaths;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EventObject;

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

public  class FormularioDesbloqueoMovilFirmaControlador extends Application implements Runnable{
	
	/**
	 * Administra el formulario de firma para el desbloqueo del PIN en el dispositivo móvil
	 */
	
	private static FormularioDesbloqueoMovilFirmaControlador laInstancia;
	                                      
	// Constantes y variables
	// ----------------------------------------------- 

	@FXML
    private FlowPane flowPane;           // Formulario
    @FXML
    private ImageView boximageFooter;    // Logo firma digital
    @FXML
    private TextField elTiempoRestante;      // Tiempo restante para firmar
    @FXML
    private TextField lblMensajeHTML;   // Texto de información
    @FXML
    private HTMLEditor mensaje;          // Mensaje informativo
   	@FXML 
   	private Hyperlink hyperlink;         // Link para ir al sitio de soporte
   	private HostServices hostServices;   // Para invocar el navegador del sistema operativo
	@FXML
    private TextField lblMensajeError;   // Error en validación
    @FXML
    private TextField lblDigiteElPin;        // Texto para indicar de que se digite el PIN
	@FXML
	private PasswordField passwordField; // Password
    @FXML 
    private Button buttonFirmar;         // Botón de tipo firmar
	@FXML
	private Button buttonRechazar;   	 // Botón de tipo rechazar
    private  static int losMinutosRestantes;      // Minutos restantes para firmar
    private  static int losSegundosRestantes;     // Segundos restantes para firmar
    private static String elHashAFirmar ;          // Hash de la solicitud
    private  static boolean fueExitoso;           // Si la consulta al server fue exitosa
    private  static String elNuevoToken;           // Es el nuevo token
    private  static Dispositivo losDatosDelDispositivoMovil; // Datos del dispositivo móvil
    private static boolean ocurrioUnErrorAlFirmar;       // Ocurrió un error al firmar
    private static boolean aunQuedaTiempo;          // Mantiene el control de la decrementación en el tiempo, antes de firmar
    private static boolean HayFirmaEnProceso;      // Determina si se encuentra en proceso la firma
    private static boolean tiempoExpirado;         // Determina que el tiempo ha expirado.
    private Stage stage;
    private FirmaDeSolicitud elAyudanteDeFirma;          // Es el ayudante en la firma
    private String elCodigoDeVerificacion = "" ;    // Código de verificación usado al firmar
    Timeline timeline;              // Reloj de la verificación 
    private int intentosRestantes; // Mantiene los intentos de PIN restantes
    
    // Para el manejo del movimiento de la ventana
    private double xOffset = 0;
    private double yOffset = 0;
    
    /**
     * Keeps the JavaFX runtime alive after this window closes, so later forms in the same process
     * can still open their own stages.
     */
    public FormularioDesbloqueoMovilFirmaControlador()
    {
        // Esto es para que no se cierre el hilo después de cerrar la ventana
        Platform.setImplicitExit(false);

    }

    public FormularioDesbloqueoMovilFirmaControlador(boolean seInvocoDesdeLaConsola)
    {
    	// Sin una respuesta exitosa, el formulario solo muestra el mensaje de error
    	
    	if (laInstancia == null)
    		laInstancia = new FormularioDesbloqueoMovilFirmaControlador();
		 
    	// Without a successful response, initialize() shows only the error text and a Cerrar
    	// button.
    	fueExitoso = false;
 
    	laInstancia.run();
    }
    
    public FormularioDesbloqueoMovilFirmaControlador(SignatureRefreshResponse laRespuestaAlSolicitar, Dispositivo losDatosDelDispositivoMovil)
    {
        // Every form is driven by the single shared laInstancia, not by this object. The static
        // fields must be set before laInstancia.run(), because initialize() reads them while the
        // FXML loads.
        if (laInstancia == null)
        	laInstancia = new FormularioDesbloqueoMovilFirmaControlador();
    	
        fueExitoso = true;
        
        // maxSigningTime is in seconds, and whole hours are dropped before splitting. For example,
        // 125 gives 2 minutes and 5 seconds, and 3725 also gives 2 minutes and 5 seconds.
        losMinutosRestantes = (laRespuestaAlSolicitar.maxSigningTime % 3600) / 60;
        losSegundosRestantes = (laRespuestaAlSolicitar.maxSigningTime % 3600) % 60;
        elHashAFirmar = laRespuestaAlSolicitar.hashToSign;
        // This field is static, so the value written through this instance is the one laInstancia
        // reads when its form is built.
        this.losDatosDelDispositivoMovil = losDatosDelDispositivoMovil;
        elNuevoToken = laRespuestaAlSolicitar.newToken;
        aunQuedaTiempo = true;
        HayFirmaEnProceso = false;
        tiempoExpirado = false;
        ocurrioUnErrorAlFirmar = false;
        
		laInstancia.run();
    }
    
	@Override
	public void start(final Stage primaryStage) throws Exception {
		
        Group root  =  new  Group();
        root.setFocusTraversable(true);
        Scene scene  =  new  Scene(root, 587, 507, Color.WHITE);

        // La carga de la ventana se hace mediante  Forma gráfica
        FXMLLoader loader = new FXMLLoader();
        // Binding this instance as controller is what fills the @FXML fields. initialize() runs
        // inside load(), so the code after load() can use passwordField and the labels.
        loader.setController(this);
        loader.setLocation(FormularioDesbloqueoMovilFirmaControlador.class.getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDesbloqueoMovilFirmaFx.fxml"));
        flowPane = (FlowPane )loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Solicitud de firma");
        
	    URL hojaDeEstilo = FormularioDesbloqueoMovilFirmaControlador.class.getClassLoader().getResource("Recursos/multiplataforma.css");
	    scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
	    root.getChildren()
	            .add(flowPane);
	    
	        // Agrega la imagen del logo
	        InputStream imagenUrlFooter = FormularioDesbloqueoMovilFirmaControlador.class.getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
	        Image imageFooter = new Image(imagenUrlFooter);
	        imagenUrlFooter.close();
	        // A new ImageView replaces any injected one and is added directly to root, above the
	        // FXML content.
	        boximageFooter = new ImageView();
	        boximageFooter.setImage(imageFooter);
	        boximageFooter.setFitWidth(33);
	        boximageFooter.setFitHeight(33);
	        boximageFooter.setLayoutX(522);
	        boximageFooter.setLayoutY(20);        
	        root.getChildren()
	        	.addAll(boximageFooter);
	        
	        // Separador horizontal
	        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
	        elSeparador.setMinWidth(525);
	        elSeparador.setMaxWidth(525);
	        elSeparador.setLayoutX(30);
	        elSeparador.setLayoutY(65);
	        root.getChildren().add(elSeparador);       
	        
	        // Esto es para el manejo del movimiento de la ventana
	        stage = new Stage();

	        // The window has no decoration, so dragging the root moves it. If the press is at
	        // scene point (100, 20) and the pointer is at screen point (500, 300), the stage is
	        // placed at (400, 280).
	        root.setOnMousePressed(new EventHandler<MouseEvent>() {
	        	public void rememberPointerOffset(MouseEvent event) {
	                xOffset = event.getSceneX();
	                yOffset = event.getSceneY();
	            }

	            @Override public void handle(MouseEvent event) {
	                rememberPointerOffset(event);
	            }
	        });         
	        
	        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
	            public void moveWindowToPointer(MouseEvent event) {
	                stage.setX(event.getScreenX() - xOffset);
	                stage.setY(event.getScreenY() - yOffset);
	            }

	            @Override public void handle(MouseEvent event) {
	            	moveWindowToPointer(event);
	            }
	        });  
		
	        // Al presionar tab en el campo del PIN, el tiempo restante, la indicación
	        // de que se digite el PIN y el mensaje pasan a recibir el foco con tab
	        passwordField.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
	        	// The info fields only become focusable once the user tabs out of the PIN field,
	        	// so the first focus stays on the PIN.
	        	if (keyEvent.getCode().equals(KeyCode.TAB))
	        	{
					elTiempoRestante.setFocusTraversable(true);		
					lblDigiteElPin.setFocusTraversable(true);	
					lblMensajeHTML.setFocusTraversable(true);	
	        	}
	        });

			stage.setScene(scene);
			stage.setTitle("Agente MIBEDEX Solicitud de firma");
			stage.titleProperty().set("Agente MIBEDEX Solicitud de firma "+AppState.getInstance().holderName+", Usted cuenta con 2 minutos para realizar esta acción. Digite el PIN de su tarjeta:");
			// initStyle and initModality must be called before the stage is first shown, otherwise
			// JavaFX throws IllegalStateException.
			stage.initStyle(StageStyle.UNDECORATED);
			stage.setAlwaysOnTop(true);
			stage.setResizable(false);
			
			// Ventana modal para toda la aplicación
			stage.initModality(Modality.APPLICATION_MODAL);
			
	        // Roles de accesibilidad
	        lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
	        elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);    		
	        lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD); 
	        lblDigiteElPin.setAccessibleRole(AccessibleRole.TEXT_FIELD);
	        passwordField.setAccessibleRole(AccessibleRole.TEXT_FIELD);
	        
	        lblDigiteElPin.setAccessibleText("Digite el PIN de su tarjeta:");
	        
	        stage.show();
	        
	        
	}
	
	@FXML
    public void initialize()
    {
        // fueExitoso chooses between the error-only form, with no PIN entry and a Cerrar button,
        // and the signing form with its countdown.
        if (!fueExitoso)
        {
        	AgregueElTextoDeError();
        	passwordField.setDisable(true);
        	// Cambia el contenido del botón para poder cerrar, sin opción a firmar
        	buttonRechazar.setText("Cerrar");
        }
        else
        {
        	// Controla que el PIN sea obligatorio.
    		validarElCampoPin();
        	
            elAyudanteDeFirma = new FirmaDeSolicitud(elHashAFirmar);
            
            hyperlink.setVisible(false);
            
            AgregueElTexto();
            
            TokenSetter elMapeador = new TokenSetter();
    		// The new token is stored as pending before the countdown starts. The signing path
    		// checks it again before sending the result.
    		elMapeador.setPendingTokenOnly(elNuevoToken);            
            
            // Controla el tiempo en el que debe digitarse el PIN.         
            AgregueElEventoAlTimeline();
            timeline.play();
        }         

        // Deshabilite el botón de firmar hasta que se digite el PIN
        buttonFirmar.setDisable(true);
    }

	private void AgregueElTexto()
	{
        String elTextoDeInformacion="<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;margin: 0px;text-align:center;\" contentEditable=\"false\"><b>"+ AppState.getInstance().holderName +"</b>, a continuación autorice el desbloqueo del PIN en el móvil:<br><br><p style=\"margin: 0px 0px 0px 110px;text-align:left;\">Marca: <b>"+losDatosDelDispositivoMovil.marca+".</b><br>Modelo: <b>"+losDatosDelDispositivoMovil.modelo+".</b><br>Nombre: <b>" +losDatosDelDispositivoMovil.nombre+".</b></p></body></html>";
        // The HTMLEditor serves as read-only rich text. Both toolbars are hidden and unmanaged so
        // they take no space, and disabling the editor blocks edits.
        mensaje.lookup(".top-toolbar").setManaged(false);
        mensaje.lookup(".top-toolbar").setVisible(false);

        mensaje.lookup(".bottom-toolbar").setManaged(false);	 
        mensaje.lookup(".bottom-toolbar").setVisible(false);
        mensaje.setDisable(true);
        mensaje.setPadding(new Insets(0, 0, 0, 0));
        mensaje.setHtmlText(elTextoDeInformacion);
        
        String elTextoDeInformacionAccesibilidad = AppState.getInstance().holderName+", a continuación autorice el desbloqueo del PIN en el móvil:" + "Marca: " + losDatosDelDispositivoMovil.marca + 
        		"Modelo: " +  losDatosDelDispositivoMovil.modelo+ "Nombre: "+losDatosDelDispositivoMovil.nombre;
        // The disabled editor is not read out, so the same information goes on lblMensajeHTML as
        // plain accessible text.
        lblMensajeHTML.setAccessibleText(elTextoDeInformacionAccesibilidad);
	}

	private void AgregueElTextoDeError()
	{

        // Runs later on the FX thread, after initialize() returns. Exceptions are only printed, so
        // a failed update leaves the previous text in place.
        Platform.runLater(new Runnable() 
        {   
            @Override        
            public void run() 
            {         
            	try
            	{
            		String elTextoDeError="<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;text-align:center;\" contentEditable=\"false\">No es posible desbloquear el PIN del dispositivo móvil, por favor intente de nuevo. "
                		+ "Si el problema persiste, contacte al Centro de Soporte de Firma Digital "
                		+ "al teléfono +506 5555 0100 o al siguiente enlace:</body></html>";
              
                mensaje.lookup(".top-toolbar").setManaged(false);
                mensaje.lookup(".top-toolbar").setVisible(false);

                mensaje.lookup(".bottom-toolbar").setManaged(false);	 
                mensaje.lookup(".bottom-toolbar").setVisible(false);
                mensaje.setDisable(true);
                mensaje.setPadding(new Insets(0, 0, 0, 0));
                mensaje.setHtmlText(elTextoDeError);
              
                hyperlink.setVisible(true);
                lblMensajeHTML.setAccessibleText("No es posible desbloquear el PIN del dispositivo móvil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 5555 0100 o al siguiente enlace: http://www.soporte.example/");
                lblMensajeHTML.requestFocus();
              
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
		  }		  
	 });	

	}

	/**
	 * Envía los datos y obtiene la respuesta con el código QRCode
	 */
	private QrCodeResponse ObtengaElCodigoQR(final ResultadoFirma losDatos) 
	{
		// Sends the result to the server. Apart from the signing path, callers ignore the response
		// and use it only to report an error code.
		SignatureService elCoordinador = new SignatureService();
		return elCoordinador.completeSignature(losDatos);
	}
	
	private void AgregueElEventoAlTimeline() 
	{
        // Ticks once per second indefinitely, so the first change to the displayed time comes one
        // second after play().
        timeline = new Timeline(new KeyFrame(				
									        		Duration.seconds(1.00),
		    				                        new EventHandler<ActionEvent>() 
			    				                        {
			    				                            // Actualiza cada segundo el tiempo restante
			    				                            @Override
			    				                            public void handle(ActionEvent event) 
			    				                            {
			    				                            	elTiempoRestante.setText(ControleElTiempo());
			    				                            	
			    				                            	// Si ha concluido el tiempo despliega el mensaje, y cambia al estado final
			    				                            	if (tiempoExpirado)
			    				                            	{
			    				                            		CambieAEstadoFinal();
			    											        lblMensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");
			    											        lblMensajeError.requestFocus();		    											        
			    											        
			    											        AuthResults elMapeador = new AuthResults();
			    											        ResultadoFirma losDatos;
			    											        
			    											        // Si ocurrió un error al firmar, se notifica ese error
			    											        if (ocurrioUnErrorAlFirmar)
			    											        {
			    											        	// Expiry and error reports send only an error code
			    											        	// and no signed hash.
			    											        	int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
			    											        	losDatos = elMapeador.authTokenError(elCodigoDeError);
			    											        }
			    											        // Sino, se notifica que el tiempo expiró
			    											        else
			    											        {
			    											        	int elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente.getValue();
			    						                            	losDatos = elMapeador.authTokenError(elCodigoDeError);
			    											        }   
			    											        
		    											            ObtengaElCodigoQR(losDatos);
			    				                            	}
			    				            		  	}		  
			    	    						}
											    		,
			    						        new KeyValue[] {}
			    						    ));
		timeline.setCycleCount(Animation.INDEFINITE);		
	}
    
    /**
     * Verifica cuando se digita el campo del PIN, habilite los botones
     */
    public void validarElCampoPin() 
    {
		passwordField.textProperty().addListener((observable, oldValue, newValue) -> 
		{
		    if (passwordField.getText().trim().isEmpty()) 
		    {
		        buttonFirmar.setDisable(true);
		    }
		    else
		    {
		       // Caps the PIN at 14 characters. Calling setText fires this listener again with the
		       // shortened text, which then falls through to the length check.
		       if (passwordField.getText().length() > 14)
		       {
		    	   String pinRecortado = passwordField.getText().substring(0, 14);
		           passwordField.setText(pinRecortado);
		       }

		       // Firmar is enabled only for 4 to 14 characters. Length counts any spaces, but a
		       // value made only of whitespace was already rejected above.
		       if (passwordField.getText().length() >= 4)
		       {
		    	   buttonFirmar.setDisable(false);	
		       }
		       else
		       {
			       buttonFirmar.setDisable(true);
		       }
		       // Any non-blank edit clears the previous error and takes it out of the tab order.
		       lblMensajeError.setText("");
		       lblMensajeError.setFocusTraversable(false);
		    }            
		});
    }
    
    /**
     * Identifica que se presiono un botón con el mouse o enter, para llevar a cabo la acción 
     * @param event Se presiono alguna opción activa
     */
    public void validarElEventoDelPin(EventObject event)
    {
    	ResultadoDeFirma elResultado = elAyudanteDeFirma.firmarYVerificar(passwordField.getText().toCharArray(), elCodigoDeVerificacion);
    	
        if (elAyudanteDeFirma.esSinErrores(elResultado))
        {
        	// Sección critica de código
            synchronized (laInstancia)
            {
            	// Es importante detener el timeline para evitar, que se continue con
            	// la decrementación del tiempo para firmar
            	timeline.stop();
            	
            	// Verifica que el token aún sea válido
            	
	            TokenValidator elValidadorDeToken = new TokenValidator();
	            boolean elTokenEstaActivo = elValidadorDeToken.isPendingTokenValid();
	            // If the pending token is no longer valid, the signed result is not sent. The
	            // loading form starts over to obtain a new token instead.
	            if (elTokenEstaActivo)
	            {
		            AuthResults elMapeador = new AuthResults();
		            ResultadoFirma losDatos = elMapeador.authTokenSuccess(elResultado.HashFirmadoDocumento);        
		            QrCodeResponse laRespuestaAlGenerarQR = ObtengaElCodigoQR(losDatos);
		            
		            // Only a successful response moves on to the registration form. A failure
		            // leaves this window open in its final, close-only state.
		            if (laRespuestaAlGenerarQR.success)
		            {
		            	((Node)(event.getSource())).getScene().getWindow().hide();
		                
		            	new FormularioDesbloqueoMovilRegistrarControlador(laRespuestaAlGenerarQR);
		
		            }
		            else
		            {	            	            	
		            	AgregueElTextoDeError();
		            	CambieAEstadoFinal();
		            }
	            }
	            else
	            {
	            	// En caso de qué el token esté inválido, cierre y vuelva a cargar
	            	// el asistente para formarse un nuevo token.
	            	((Node)(event.getSource())).getScene().getWindow().hide();
	            	new FormularioDesbloqueoMovilCargaDeAutenticacionControlador(true);
	            	
	
	            }
            }
        }
        else if (elAyudanteDeFirma.esPinIncorrecto(elResultado)) 
        {
        	// Solo consulta los intentos restantes si aún queda tiempo
        	if (QuedaTiempo())
	        {
        		int intentos = obtenerLosIntentosDePinRestantes();
	            // -1 means the remaining attempt count could not be obtained, so the message
	            // leaves the number out.
	            if (intentos!=-1) 
	            {
	                lblMensajeError.setText("PIN de tarjeta incorrecto. Número de intentos restantes: " + intentos + "." );
	            	lblMensajeError.setFocusTraversable(true);  
	                lblMensajeError.requestFocus();
	            }
	            else 
	            {
	                lblMensajeError.setText("PIN de tarjeta incorrecto." );
	            	lblMensajeError.setFocusTraversable(true);  
	            	lblMensajeError.requestFocus();
	            }
	        }
        	else
        	{
        		lblMensajeError.setText("PIN de tarjeta incorrecto." );
            	lblMensajeError.setFocusTraversable(true);  
            	lblMensajeError.requestFocus();
        	}
        } 
        else if (elAyudanteDeFirma.esPinBloqueado(elResultado)) 
        {
        	// Solo cambia al estado final si aún queda tiempo
        	if (QuedaTiempo())
        	{
	            CambieAEstadoFinal();
        	}
        	
            lblMensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
        	lblMensajeError.setFocusTraversable(true);  
        	lblMensajeError.requestFocus();
        	
            // The blocked-PIN code is reported to the server even when time has already run out.
            // Only the switch to the final state depends on remaining time.
            int elCodigoDeError = ClientErrorCode.PinBloqueadoEnElCliente.getValue();
            AuthResults elMapeador = new AuthResults();
			ResultadoFirma losDatos = elMapeador.authTokenError(elCodigoDeError);
            ObtengaElCodigoQR(losDatos);
        }
        else if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado))
        {
        	// Remembering the error makes a later reject or expiry report
        	// ProblemasAlFirmarEnElCliente instead of the plain reject or timeout code.
        	ocurrioUnErrorAlFirmar = true;
        	// Rehabilite el campo para volver a intentarlo en el tiempo restante
        	passwordField.setDisable(false);
            buttonFirmar.setDisable(false);
            
            // Sección critica de código
            synchronized (laInstancia)
            {
            	NotificadorDeFirma.getInstancia().mostrarErrorFirma();
            }
        	        	        	
        }
        else 
        {
            // En caso de error diferente se cambia al estado final.
            CambieAEstadoFinal();
            lblMensajeError.setText("Ocurrió un problema al firmar.");
            lblMensajeError.setFocusTraversable(true);  
            lblMensajeError.requestFocus();
            
            ObtengaElCodigoQR(new AuthResults().authTokenError(ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue()));
            
            // Sección critica de código
            synchronized (laInstancia)
            {
	            // notify() requires holding laInstancia's monitor, which the synchronized block
	            // provides. Calling it outside the block throws IllegalMonitorStateException.
	            laInstancia .notify();
	        	((Node)(event.getSource())).getScene().getWindow().hide();           	
	            NotificadorDeFirma.getInstancia().mostrarErrorFirma();
            }
            
        }
    
    }
    
    /**
     * Obtiene de la tarjeta la cantidad de intentos de PIN restantes
     */
    public int obtenerLosIntentosDePinRestantes()
    { 
        Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
        // The PKCS#11 slot number is read from AppState's readerSlotId field, narrowed to int.
        int slot = (int)AppState.getInstance().readerSlotId;
        intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);
        return intentosRestantes;
    }
    

	/**
	 * Called once per timeline tick. At 2:00 the first tick rolls over to 1:60 and then decrements
	 * to 1:59. At 0:01 a tick shows 0:00, and only the following tick finds no time left and ends
	 * the countdown.
	 */
	private String ControleElTiempo() 
	{
		// Está dentro del tiempo para firmar
        if (aunQuedaTiempo)
        {
			if (HayCambioDeMinuto())
			{
				losMinutosRestantes--;				
				losSegundosRestantes = 60;
			}
			
			// Se acabó el tiempo
			if (!QuedaTiempo())
			{
				// Sino se está firmando, entonces marque el tiempo como expirado
				if (!HayFirmaEnProceso)
					tiempoExpirado = true;
				
				// From here on every tick returns the same frozen display and never decrements
				// again.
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
        	// Se acabó el tiempo, no continue con la decrementación del tiempo para firmar.
    	    return MuestreElTiempoActual();
        }

	}

	private String MuestreElTiempoActual() 
	{
		String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
		String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);
		
		// Genera el texto compatible con las lectores de pantalla que avise el tiempo
		// actual
		GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);
		
		return losMinutosAMostrar + ":" + losSegundosAMostrar;
	}

	private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar, String losSegundosAMostrar) 
	{
		String elTextoDeAccesibilidad = "";
	    int losMinutosAMostrarNumerico = 0;
	    int losSegundosAMostrarNumerico = 0;
		
		// Convierta a numérico
		losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
		losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);


		// A minute count of one or more is read in minutes, "un minuto" for exactly one. Below one minute, the text
		// covers more than one second, exactly one second, or none.
		if (losMinutosAMostrarNumerico >= 1)
		{
			// Muestre los segundos siempre 
			elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y " + losSegundosAMostrar + " segundos";
		}
		else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico > 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: "+ losSegundosAMostrar +" segundos";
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
		
		// Pads to two digits, so 5 becomes "05" and 12 stays "12".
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
		
		// Se hace el cambio de minuto 
		if (losSegundosRestantes == 0 && losMinutosRestantes > 0)
			hayCambio = true;
		else
			hayCambio = false;
		
		return hayCambio;
	}

	private boolean QuedaTiempo() 
	{		
		boolean aunHayTiempo;
		// No time is left only when both minutes and seconds are zero or below.
		if (losMinutosRestantes <= 0 && losSegundosRestantes <=0)
		{
			aunHayTiempo = false;
		}
		else
		{
			aunHayTiempo = true;
		}
		
		return aunHayTiempo;
	}
	
	/**
	 * Safe to call from the tick handler or from button handlers, because the work is queued on
	 * the FX thread. Changing the label to Cerrar switches handleSubmitButtonRechazar to its
	 * close-only branch.
	 */
	private void CambieAEstadoFinal() 
	{


	    Platform.runLater(new Runnable() 
	    {  
	        @Override        
	        public void run() 
	        {         
	        	try
	        	{
	        		timeline.stop();
	        		passwordField.setDisable(true);
	        		buttonFirmar.setDisable(true);
	        		// Cambia el contenido del botón para poder cerrar, sin opción a firmar
	            	buttonRechazar.setText("Cerrar");
	        	}
	        	catch (Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	      }
	     }
	 );	
	}	
	
	/**
	 * Para habilitar la funcionalidad del hiperlink en FXML
	 */
	public void setHostServices(HostServices hostServices) 
	{
		this.hostServices = hostServices;  
	}
	
	@FXML 
	protected void handleSubmitButtonUrl(MouseEvent event) 
	{				
		
		try 
		{
			// ¿El sistema operativo es OSx?
			String sistemaOperativo = AppPaths.getOsName();
			// macOS opens the link through AWT Desktop. Other systems use the Application's
			// HostServices with the same address.
			if (sistemaOperativo.toLowerCase().contains("os x"))
			{		
				// Navegue al enlace con la aplicación por defecto del sistema operativo
				Desktop.getDesktop().browse(new URL("https://www.soporte.example/").toURI());  
			}
			else
			{
				// No es OS x., abra el enlace mediante los servicios del host
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.soporte.example/");
				setHostServices(this.getHostServices());
			    hostServices.showDocument(hyperlink.getText());						
			}
			
		}
		catch (MalformedURLException e1) 
		{
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		} catch (URISyntaxException e1) 
		{
			e1.printStackTrace();
		}	
	}
	
	@FXML 
    protected void handleReleasedPasswordFieldAction(KeyEvent event) 
    {
    	// Valida el PIN al soltar la tecla enter
    	if (event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisabled())
    	{
    		validarElEventoDelPin(event);
    	}
	}
    
    @FXML 
    protected void handleSubmitButtonFirmar(ActionEvent event) 
    {
    	try
    	{
    		validarElEventoDelPin(event);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
	@FXML 
    protected void handleSubmitButtonRechazar(ActionEvent event) 
    {

	    try 
	    {
	    	// Sección critica de código
	    	synchronized (laInstancia)
	    	{
		    	// Si el botón dice "Rechazar" se notifica el rechazo; sino solo se cierra la ventana.
		    	if (buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar"))
		    	{
			    	// Deshabilite el botón
			    	buttonRechazar.setDisable(true);    	
			    	// Detiene el decremento del tiempo, ya que el usuario canceló.
					timeline.stop();
					
		                	
		        	AuthResults elMapeador = new AuthResults();
		    		ResultadoFirma losDatos;
		        	
		            // Notifica el rechazo, o el error al firmar si ocurrió uno
					if (ocurrioUnErrorAlFirmar)
					{
						int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
						losDatos = elMapeador.authTokenError(elCodigoDeError);
					}
					else
					{
			        	// Sino es porque se seleccionó rechazar
			            int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
						losDatos = elMapeador.authTokenError(elCodigoDeError);
					}   
		        	
		        	ObtengaElCodigoQR(losDatos);
		
					// Called inside the synchronized block, because notify() needs the laInstancia
					// monitor.
					laInstancia .notify();
					((Node)(event.getSource())).getScene().getWindow().hide();
		    	}
		    	else
		    	{
		    		laInstancia .notify();
					// Cierra el formulario
					((Node)(event.getSource())).getScene().getWindow().hide();
		    	}
		
		        // Elimine las notificaciones que existan
		        NotificadorDeFirma.getInstancia().cerrarNotificaciones();
		        
				  
			    // Si el estado es conectado, habilite de nuevo la opción de desbloqueo móvil
				if (AppState.getInstance().state == ConnectionState2.Conectado)
				{
					ConsolaControlador.Instancia().HabiliteLaOpcionDesbloqueoMovil();
					
					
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
        // Inicializa el entorno de JavaFX
        new JFXPanel();
        
         Platform.runLater(new Runnable() 
         {
             @Override
             public void run() {
                 try
                 {  
                	 laInstancia.start(new Stage());
                 }
                 catch (Exception e)
                 {
                	 e.printStackTrace();    
                 }
             }
         });
	
    }  

    
}
