/*
 * Shows a modal, undecorated JavaFX window in which the certificate holder confirms they hold a
 * mobile device before its PIN is unlocked, then hands off to the next form. A caller passes a
 * device registration response to the one-argument constructor. That constructor stores the
 * response in a static field and has one shared instance start the JavaFX toolkit and build the
 * window on the FX thread. Loading the FXML with this object as controller runs initialize, which
 * fills the read-only text from that response or shows an error. The buttons then continue to
 * signing or authentication, open a support page, or close the window.
 */
package Tray.Opciones.DesbloqueoPinMovil;

import Contenedores.Respuestas.RegisterDeviceResponse;

import Tray.ConsolaControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeAutenticacionControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador;

import Estados.ConnectionState2;

import java.awt.Desktop;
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

import Mapeo.TokenSetter;

import Mapeo.TokenValidator;

import app.session.AppState;

import app.system.AppPaths;

import org.apache.log4j.Logger;

import Mapeo.Autenticacion.AuthResults;

import Contenedores.Autenticacion.Dispositivo;

public class FormularioDesbloqueoMovilAcuerdoControlador  extends Application implements Runnable{

    
    static final Logger logger = Logger.getLogger(FormularioDesbloqueoMovilAcuerdoControlador.class);
    /**
     * Shared instance that actually builds and shows the window; it is created once and reused by
     * every later call to the one-argument constructor.
     */
    private static FormularioDesbloqueoMovilAcuerdoControlador laInstancia;

    @FXML private FlowPane flowPane;
    @FXML private ImageView boximageFooter;
    @FXML private HTMLEditor mensaje;
    @FXML private TextField txtMensajeHTML;
    @FXML private Hyperlink hyperlink;
    private HostServices hostServices;
    @FXML private Button buttonFirmar;
    @FXML private Button btnCerrar;
    /**
     * Static so the response stored by the constructing call is visible to the shared instance,
     * whose initialize and button handlers read it; each new call overwrites it.
     */
    private static RegisterDeviceResponse losDatosParaMostrar;
    private Stage stage;
    /**
     * Mouse position inside the scene when the window was grabbed, kept between the press and drag
     * handlers.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    public FormularioDesbloqueoMovilAcuerdoControlador()
    {

        // Keeps the JavaFX runtime alive after this window is hidden, so later forms opened from
        // the same process can still create stages.
        Platform.setImplicitExit(false);
    
    }
    /**
     * The object built by this call is not the one displayed; it only refreshes the static data
     * and asks the shared instance to open a new window.
     */
    public FormularioDesbloqueoMovilAcuerdoControlador(RegisterDeviceResponse losDatosParaMostrar) {
    
        if (laInstancia == null) {
            laInstancia = new FormularioDesbloqueoMovilAcuerdoControlador();
        }
        FormularioDesbloqueoMovilAcuerdoControlador.losDatosParaMostrar = losDatosParaMostrar;
        laInstancia.run();

    }

    /**
     * The stage passed in is not used; a new undecorated stage is created below and kept in the
     * field the drag handlers move.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true); 
        Scene scene = new Scene(root, 752, 602, Color.WHITE);
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDesbloqueoMovilAcuerdoFx.fxml"));
        // FXMLLoader injects the @FXML fields and then calls initialize on this controller during
        // load, so the message and button state are set before the stylesheet and logo are added.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Desbloqueo de PIN móvil");

        URL hojaDeEstilo= getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        
        root.getChildren().add(flowPane);
        Image imageFooter;
        try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        // The logo view is built in code and placed absolutely in the root group, at x 687 and y
        // 20, over the top-right of the loaded layout.
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0);
        boximageFooter.setFitHeight(33.0);
        boximageFooter.setLayoutX(687);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador =new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(690);
        elSeparador.setMaxWidth(690);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);

        stage = new Stage();
        // Permite arrastrar la ventana sin decoración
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
                // Subtracting the grab offset keeps the pointer at the same spot in the window:
                // grabbed at scene x 100 and dragged to screen x 500, the window's left edge moves
                // to 400.
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });
        
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Desbloqueo de PIN móvil");
        stage.titleProperty().set("Agente MIBEDEX Desbloqueo de PIN móvil");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);


        // Application-modal, so other windows of this application take no input while the
        // agreement is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        
        // The accessible text for screen readers is carried by this field rather than by the HTML
        // editor, which is disabled.
        txtMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD );

        stage.show();

    }

    /**
     * On success the pending token from the response is stored for the sign button to check later;
     * on failure the sign button is disabled, so only the support link and close remain.
     */
    public void initialize() {
	if(losDatosParaMostrar.success)
	{
        hyperlink.setVisible(false);
        AgregueElTexto();
	   
       
        TokenSetter elMapeadorToken = new TokenSetter();
        elMapeadorToken.setPendingTokenOnly(losDatosParaMostrar.newToken);
	}
	else
	{

        AgregueElTextoDeError();
        buttonFirmar.setDisable(true);
        
	}
    }
    
