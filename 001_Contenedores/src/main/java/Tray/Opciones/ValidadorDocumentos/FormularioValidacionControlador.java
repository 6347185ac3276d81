/*
 * Shows a fixed-size modal JavaFX window, always on top and without decorations, where the user
 * picks or drops a document, checks its extension and size, and then hands it on for validation.
 * Either parameterised constructor writes its arguments into static fields, reuses one static
 * instance and calls run. run starts the toolkit and calls start on the FX thread. start loads the
 * FXML with this object as controller, which triggers initialize and the text setup before the
 * extra nodes are added. The static fields are the shared state: the drop and chooser handlers
 * update the path and name, and the validate button passes them to the next form.
 */
package Tray.Opciones.ValidadorDocumentos;

import Tray.ConsolaControlador;
import Tray.Opciones.Autenticacion.FormularioDeIngresoOpcionesControlador;
import Tray.Opciones.ValidadorDocumentos.FormularioDeCarga.FormularioCargaDeValidacionControlador;

import Codigos.ErrorCategory;
import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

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
import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import Mapeo.FileFormatter;

import Mapeo.TokenValidator;

import app.system.AppPaths;

import app.session.AppState;

import org.apache.log4j.Logger;

/**
 * Extends Application to get start and getHostServices. run drives it by calling start with a new
 * Stage, and Runnable is implemented only for that entry point.
 */
public class FormularioValidacionControlador extends Application implements Runnable {
	
	static final Logger logger = Logger.getLogger(FormularioValidacionControlador.class);
	/**
	 * Created on the first call to either parameterised constructor and reused afterwards, so
	 * every window is shown by this same object. The object built by the caller's new expression
	 * only sets the statics and triggers run.
	 */
	private static FormularioValidacionControlador laInstancia;
    @FXML private FlowPane flowPane;
    @FXML private ImageView boximageFooter;
    
    @FXML private Button btnSeleccionar;
    @FXML private TextField txtRutaDelDocumento;   
    
    @FXML private TextField lblError;
    @FXML private TextField lblInformacionHTML;
    @FXML private TextField lblConfidencialidadHTML;
    @FXML private TextField txtDocumentoAValidar;
    
    @FXML private HTMLEditor informacion;
    @FXML private Hyperlink hyperlink;
    
    private HostServices hostServices;
    
    
    @FXML private HTMLEditor confidencialidad;
    
    @FXML private Button btnValidacion;
    @FXML private Button btnCerrar;
    
    /**
     * Static so that values written by a constructor reach laInstancia, which is a different
     * object from the one being constructed.
     */
    private static boolean errorAlValidar;
    private static String mensajeDeErrorAlValidar;

	private static String laRutaDelArchivo;
	private static String elNombreDelDocumento;
	/**
	 * Compared against the megabyte value of the Base64 length. Zero is treated as a failure state
	 * that disables file selection.
	 */
	private static int elTamanoMaximo;
	
	/**
	 * Scene coordinates of the last mouse press, used to keep the grabbed point under the cursor
	 * while the window is dragged.
	 */
	private double xOffset = 0.0;
	private double yOffset = 0.0;
	
	public FormularioValidacionControlador() {
		// Keeps the JavaFX runtime alive after this window closes, so later calls to run can open
		// the form again.
		Platform.setImplicitExit(false);
	}
	
  	public FormularioValidacionControlador(int elTamanoMaximo) {
		if(laInstancia == null)
		{
			laInstancia = new FormularioValidacionControlador();
		}
         // Clears any error state left by an earlier five-argument call, so a fresh form shows the
         // normal information text. The document name is left as it was.
         errorAlValidar = false;
         mensajeDeErrorAlValidar = "";
         FormularioValidacionControlador.elTamanoMaximo = elTamanoMaximo;
         laRutaDelArchivo = "";
		 laInstancia.run();
	}
  	
