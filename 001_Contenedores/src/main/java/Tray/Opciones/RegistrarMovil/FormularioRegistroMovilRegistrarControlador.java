/*
 * Shows a modal, undecorated JavaFX window with a mobile-registration QR code and renews that code
 * whenever a countdown runs out. The QR constructor stores the response in static fields and calls
 * run() on one shared instance. run() starts the FX toolkit and calls start(), whose FXML load
 * injects the fields and calls initialize(), which starts a one-second Timeline. When the count
 * reaches zero, a valid sign token leads to a SwingWorker that asks SigningFacade.renewQrCode()
 * for a new code, and MuestreElResultadoObtenido then closes the window, shows the new QR or shows
 * an error. An invalid token hides the window and opens the authentication load form instead.
 */
package Tray.Opciones.RegistrarMovil;

import Contenedores.Firma.QrCodeResponse;
import Contenedores.Firma.QrValidationResponse;

import Tray.ConsolaControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeAutenticacionControlador;

import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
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

import Coordinacion2.SigningFacade;

import Mapeo.TokenValidator;

import app.session.AppState;

import app.system.AppPaths;

import org.apache.log4j.Logger;

/**
 * Application supplies start(Stage) and getHostServices(); the window is opened by run(), which
 * calls start() itself on the FX thread.
 */
public class FormularioRegistroMovilRegistrarControlador extends Application implements Runnable{
	
	final static Logger logger = Logger.getLogger(FormularioRegistroMovilRegistrarControlador.class);  	
	
	/**
	 * Created once by the QR constructor; every later construction reuses this object, so its
	 * stage, timeline and injected controls are replaced each time start() runs again.
	 */
	private static FormularioRegistroMovilRegistrarControlador laInstancia;
	@FXML private FlowPane flowPane;
	@FXML private ImageView boximageFooter;
    @FXML private HTMLEditor mensaje;
    @FXML private Hyperlink hyperlink;
    private HostServices hostServices;
    @FXML private TextField txtMensajeHTML;
    @FXML private ImageView boximageQR;
    
    @FXML private Button btnCerrar;
      
    /**
     * Static, so the latest constructor call overwrites the response; both the first QR image and
     * every restarted countdown read refreshSeconds from it.
     */
    private static QrCodeResponse laRespuesta;   
    /**
     * Decremented once per timeline tick until it reaches zero.
     */
    private static int losSegundosRestantes;        
    /**
     * Set true by the tick that finds no seconds left, and reset to false when a renewed QR
     * restarts the countdown.
     */
    private static boolean tiempoExpiradoParaConsultar;
        
    private Stage stage; //Usado para mover el formulario
    private SwingWorker elProceso;
    
    /**
     * Created in AgregueElEventoAlTimelineParaConsultar during initialize(), so it is null until
     * the FXML has loaded.
     */
    Timeline timelineParaConsultar;
    
    // Variables para cuando mantienen presionado el form y lo mueven.
    private double xOffset = 0;
	private double yOffset = 0;       
	
	public FormularioRegistroMovilRegistrarControlador()
    {        
		// With implicit exit off, the FX runtime keeps running after this window is hidden, so it
		// can be opened again later.
		Platform.setImplicitExit(false);
    }
	
	/**
	 * elQR must be non-null, with a base64 qrCode and refreshSeconds; this new object only
	 * triggers the work, and all UI state lives in laInstancia.
	 */
	public FormularioRegistroMovilRegistrarControlador(QrCodeResponse elQR) {

		if(laInstancia == null)
        {
			laInstancia = new FormularioRegistroMovilRegistrarControlador();
        }
		laRespuesta = elQR;
    	losSegundosRestantes = laRespuesta.refreshSeconds;
    	tiempoExpiradoParaConsultar =  false; 
    	laInstancia.run();
    }
	