    private void AgregueElTexto() {

        // The HTML merges the holder's name and identification from the session state with the
        // brand, model and name of the device from the response.
        String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">Este trámite permite desbloquear el PIN en un dispositivo móvil, <b>es un proceso estrictamente personal.</b><br><br>Antes de iniciar este proceso de desbloqueo de PIN en su dispositivo móvil, es necesario que confirme:<br><br><ol style=\"margin:0px;\"><li>Yo, <b>"+AppState.getInstance().holderName+"</b> con número de identificación <b>"+AppState.getInstance().holderId+"</b>, declaro que tengo en mis manos en este momento el dispositivo.<br><br><ul><li>Marca <b>"+losDatosParaMostrar.brand+"</b>, Modelo <b>"+losDatosParaMostrar.model+"</b>, Nombre <b>"+losDatosParaMostrar.name+".</b></li></ul></li><br><li>El dispositivo anteriormente descrito se encuentra bajo mi posesión, control total y uso exclusivo.</li><br><li>Entiendo que con este trámite tendré la posibilidad de desbloquear mi PIN y posteriormente asignar uno nuevo en mi dispositivo móvil.</li></ol></body></html>";
		// Hiding the editor's toolbars with managed set to false also frees their layout space,
		// and disabling the editor makes the text read-only.
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0, 0 , 0 , 0));
		mensaje.setHtmlText(elTextoDeInformacion);


        // Plain-text copy of the same declaration, without markup, exposed as accessible text.
        String elTextoDeInformacionAccesibilidad = "Este trámite permite desbloquear el PIN en un dispositivo móvil, es un proceso estrictamente personal."+
        "Antes de iniciar este proceso de desbloqueo de PIN en su dispositivo móvil, es necesario que confirme:"+" Yo, "+AppState.getInstance().holderName+
        " con número de identificación "+AppState.getInstance().holderId+", declaro que tengo en mis manos en este "+
        "momento el dispositivo.Marca "+losDatosParaMostrar.brand+", Modelo "+losDatosParaMostrar.model+", Nombre "+
        losDatosParaMostrar.name+" El dispositivo anteriormente descrito se encuentra bajo mi posesión, control total y uso exclusivo."+
        " Entiendo que con este trámite tendré la posibilidad de desbloquear mi PIN y posteriormente asignar uno nuevo en mi dispositivo móvil.";
        
        txtMensajeHTML.setAccessibleText(elTextoDeInformacionAccesibilidad);
        
    }

    private void AgregueElTextoDeError() {

        // Deferred with runLater, so it runs after initialize and the FXML load return; any
        // exception is only printed and the window stays as it is.
        Platform.runLater(new Runnable() {
        @Override public void run() {
            try {
        String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;\" contentEditable=\"false\">No es posible mostrar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 2000 0000 o al siguiente enlace:</body></html>";
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0, 0 , 0 , 0));
        mensaje.setHtmlText(elTextoDeError);

        // Shows the support hyperlink and moves focus to the accessible field so the error is
        // announced.
        hyperlink.setVisible(true);
        txtMensajeHTML.setAccessibleText("No es posible mostrar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 2000 0000 o al siguiente enlace: http://www.soporte-firma.example/");
        txtMensajeHTML.requestFocus();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }});
    }

    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }

    @FXML protected void handleSubmitButtonUrl(MouseEvent event) {
        
        try {
            // On an OS name containing "os x", in any letter case, the page opens through the AWT
            // desktop browser; on any other system it opens through the application's host
            // services.
            String sistemaOperativo = AppPaths.getOsName();
            if(sistemaOperativo.toLowerCase().contains("os x"))
            {
            Desktop.getDesktop().browse(new URL("https://www.soporte-firma.example/").toURI());
            }
            else
            {

                hyperlink = new Hyperlink();
                
                hyperlink.setText("https://www.soporte-firma.example/");
                setHostServices(this.getHostServices());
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
     * With a pending token that is still valid, the response is mapped to a device and the
     * signing-request form opens; otherwise the authentication form opens with true.
     */
    @FXML protected void handleSubmitButtonFirmar(ActionEvent event) {

        try {
            TokenValidator elValidadorDeToken = new TokenValidator();
            boolean elTokenEstaActivo = elValidadorDeToken.isPendingTokenValid();
            if(elTokenEstaActivo)
            {
                AuthResults elMapeador = new AuthResults();
                Dispositivo losDatos = elMapeador.toResponse(losDatosParaMostrar);
                new FormularioDesbloqueoMovilCargaDeSolicitudFirmaControlador(losDatos);
            }
            else
            {
                new FormularioDesbloqueoMovilCargaDeAutenticacionControlador(true);
            }

            Node  source = (Node)  event.getSource(); 
            // Hides only the window of the clicked button; an exception thrown earlier skips this
            // step, is printed, and leaves the window open.
            source.getScene().getWindow().hide();
            
        } catch (Exception e) {

            e.printStackTrace();
        }
       
    }

    @FXML protected void handleSubmitButtonCerrar(ActionEvent event) {

        try {
            
            // The console's mobile unlock option is enabled again only while the session state is
            // Conectado; in either case the window is then hidden.
            if(AppState.getInstance().state == ConnectionState2.Conectado)
            {
                ConsolaControlador.Instancia().HabiliteLaOpcionDesbloqueoMovil();
            }

            Node  source = (Node)  event.getSource(); 
            source.getScene().getWindow().hide();
            
        } catch (Exception e) {

            e.printStackTrace();
        }
       
    }

    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit when it is not yet running, which
        // Platform.runLater needs before it can accept work.
        new JFXPanel();
        Platform.runLater(new Runnable() {
          @Override
          public void run() { 
              try {
                  // Runs on the FX thread, as stage creation requires; an exception while building
                  // the window is printed and no window is shown.
                  laInstancia.start(new Stage());
            
                } catch (Exception e) {
                    
                    e.printStackTrace();
                }
          }
      });   
      

      }

}