  	/**
  	 * Reopens the form in a given state. For example, errorAlValidar true shows the support
  	 * message and brings back the validate button for the stored path.
  	 */
  	public FormularioValidacionControlador(boolean errorAlValidar, String mensajeDeErrorAlValidar, String laRutaDelArchivo, String elNombreDelDocumento, int elTamanoMaximo) {
		if (laInstancia == null) {
			laInstancia = new FormularioValidacionControlador();
		}
		FormularioValidacionControlador.errorAlValidar = errorAlValidar;
		FormularioValidacionControlador.mensajeDeErrorAlValidar = mensajeDeErrorAlValidar;
		FormularioValidacionControlador.laRutaDelArchivo = laRutaDelArchivo;
		FormularioValidacionControlador.elNombreDelDocumento = elNombreDelDocumento;
		FormularioValidacionControlador.elTamanoMaximo = elTamanoMaximo;
		laInstancia.run();
	}
	
  	@Override
	public void start(final Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);		
		Scene scene = new Scene(
				root, 587, 542, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();
		loader.setController(this); 		
		// load injects the @FXML fields and then calls initialize on this controller, so
		// AgregueElTexto has already run when load returns.
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/FormularioValidacionFx.fxml"));
		flowPane = (FlowPane) loader.load();

		flowPane.setStyle("-fx-border-color: #334261;");
		
		flowPane.setAccessibleText("Agente MIBEDEX Validador de documentos");
    	
    	URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
    	scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
    	
		root.getChildren().add(flowPane);
		
		Image imageFooter;
		// The Image constructor reads the stream while it is built, so the stream can be closed
		// when the block ends.
		try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
			imageFooter = new Image(imagenUrlFooter);
		}
		
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(522);
		boximageFooter.setLayoutY(20);           
            
       
        // Children added after flowPane are drawn above it, so the logo, separator and drop area
        // overlay the loaded layout.
        root.getChildren().addAll(boximageFooter);
       
        /*
        * Agregue un separador horizontal
        * */       
        final Separator elSeparador = new Separator(Orientation.HORIZONTAL);	
        elSeparador.setMinWidth(525);
        elSeparador.setMaxWidth(525);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        
        root.getChildren().add(elSeparador);
       
        // Permite arrastrar la ventana sin decoraciones con el mouse
        root.setOnMousePressed(new EventHandler<MouseEvent>() {

	    	  public void pressed(MouseEvent event) {
	            xOffset = event.getSceneX();
	            yOffset = event.getSceneY();
	        }

			@Override
			public void handle(MouseEvent arg0) {
				pressed(arg0);
			}
	    });
        
    	root.setOnMouseDragged(new EventHandler<MouseEvent>() {

	    	  public void dragged(MouseEvent event) {
	            // Example: a press at scene point (100, 20) followed by the cursor at screen (600,
	            // 400) moves the stage to (500, 380), keeping the grabbed point under the cursor.
	            primaryStage.setX(event.getScreenX() - xOffset);
	            primaryStage.setY(event.getScreenY() - yOffset);
	        }

			@Override
			public void handle(MouseEvent arg0) {
				dragged(arg0);
			}
	    });	
    	