	/**
	 * The stage argument is not used; a new Stage is built and shown instead.
	 */
	@Override
    public void start(Stage primaryStage) throws Exception
    {		
         Group root = new Group();
         root.setFocusTraversable(true);
         Scene scene = new Scene(root, 752,522, Color.WHITE);
         
         FXMLLoader loader = new FXMLLoader();
         loader.setController(this);
         loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioRegistroMovilRegistrarFx.fxml"));
         // Loading with this object as controller injects the @FXML fields and calls initialize(),
         // so the countdown is already running before the stage is shown.
         flowPane = (FlowPane)loader.load();         
         flowPane.setStyle("-fx-border-color: #334261;");    
         flowPane.setAccessibleText("Agente MIBEDEX Registro de dispositivo móvil");
         
         // Se agrega la hoja de estilo multiplataforma
         URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");                 
         // getResource returns null if the stylesheet is missing, which makes this line throw;
         // run() then prints the exception and no window appears.
         scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
          
         root.getChildren().add(flowPane); // Se agrega el FlowPane (CONTENEDOR PRINCIPAL) en el ROOT.          
         
         InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
         Image imageFooter = new Image(imagenUrlFooter);
         // Image(InputStream) reads the stream during construction, so closing it here does not
         // affect the loaded logo.
         imagenUrlFooter.close();
         boximageFooter = new ImageView();
         boximageFooter.setImage(imageFooter);
         boximageFooter.setFitWidth(33.0);
         boximageFooter.setFitHeight(33.0);
         boximageFooter.setLayoutX(687.0);
         boximageFooter.setLayoutY(20.0);
         root.getChildren().addAll( boximageFooter ); 
         
         Separator elSeparador = new Separator(Orientation.HORIZONTAL);    	
     	 elSeparador.setMinWidth(690);
     	 elSeparador.setMaxWidth(690);
     	 elSeparador.setLayoutX(30);
     	 elSeparador.setLayoutY(65);    	 
     	 root.getChildren().add(elSeparador);  
     	 
     	// An invalid base64 string makes decode throw IllegalArgumentException, which aborts
     	// start() before the stage is shown.
     	byte[] elCodigoQREnByte = Base64.getDecoder().decode(laRespuesta.qrCode);
		InputStream streamQR = new ByteArrayInputStream(elCodigoQREnByte);
		Image imageQR = new Image(streamQR);
		boximageQR = new ImageView();
		boximageQR.setImage(imageQR);
		boximageQR.setFitWidth(200);
		boximageQR.setFitHeight(200);
		boximageQR.setLayoutX(275);
		boximageQR.setLayoutY(290);
		root.getChildren().add( boximageQR );
     	 
         stage = new Stage();
         
         // Evento para cuando la persona mueve (click y arrastar) el formulario.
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
         stage.setTitle("Agente MIBEDEX Registro de dispositivo móvil");
         stage.titleProperty().set("Agente MIBEDEX Registro de dispositivo móvil");
         // initStyle and initModality have to be called before the stage is first shown, or JavaFX
         // throws IllegalStateException.
         stage.initStyle(StageStyle.UNDECORATED);
         stage.setAlwaysOnTop(true);
         stage.setResizable(false);
         stage.initModality(Modality.APPLICATION_MODAL);
         
         // Se agregua esto para que el lector de pantalla escuche
         txtMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
         
         stage.show();
     }
	
	/**
	 * Runs during the FXML load, after injection; the timeline must be built before play() is
	 * called.
	 */
	public void initialize()
	{	  
	  hyperlink.setVisible(false);
	  AgregueElTexto();      
	  AgregueElEventoAlTimelineParaConsultar();
	  timelineParaConsultar.play();
	}
	
	/**
	 * Called from done() on the Swing thread, so the image change is posted to the FX thread; a
	 * decode failure is printed and the previous image stays visible.
	 */
	private void ActualiceElCodigoQR(String elCodigoQR) {
		
		Platform.runLater(new Runnable() {
		    @Override
		    public void run() {
		    	try
		    	{		    	
		    		byte[] elCodigoQREnByte = Base64.getDecoder().decode(elCodigoQR);
		    		InputStream streamQR = new ByteArrayInputStream(elCodigoQREnByte);
		    		Image imageQR = new Image(streamQR);
		    		boximageQR.setImage(imageQR);
		    		boximageQR.setFitWidth(200);
		    		boximageQR.setFitHeight(200);
		    		boximageQR.setLayoutX(275);
		    		boximageQR.setLayoutY(290);
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    }
	   });
	}
	
	private void AgregueElTexto() {
		
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;" +
				"border-color: transparent;color: #274063;\" contentEditable=\"false\">" +
				"<b style=\"color: #ED1C24;\">ATENCIÓN:</b><br><br>" + 
				"<b>Por favor nunca comparta este código con otra persona.</b><br><br>" +
				"<b>Si alguien le solicita este código podría estar siendo víctima de una estafa.</b><br><br>" +
				"Desde MIBEDEX Móvil, presione el bóton Escanear código QR.</body></html>";
		
		//Se quitan los botones para que no se muestre las opciones de formato.
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);				
		mensaje.lookup(".bottom-toolbar").setVisible(false);				
		// Disabling the editor keeps the notice read-only; the toolbars above are hidden and
		// unmanaged so they take no space.
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0, 0, 0, 0));
		mensaje.setHtmlText(elTextoDeInformacion);
		txtMensajeHTML.setAccessibleText("ATENCIÓN: Por favor nunca comparta este código con otra persona. " +
				"Si alguien le solicita este código podría estar siendo víctima de una estafa. " +
				"Desde MIBEDEX Móvil, presione el bóton Escanear código QR.");
	}
	
	/**
	 * Also called from done() on the Swing thread; it reveals the hyperlink and moves focus to the
	 * text field so a screen reader reads the error.
	 */
	private void AgregueElTextoDeError() {
		Platform.runLater(new Runnable() {
		    @Override
		    public void run() {
		    	try
		    	{		    		
		    		String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;" + 
		    				"border-color: transparent;color: #ED1C24;\" contentEditable=\"false\">" + 
		    				"No es posible registrar el dispositivo móvil, por favor intente de nuevo. Si el " + 
		    				"problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente " + 
		    				"enlace:</body></html>";
		    		
		    		//Se quitan los botones para que no se muestre las opciones de formato.
		    		mensaje.lookup(".top-toolbar").setManaged(false);
		    		mensaje.lookup(".top-toolbar").setVisible(false);
		    		mensaje.lookup(".bottom-toolbar").setManaged(false);				
		    		mensaje.lookup(".bottom-toolbar").setVisible(false);				
		    		mensaje.setDisable(true);
		    		mensaje.setPadding(new Insets(0, 0, 0, 0));
		    		mensaje.setHtmlText(elTextoDeError);
		    		hyperlink.setVisible(true);
		    		txtMensajeHTML.setAccessibleText("No es posible registrar el dispositivo móvil, por favor intente de nuevo. Si el " + 
		    				"problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente " + 
		    				"enlace: http://www.ayuda.example/");
		    		
		    		//Solicito que el foco se gire al TextField.
		    		txtMensajeHTML.requestFocus();		    		
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    }
	   });			
	}
	
	/**
	 * Runs on the SwingWorker background thread and builds a new facade for each renewal.
	 */
	private QrValidationResponse ObtengaElNuevoQr(){
		SigningFacade elCoordinador = new SigningFacade();
		return elCoordinador.renewQrCode();				
	}
	
	private void AgregueElEventoAlTimelineParaConsultar(){
		
		//Lanzamos un evento cada 1 segundo
		timelineParaConsultar = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {
		   @Override
		   public void handle(ActionEvent t) {
		      //Como se ejecuta con cada tick, controlo cuando se acaba el tiempo para consultar acá
			  ControleElTiempoParaConsultarFirma();

		      if(tiempoExpiradoParaConsultar)
		      {		    	    	  
		    	  // Stopped first so no further ticks fire while the renewal or the
		    	  // re-authentication is in progress.
		    	  timelineParaConsultar.stop();		
		    	  
		    	  TokenValidator elValidadorDeToken = new TokenValidator();
		    	  boolean elTokenEstaActivo = elValidadorDeToken.isSignTokenValid();
		    	  
		    	  if( elTokenEstaActivo )
		    	  {
		    		  // A fresh worker is needed each time because a SwingWorker runs
		    		  // doInBackground at most once.
		    		  AgregueLaImplementacionAlProceso(); // Se vuelven a solicitar estos datos
			          elProceso.execute();
		    	  }
		    	  else
		    	  {
		    		  Platform.runLater(new Runnable() {
		  			    @Override
		  			    public void run() {
		  			    	try
		  			    	{
		  			    		stage.hide();
		  			    	}
		  			    	catch(Exception e)
		  			    	{
		  			    		e.printStackTrace();
		  			    	}		  			    	
		  			    }
		  			   });
		  			
		    		// Without a valid token the QR is not renewed; the window is hidden and the
		    		// authentication load form is created instead.
		    		new FormularioRegistroMovilCargaDeAutenticacionControlador(true);
		    	  }
		      }
		   }
		}));
		// Repeats until stop() is called on expiry or when the user closes the window.
		timelineParaConsultar.setCycleCount(Animation.INDEFINITE);
	}
	
	/**
	 * Each tick either decrements or sets the expiry flag, never both, so the flag is set one tick
	 * after the count reaches zero.
	 */
	private void ControleElTiempoParaConsultarFirma()
	{
		if(!QuedaTiempoParaConsultarFirma())
		{
			tiempoExpiradoParaConsultar = true;
		}else
		{
			losSegundosRestantes--;
		}      
	}	
	
	/**
	 * Using <= 0 makes a refreshSeconds of zero or less expire on the first tick.
	 */
	private boolean QuedaTiempoParaConsultarFirma(){
		boolean aunHayTiempo;
		if(losSegundosRestantes <= 0){
			aunHayTiempo = false;
		}else{
			aunHayTiempo = true;
		}		
		return aunHayTiempo;
	}
	
	private void AgregueLaImplementacionAlProceso()
	{
		 // doInBackground runs off the Swing event thread; done() runs on the Swing event thread
		 // after it finishes.
		 elProceso = new SwingWorker(){        
	         
	        protected QrValidationResponse requestNewQr(){            	
	        	QrValidationResponse laRespuesta = ObtengaElNuevoQr();
	            return laRespuesta;
	        }

	        @Override
	        protected void done(){
	        	
	        	// If get() throws, this fallback built with false is the response passed on for
	        	// display.
	        	QrValidationResponse laRespuesta = new QrValidationResponse(false);
	        	
	        	try {
					laRespuesta = (QrValidationResponse) get();
				} catch (InterruptedException e)
	        	{
					e.printStackTrace();
				} catch (ExecutionException e) 
	        	{
					e.printStackTrace();
				}
	            MuestreElResultadoObtenido(laRespuesta);            	
	        }
	        
	        @Override
	        protected Object doInBackground() throws Exception {
	            return requestNewQr();
	        }
	    };
	}
	
	/**
	 * One of three outcomes: already validated, a new QR to show, or failure.
	 */
	private void MuestreElResultadoObtenido(QrValidationResponse laRespuestaAlRenovar){
		if(laRespuestaAlRenovar.successful)
		{                	
        	
			// The device was registered, so the console option is re-enabled and the window is
			// hidden on the FX thread.
			if(laRespuestaAlRenovar.alreadyValidated)
        	{
        		Platform.runLater(new Runnable() {
    			    @Override
    			    public void run() {
    			    	try
    			    	{
    			    	    ConsolaControlador.Instancia().HabiliteLaOpcionRegistroMovil();
    			    		stage.hide();
    			    	}
    			    	catch(Exception e)
    			    	{
    			    		e.printStackTrace();
    			    	}
    			    }
    			   });
        		
        		if(ConsolaControlador.Instancia() != null)
        		{
        			// This call runs immediately on the Swing thread, so it can happen before the
        			// queued hide.
        			ConsolaControlador.Instancia().run();
        		}
        	}
        	else
        	{
        		//Volvemos a mostrar el QR
            	ActualiceElCodigoQR(laRespuestaAlRenovar.qrCode);
            	// The countdown restarts from refreshSeconds of the response given to the
            	// constructor, not from the renewal response. The timeline is driven on the FX thread.
            	Platform.runLater(() -> {
            		losSegundosRestantes = laRespuesta.refreshSeconds;        
            		tiempoExpiradoParaConsultar =  false; 
            				
        			// playFromStart restarts the key frame, so the first new tick comes a full
        			// second after the restart.
        			timelineParaConsultar.playFromStart();
            	});
        	}            	            	
        }
		else
		{
			// The timeline stays stopped on failure, so the window waits for the user to close it.
			AgregueElTextoDeError();                	
			
			//Ocultamos la imagen del QR
			Platform.runLater(new Runnable() {
			    @Override
			    public void run() {
			    	boximageQR.setVisible(false);
			    }
			   });
		}
	}
	
	// Se usa para abrir el enlace en el navegador.
	public void setHostServices(HostServices hostServices) {
		this.hostServices = hostServices;
	}
	
	/**
	 * Opens the help page when the link is clicked: AWT Desktop.browse on macOS and
	 * HostServices.showDocument elsewhere.
	 */
	@FXML protected void handleSubmitButtonUrl(MouseEvent event) {
		
        try
        {
    		String sistemaOperativo =  AppPaths.getOsName();
    		// The lower-cased OS name is checked for "os x", which matches names such as "Mac OS
    		// X".
    		if(sistemaOperativo.toLowerCase().contains("os x"))
            {
            	Desktop.getDesktop().browse(new URL("https://www.ayuda.example/").toURI());
            }
            else
            {	
				// The URL text is carried by a new Hyperlink object; the link shown on screen is
				// not changed.
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.ayuda.example/");
				
				setHostServices(this.getHostServices());
				hostServices.showDocument(hyperlink.getText());
            }
        }
        catch(MalformedURLException e1){
        	e1.printStackTrace();
        }
        catch(IOException e1){
        	e1.printStackTrace();
        }
        catch(URISyntaxException e1){
        	e1.printStackTrace();
        }
	}	
	
	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event){
		try
		{
			// Stopped before closing so no expiry tick starts a renewal after the window is gone;
			// any exception is printed and the window stays open.
			timelineParaConsultar.stop();
			//Si el estado es Conectado, se habilita la opción de registro móvil.
			if(AppState.getInstance().state == ConnectionState2.Conectado){
			    ConsolaControlador.Instancia().HabiliteLaOpcionRegistroMovil();
			}
			
		 ((Node)event.getSource()).getScene().getWindow().hide();
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
    
    @Override
    public void run() {
    	// Creating a JFXPanel starts the JavaFX toolkit if needed, so Platform.runLater works when
    	// run() is called from outside the FX thread.
    	new JFXPanel();
    	Platform.runLater(new Runnable() {
		    @Override
		    public void run() {
		    	try
		    	{
		    		// start() runs on the FX thread; any exception it throws is printed and no
		    		// window is shown.
		    		laInstancia.start(new Stage());
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    }
	   });
    }
}