        // The path field and select button start outside the Tab order (see AgregueElTexto), so
        // focus lands first on the information text. The first Tab pressed there adds them back.
        lblInformacionHTML.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode().equals(KeyCode.TAB)) {
            	txtDocumentoAValidar.setFocusTraversable(true);
            	btnSeleccionar.setFocusTraversable(true);
            }
        });
    	
    	final Label label = new Label("Arrastre el documento en esta área");
        label.setStyle("-fx-font-family:Arial; -fx-font-size:16pt; -fx-background-color: #bfbfbf;");
        label.setAlignment(Pos.CENTER);
        
        label.setMinWidth(520);
        label.setMinHeight(40);
                
        label.setLayoutX(30);
        label.setLayoutY(275);

        final VBox dragTarget = new VBox();
        dragTarget.setMinWidth(520);
        dragTarget.setMinHeight(40);
        dragTarget.setLayoutX(30);
        dragTarget.setLayoutY(275);     
    	
        dragTarget.getChildren().addAll(label);

        dragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            public void dragOver(DragEvent event) {
                // Aceptar el dato solo si viene de otra fuente
                // que no sea el objeto, y verificar que contiene una información de tipo archivo
                if (event.getGestureSource() != dragTarget && event.getDragboard().hasFiles()) {
                    // Indicar que el dragboard acepta cualquier modo de Transferencia.   
                    event.acceptTransferModes(TransferMode.ANY);
                }
                // Consumed whether or not the transfer was accepted, so parent nodes do not also
                // handle the drag.
                event.consume();
                
            }
            
			@Override
			public void handle(DragEvent arg0) {
				dragOver(arg0);
			}
        });

        dragTarget.setOnDragDropped(new EventHandler<DragEvent>() {       	
            /* El drop es realizado */
            public void dropped(DragEvent event) {
            	
                /* obtiene el dragboard */
                Dragboard db = event.getDragboard();
                boolean success = false;
                
                /* si el dragboard contiene archivos */
                if (db.hasFiles()) {
                   
                    /* obtiene la ruta del primer archivo arrastrado */
                    laRutaDelArchivo = db.getFiles().get(0).getAbsolutePath();

                    // Only the first dropped file is used. Its absolute path replaces any earlier
                    // choice before the checks run.
                    txtRutaDelDocumento.setText(laRutaDelArchivo);
                    // The format check runs first: it stores elNombreDelDocumento and either
                    // clears the error or sets it, showing or hiding the button. The size check
                    // can then hide the button again but never clears the message.
                    ValideElFormatoDelDocumento();
                    ValideElTamanoDelDocumento();

                    success = true;
                }

                // Reports completion only when files were present, which tells the drag source
                // whether the transfer took place.
                event.setDropCompleted(success);

                event.consume();
            	
            }

			@Override
			public void handle(DragEvent arg0) {
				dropped(arg0);
			}
        });

        root.getChildren().add(dragTarget);
               
    	primaryStage.setScene(scene);
		primaryStage.setTitle("Agente MIBEDEX Validador de documentos");
		primaryStage.titleProperty().set("Agente MIBEDEX Validador de documentos");

		// initStyle and initModality must be called before the stage is shown. Without
		// decorations, the mouse handlers above are the only way to move the window.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setAlwaysOnTop(true);

		primaryStage.setResizable(false);
		primaryStage.initModality(Modality.APPLICATION_MODAL);

    	lblError.setAccessibleRole(AccessibleRole.TEXT_FIELD);	        
        lblInformacionHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblConfidencialidadHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
   
        primaryStage.show();
    } 
    
    /**
     * Called by FXMLLoader during load. laRutaDelArchivo is empty after the single-argument
     * constructor and holds the caller's path after the five-argument one.
     */
    public void initialize() {    	 
    	        
    	txtRutaDelDocumento.setText(laRutaDelArchivo);
    	// The validate button stays hidden until a format check passes or the error branch in
    	// AgregueElTexto restores it.
    	btnValidacion.setVisible(false);
    	hyperlink.setVisible(false);
    	
        AgregueElTexto();              
             
    }
    
    
	private void AgregueElTexto() {
		
		/*
        *  Agregue el texto con formato en html.
        * */  
	    
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;"
				+ "font-size:12.2pt;"
				+ "border-color: transparent;"
				+ "color: #274063;\" "
				+ "contentEditable=\"false\">"
				+ "El tamaño máximo permitido es de "+ FormularioValidacionControlador.elTamanoMaximo+ "MB."
				+ "<br>"
				+ "Los Formatos permitidos son:" 
				+ "<ul style=\"margin:0px;\">"
				+ "<li>Microsoft Office (.docx, .pptx, .xlsx)</li>"
				+ "<li>Libre Office (.odt, .ods, .odp)</li>"
				+ "<li>PDF</li>"
				+ "</ul>"
				+ "</body></html>";
                
	    
	    // The toolbars are found by style class. setManaged(false) removes their space from the
	    // layout and setVisible(false) hides them. Disabling the editor makes the text read-only.
	    informacion.lookup(".top-toolbar").setManaged(false);
	    informacion.lookup(".top-toolbar").setVisible(false);
	    informacion.lookup(".bottom-toolbar").setManaged(false);
	    informacion.lookup(".bottom-toolbar").setVisible(false);
        informacion.setDisable(true);
        informacion.setPadding(new Insets(0, 0, 0, 0));
	    informacion.setHtmlText(elTextoDeInformacion);
		
		// The TextField holds a plain-text copy of the HTML for screen readers, since the disabled
		// editor cannot take focus. The size comes from the same static limit.
		lblInformacionHTML.setAccessibleText("El tamaño máximo permitido es de "+ FormularioValidacionControlador.elTamanoMaximo
				+ " MB. \nLos Formatos permitidos son: Microsoft Office (.docx, .pptx, .xlsx). \nLibre Office (.odt,"
				+ " .ods, .odp) \nPDF");
		lblInformacionHTML.setFocusTraversable(true);
		
		txtDocumentoAValidar.setFocusTraversable(false);
		btnSeleccionar.setFocusTraversable(false);
		lblInformacionHTML.requestFocus();
		
		String elTextoDeConfidencialidad = "<html><head></head><body style=\"font-family:Arial;"
				+ "font-size:12.2pt;"
				+ "font-weight:bold;"				
				+ "border-color: transparent;"
				+ "color: #274063;\" "
				+ "contentEditable=\"false\">"
				+ "<b>Por razones de seguridad y confidencialidad la Entidad Ejemplo no almacenará este documento firmado.</b>"
				+ "</body></html>";
        
	    confidencialidad.lookup(".top-toolbar").setManaged(false);
	    confidencialidad.lookup(".top-toolbar").setVisible(false);
	    confidencialidad.lookup(".bottom-toolbar").setManaged(false);
	    confidencialidad.lookup(".bottom-toolbar").setVisible(false);
	    confidencialidad.setDisable(true);
	    confidencialidad.setPadding(new Insets(0, 0, 0, 0));
	    confidencialidad.setHtmlText(elTextoDeConfidencialidad);
		
		lblConfidencialidadHTML.setAccessibleText("Por razones de seguridad y confidencialidad la Entidad Ejemplo no almacenará "
				+ "este documento firmado.");
              
		// A limit of zero or a flagged validation error replaces the information text with the
		// support message. This branch wins over any text in mensajeDeErrorAlValidar.
		if(FormularioValidacionControlador.elTamanoMaximo == 0 ||  FormularioValidacionControlador.errorAlValidar )
        {
    		String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;"
    				+ "font-size:12.2pt;"
    				+ "border-color: transparent;"
    				+ "color: #ED1C24;\" "
    				+ "contentEditable=\"false\">"
    				+ "No es posible validar el documento, por favor intente de "
    				+ "nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al "
    				+ "teléfono +506 5550 0100 o al siguiente enlace:"
    				+ "</body></html>";
            
    	    informacion.lookup(".top-toolbar").setManaged(false);
    	    informacion.lookup(".top-toolbar").setVisible(false);
    	    informacion.lookup(".bottom-toolbar").setManaged(false);
    	    informacion.lookup(".bottom-toolbar").setVisible(false);
            informacion.setDisable(true);
            informacion.setPadding(new Insets(0, 0, 0, 0));
    	    informacion.setHtmlText(elTextoDeError);
            
    	    hyperlink.setVisible(true);
       
    	    lblInformacionHTML.setAccessibleText("No es posible validar el documento, por favor intente de "
    				+ "nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al "
    				+ "teléfono +506 5550 0100 o al siguiente enlace: http://www.centro-ayuda.example/");
    	    lblInformacionHTML.requestFocus();

	        // Without a usable size limit no document can be checked, so choosing a file is
	        // disabled.
	        if(FormularioValidacionControlador.elTamanoMaximo == 0)
	        {
	        	btnSeleccionar.setDisable(true);        	
	        }
	        
	        // After a failed validation, the stored path and name can be sent again without
	        // choosing a file.
	        if(FormularioValidacionControlador.errorAlValidar)
	        {
	        	btnValidacion.setVisible(true);
	        }
        }
		else if(mensajeDeErrorAlValidar !="")
		{
			// Otherwise, a message supplied by the caller is shown in the error field.
			lblError.setText(mensajeDeErrorAlValidar);
		}
		
		
	}
	
	
	/**
	 * Takes the file name from laRutaDelArchivo and keeps it for the validate step. The extension
	 * is the text from the last dot, lower-cased, so "informe.final.PDF" gives ".pdf". A name with
	 * no dot gives an empty extension, which is rejected.
	 */
	private void ValideElFormatoDelDocumento()
    {
		elNombreDelDocumento = new File(FormularioValidacionControlador.laRutaDelArchivo).getName();
         //* obtiene la extensión del archivo en letras minúscula
        int elPunto = elNombreDelDocumento.lastIndexOf(".");
        String laExtension = elPunto >= 0 ? elNombreDelDocumento.substring(elPunto).toLowerCase() : "";
         
        // The accepted list is the same seven extensions as the FileChooser filter in
        // handleSubmitButtonSeleccionar. A format added to one must be added to the other.
        if (laExtension.equalsIgnoreCase(".docx") || laExtension.equalsIgnoreCase(".xlsx") || laExtension.equalsIgnoreCase(".pptx") || 
        		laExtension.equalsIgnoreCase(".odp") || laExtension.equalsIgnoreCase(".ods") || laExtension.equalsIgnoreCase(".odt") || 
        		laExtension.equalsIgnoreCase(".pdf")){        	
        	lblError.setText(""); 
        	btnValidacion.setVisible(true);
        }else{
        	lblError.setText("No es posible validar el documento porque el formato del documento no es válido."); 
        	btnValidacion.setVisible(false);
        	lblError.requestFocus();

        }
        
    }
	
	private void ValideElTamanoDelDocumento()
	{   
		// Size is measured on the Base64 text, not the raw bytes. Base64 uses 4 characters per 3
		// bytes, so a 3,000,000 byte file gives 4,000,000 characters. If reading fails the string
		// is empty; ObtengaElDocumento has then already shown the error and hidden the button.
		String elDocumento = ObtengaElDocumento(laRutaDelArchivo);    
			
		FileFormatter calculos = new FileFormatter();
		// Only the megabyte value is compared. The formatted string serves the message alone, and
		// passing the test leaves the message and button as the format check set them.
		double elTamanoDelDocumento = calculos.toMegabytes(elDocumento.length());
		
		if(elTamanoDelDocumento > elTamanoMaximo)
        {
			String elTamanoAMostrar = calculos.formatSize(elTamanoDelDocumento);
            lblError.setText("No es posible validar el documento porque el tamaño ("+elTamanoAMostrar+") supera el máximo permitido."); 
            btnValidacion.setVisible(false);
            lblError.requestFocus();

        }        
    }
	/**
	 * Catches every exception from reading or encoding, for example a missing file or a denied
	 * path, and logs it with its cause before updating the form.
	 */
	private String ObtengaElDocumento(String laRutaDelArchivo) {
		byte[] elDocumentoEnArregloDeByte = new byte[0];
		String elDocumento = "";

		try {
			File elArchivo = new File(laRutaDelArchivo);
			elDocumentoEnArregloDeByte = Files.readAllBytes(elArchivo.toPath());
			
			elDocumento = Base64.getEncoder().encodeToString(elDocumentoEnArregloDeByte);
		} catch (Exception laExcepcion) {
			logger.error(
					"Ocurrió un error al intentar convertir el documento en base64 "
					+ "al cargar el documento en la opción de firma en mibedex.",
					laExcepcion);
			lblError.setText("No es posible validar el documento porque no se pudo leer el documento.");
			btnValidacion.setVisible(false);
			lblError.requestFocus();
		}

		return elDocumento;
	}
	
    /**
     * A cancelled dialog returns null. The path and the earlier check results then stay as they
     * were, and the field is reset to the previous path.
     */
    @FXML protected void handleSubmitButtonSeleccionar(ActionEvent event) {    	
    	try {
    		FileChooser fileChooser = new FileChooser();
            
            //Set extension filter
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter(
                    "Todos los formatos soportados", "*.docx", "*.xlsx", "*.pptx", "*.odp", "*.ods", "*.odt", "*.pdf");
            fileChooser.getExtensionFilters().add(filter);
            fileChooser.setTitle("Seleccione el archivo a validar");                  
            
    		//Show open file dialog
    		File elArchivo = fileChooser.showOpenDialog(((Node) event.getSource()).getScene().getWindow());
            if(elArchivo != null){
            	laRutaDelArchivo = elArchivo.getPath();
            	ValideElFormatoDelDocumento();
            	ValideElTamanoDelDocumento();
            }
    		
            txtRutaDelDocumento.setText(laRutaDelArchivo);
    	}catch(Exception e) {
    		// Any failure while choosing hides the validate button, so a path whose checks did not
    		// finish cannot be sent.
    		btnValidacion.setVisible(false);
    		e.printStackTrace();
    	}    	
    }
    
    
    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }
    
    /**
     * When the OS name contains "os x", the link opens through AWT Desktop. Otherwise it opens
     * through the HostServices of this Application.
     */
    @FXML protected void handleSubmitButtonUrl(MouseEvent event) {
    	try {
    		String sistemaOperativo = AppPaths.getOsName();
			if(sistemaOperativo.toLowerCase().contains("os x")) {
				Desktop.getDesktop().browse(new URL("https://www.centro-ayuda.example/").toURI() );
			}else {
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
     * Hides this window first, then opens either the login form or the upload form. Exceptions are
     * only printed, so the window stays hidden after a failure.
     */
    @FXML protected void handleSubmitButtonValidar(ActionEvent event) {
    	try {
    		((Node)event.getSource()).getScene().getWindow().hide();
    		   		
    		TokenValidator laValidacionToken = new TokenValidator();
    		boolean elTokenEstaActivo = laValidacionToken.isAuthTokenValid();
    		
    		// Login is required only when the token is not valid and the session is not connected.
    		// pendingOption records that validation should resume after login.
    		if(!elTokenEstaActivo && AppState.getInstance().state!=ConnectionState2.Conectado)
			{
				AppState.getInstance().pendingOption =ErrorCategory.VALIDACION;
    			
    			new FormularioDeIngresoOpcionesControlador(true);
			}
			else
			{
				// Passes the static path, name and limit, which were set by the format check or by
				// the five-argument constructor.
				new FormularioCargaDeValidacionControlador(FormularioValidacionControlador.laRutaDelArchivo,
					FormularioValidacionControlador.elNombreDelDocumento,
					FormularioValidacionControlador.elTamanoMaximo);			
			}    		
    		
    	}catch(Exception e) {
    		e.printStackTrace();
    	}    	
    }
    
    @FXML protected void handleSubmitButtonCerrar(ActionEvent event) {
    	try {
    		
    		// Re-enables the console's validation option before the window is hidden. If this call
    		// throws, the hide below is skipped and the window stays open.
    		ConsolaControlador.Instancia().HabiliteLaOpcionDeValidacion();
    		
    		((Node)event.getSource()).getScene().getWindow().hide();
    		
    	}catch(Exception e) {
    		e.printStackTrace();
    	}    	
    }

	@Override
	public void run() {
		 // Creating a JFXPanel starts the JavaFX toolkit when called from outside it. The Stage
		 // must then be built on the FX thread, hence runLater.
		 new JFXPanel();
	        Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						// Uses the shared laInstancia, whose static fields the calling constructor
						// has just written.
						laInstancia.start(new Stage());
					} catch (Exception e) {
						e.printStackTrace();
					}						
				}
	        });		
	}
}
