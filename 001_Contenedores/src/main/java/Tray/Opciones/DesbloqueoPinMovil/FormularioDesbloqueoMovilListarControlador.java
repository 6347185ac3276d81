/*
 * Shows an undecorated, modal JavaFX window that lists the mobile devices from a device-list
 * response, so the user can pick one for PIN unblocking. The constructor that takes the response
 * stores its success flag and device list in static fields, then runs the shared instance. That
 * instance starts the toolkit and calls start on the JavaFX thread. start loads the FXML with this
 * object as controller, so initialize fills the message and table before the logo, separator and
 * drag handlers are added and the stage is shown. A row click records the device id and enables
 * Next, which opens the document-loading form or the authentication form depending on the pending
 * token, then hides this window.
 */
package Tray.Opciones.DesbloqueoPinMovil;

import Contenedores.Respuestas.DeviceInfo;
import Contenedores.Respuestas.DeviceListResponse;
import Contenedores.devicerequest.DeviceModel;

import Tray.ConsolaControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeAutenticacionControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeDocumentoControlador;

import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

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
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import Mapeo.TokenValidator;
import app.session.AppState;
import app.system.AppPaths;

import org.apache.log4j.Logger;

/**
 * Extends Application for getHostServices and a start method, which run calls directly.
 */
public class FormularioDesbloqueoMovilListarControlador extends Application implements Runnable   {

    static final Logger logger = Logger.getLogger(FormularioDesbloqueoMovilListarControlador.class);

    private static FormularioDesbloqueoMovilListarControlador laInstancia;
    
    @FXML private FlowPane flowPane;
    @FXML private ImageView boximageFooter;
    @FXML private HTMLEditor mensaje;
    @FXML private TextField txtMensajeHTML;
    @FXML private Hyperlink hyperlink;
    private HostServices hostServices;
    @FXML private TableView tableDispositivos;
    @FXML private Button btnSiguiente, btnCerrar;

    /**
     * Static so the short-lived object built by the response constructor can hand its data to
     * laInstancia; both must be set before run, since initialize reads them during the FXML load.
     */
    private static List<DeviceInfo> losDispositivosAMostrar;
    private static boolean fueExitoso;
    
    /**
     * Device id of the last clicked row; being static it keeps an earlier value until a new row is
     * clicked, while Next stays disabled until that click.
     */
    private static int elIdDispositivoMovil; 
    
    private Stage stage;
    /**
     * Pointer position inside the scene at mouse press, used to keep the window under the cursor
     * while dragging.
     */
    private double xOffset = 0;
    private double yOffset = 0;
    
    public FormularioDesbloqueoMovilListarControlador() {
        super();
        // With implicit exit off, hiding this form's window, even if it is the last one open, does
        // not shut down the JavaFX runtime, so later forms can still be shown.
        Platform.setImplicitExit(false);
    }

    /**
     * Builds only a carrier object; the window belongs to laInstancia, created on first use. A
     * null response throws NullPointerException when its success flag is read.
     */
    public FormularioDesbloqueoMovilListarControlador(DeviceListResponse laRespuestaAlListar) {
        if (laInstancia == null) {
            laInstancia = new FormularioDesbloqueoMovilListarControlador();
        }
        fueExitoso = laRespuestaAlListar.success;
        losDispositivosAMostrar = laRespuestaAlListar.devices;
        // run only schedules start on the JavaFX thread, so this constructor returns before the
        // window appears.
        laInstancia.run();
    }
    
    @Override
    public void start(Stage primaryStage) throws Exception {

        Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 782, 572, Color.WHITE);
        
        FXMLLoader loader = new FXMLLoader();
        // Setting this as controller makes the loader inject the @FXML fields and call initialize
        // before load returns, so the message and table are ready before the decorations below are
        // added.
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDesbloqueoMovilListarFx.fxml"));
        flowPane = loader.load();
        
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Desbloqueo de PIN móvil");

        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        // getResource returns null if the stylesheet is absent, which would make this line throw
        // NullPointerException.
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        root.getChildren().add(flowPane);

        Image imageFooter;
        // try-with-resources closes the stream once the Image constructor has read it.
        try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0);
        boximageFooter.setFitHeight(33.0);
        // A 33-pixel logo at x 717 ends at 750, the same right edge as the separator (30 + 720).
        boximageFooter.setLayoutX(717);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(720);
        elSeparador.setMaxWidth(720);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

        stage = new Stage();
        
        // With no window decorations, these two handlers let the user drag the window by any point
        // of the root. Example: press at scene point (100, 40), then drag to screen point (600,
        // 300); the stage moves to (500, 260), keeping the pressed point under the cursor.
        root.setOnMousePressed(
            new EventHandler<MouseEvent>() {
                public void rememberPressPoint(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
                @Override public void handle(MouseEvent event) {
                    rememberPressPoint(event);
                }
            });

        root.setOnMouseDragged(
            new EventHandler<MouseEvent>() {
                public void dragWindow(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                }
                
                @Override public void handle(MouseEvent event) {
                    dragWindow(event);
                }
            });
        
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Desbloqueo de PIN móvil");
        stage.titleProperty().set("Agente MIBEDEX Desbloqueo de PIN móvil");
        // initStyle and initModality must come before show, or JavaFX throws
        // IllegalStateException; application-modal blocks input to the application's other windows
        // while this one is open.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);
        
        // The role lets assistive technology read this field's accessible text, which
        // AgregueElTexto and AgregueElTextoDeError fill with a plain-text copy of the HTML
        // message.
        txtMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        
        stage.show();
    }
    
    /**
     * Called by FXMLLoader during load, after field injection, so it depends on the static flag
     * and list the constructor set. On a failed response the error text is shown, but the table is
     * still filled with any devices present.
     */
    public void initialize() {
    // Seteo en false la propiedad para que el usuario primero debe de seleccionar un dispositivo
        // antes de pulsar el botón.
        btnSiguiente.setDisable(true);
        
        if (fueExitoso) {
            // The support link is only for the error case, so it is hidden on success.
            hyperlink.setVisible(false);
            AgregueElTexto();
        } else {
            AgregueElTextoDeError();
        }
        
        AgregueLosDispositivosDisponibles();
    }
    
    // Método que agrega el texto informativo al formulario.
    private void AgregueElTexto() {
        String elTextoDeInformacion = "<html><head></head>"
                    + "<body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\">"
                    + "Listado de dispositivos móviles disponibles para su respectivo desbloqueo de PIN.<br><br>"
                    + "Seleccione el dispositivo que desea desbloquear el PIN:"
                + "</body></html>";

        // Setting both managed and visible to false makes the editor toolbars take no layout space
        // as well as not showing; disabling the editor keeps the message read-only.
        mensaje.lookup(".top-toolbar").setManaged(false);
        mensaje.lookup(".top-toolbar").setVisible(false);
        mensaje.lookup(".bottom-toolbar").setManaged(false);
        mensaje.lookup(".bottom-toolbar").setVisible(false);
        mensaje.setDisable(true);
        mensaje.setPadding(new Insets(0,0,0,0));
        mensaje.setHtmlText(elTextoDeInformacion);     
        
        txtMensajeHTML.setAccessibleText("Listado de dispositivos móviles disponibles para su respectivo desbloqueo de PIN. "
        								+"Seleccione el dispositivo que desea desbloquear el PIN: ");
    }
    
    private void AgregueElTextoDeError() {
        // Deferred with runLater: initialize runs on the JavaFX thread inside start, so this
        // runnable executes after start returns and the stage is shown, letting requestFocus reach
        // a visible window. Any exception is only printed.
        Platform.runLater(new Runnable() {

            @Override public void run() {
                try {
                    String elTextoDeError = "<html><head></head>"
                            + "<body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;\" contentEditable=\"false\">"
                                + "No es posible mostrar los dispositivos a desbloquear el PIN, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +000 0000 0000 o al siguiente enlace:"
                            + "</body>"
                        + "</html>";
                    
                    mensaje.lookup(".top-toolbar").setManaged(false);
                    mensaje.lookup(".top-toolbar").setVisible(false);
                    mensaje.lookup(".bottom-toolbar").setManaged(false);
                    mensaje.lookup(".bottom-toolbar").setVisible(false);
                    mensaje.setDisable(true);
                    mensaje.setPadding(new Insets(0,0,0,0));
                    mensaje.setHtmlText(elTextoDeError); 
                    
                    // Muestro el hipervínculo de soporte.
                    hyperlink.setVisible(true);
                    txtMensajeHTML.setAccessibleText("No es posible mostrar los dispositivos a desbloquear el PIN, por favor intente de nuevo. Si el problema persiste, contacte al Centro "
                    								+"de Soporte de Firma Digital al teléfono +000 0000 0000 o al siguiente enlace: http://www.centro-ayuda.example/");
                    txtMensajeHTML.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    // Método que agrega los dispositivos disponibles a la tabla para que el usuario pueda seleccionar el dispositivo 
    // móvil para el desbloqueo de PIN.
    private void AgregueLosDispositivosDisponibles() {
        
        // Creación de la columna "Marca".
        TableColumn<DeviceModel, String> columnaMarca = new TableColumn("Marca");
        columnaMarca.setPrefWidth(150);
        columnaMarca.setCellValueFactory(
                (TableColumn.CellDataFeatures<DeviceModel, String> data) -> data.getValue().brandProperty());
        columnaMarca.setStyle("-fx-alignment: CENTER-LEFT;");
        
        // Each cell shows its value through a Text node bound to the cell item instead of the
        // cell's own text, and carries the column label as accessible text.
        columnaMarca.setCellFactory(column -> {
            TableCell<DeviceModel, String> cell = new TableCell<>();
            Text text = new Text();
            cell.setGraphic(text);

            text.textProperty().bind(cell.itemProperty());
            cell.setAccessibleText("Marca ");
            
            return cell;
        });
	 
        // Creación de la columna "Modelo".
        TableColumn<DeviceModel, String> columnaModelo = new TableColumn("Modelo");
        columnaModelo.setPrefWidth(200);
        columnaModelo.setCellValueFactory(
                (TableColumn.CellDataFeatures<DeviceModel, String> data) -> data.getValue().modelProperty());
        columnaModelo.setStyle("-fx-alignment: CENTER-LEFT;");
        columnaModelo.setCellFactory(column -> {
            TableCell<DeviceModel, String> cell = new TableCell<>();
            Text text = new Text();
            cell.setGraphic(text);

            text.textProperty().bind(cell.itemProperty());
            cell.setAccessibleText("Modelo ");
            
            return cell;
        });
	 
	// Creación de la columna "Nombre".
	TableColumn<DeviceModel, String> columnaNombre = new TableColumn("Nombre");
        columnaNombre.setPrefWidth(200);
        columnaNombre.setCellValueFactory(
                (TableColumn.CellDataFeatures<DeviceModel, String> data) -> data.getValue().nameProperty());
        columnaNombre.setStyle("-fx-alignment: CENTER-LEFT;");
        columnaNombre.setCellFactory(column -> {
            TableCell<DeviceModel, String> cell = new TableCell<>();
            Text text = new Text();
            cell.setGraphic(text);
            
            text.textProperty().bind(cell.itemProperty());
            cell.setAccessibleText("Nombre ");
            
            return cell;
        });
	
	// This hidden column has no cell factory; the selected device id comes from getDeviceId on the
	// selected model, not from this column.
	TableColumn<DeviceModel, Integer> columnaIdDispositivoMovil = new TableColumn("IdDispositivoMovil");
        columnaIdDispositivoMovil.setPrefWidth(50);
        columnaIdDispositivoMovil.setCellValueFactory(
                (TableColumn.CellDataFeatures<DeviceModel, Integer> data) -> data.getValue().deviceIdProperty());
        columnaIdDispositivoMovil.setStyle("-fx-alignment: CENTER-LEFT;");
        columnaIdDispositivoMovil.setVisible(false);
        
        tableDispositivos.getColumns().add(columnaMarca);
        tableDispositivos.getColumns().add(columnaModelo);
	tableDispositivos.getColumns().add(columnaNombre);
	tableDispositivos.getColumns().add(columnaIdDispositivoMovil);
	
        // Se agregan los dispositivos móviles a mostrar en la tabla.
        if (losDispositivosAMostrar != null) {
            losDispositivosAMostrar.forEach((elDispositivoAMostrar) -> {
                tableDispositivos.getItems().add(new DeviceModel(
                        elDispositivoAMostrar.brand,
                        elDispositivoAMostrar.model,
                        elDispositivoAMostrar.name,
                        elDispositivoAMostrar.deviceId));
            });
        }
    }
    
    public void setHostServices(final HostServices hostServices) {
        this.hostServices = hostServices;
    }
    
    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {
        try {
            // An OS name containing "os x", in any letter case, uses the AWT Desktop browser;
            // every other OS goes through the Application host services.
            String sistemaOperativo = AppPaths.getOsName();
            if( sistemaOperativo.toLowerCase().contains("os x") )
            {
                Desktop.getDesktop().browse(new URL("https://www.centro-ayuda.example/").toURI());
            }
            else{
                    // A new Hyperlink replaces the injected one here only to carry the address
                    // text passed to showDocument.
                    hyperlink = new Hyperlink();
                    hyperlink.setText("https://www.centro-ayuda.example/");
                    setHostServices(this.getHostServices());
                    hostServices.showDocument(hyperlink.getText());
                }
        } catch (MalformedURLException e1) {
            // Each failure to open the address is only printed, leaving the form unchanged.
            e1.printStackTrace();
        }catch (IOException e1) {
            e1.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

    }
    
    @FXML 
    protected void handleSubmitDispositivoSeleccionado(MouseEvent event) {
        // Runs on a mouse click in the table; the cast is needed because the table is declared
        // without a type parameter.
        DeviceModel elDispositivoSeleccionado = (DeviceModel)tableDispositivos.getSelectionModel().getSelectedItem();
        // Un clic sin fila seleccionada no habilita el botón.
        if (elDispositivoSeleccionado == null) {
            return;
        }
        // Only the id is kept, which handleSubmitButtonSiguiente later passes to the
        // document-loading form.
        elIdDispositivoMovil = elDispositivoSeleccionado.getDeviceId();
        
        btnSiguiente.setDisable(false);
    }
    
    @FXML 
    protected void handleSubmitButtonSiguiente(ActionEvent event) {
        try {
            TokenValidator elValidadorDeToken = new TokenValidator();
            // A valid pending token leads straight to document loading with the stored device id;
            // otherwise the authentication form opens with argument true and no device id.
            boolean elTokenEstaActivo = elValidadorDeToken.isPendingTokenValid();
            
            // Me fijo si el token esta activo.
            if(elTokenEstaActivo) {             // El token está activo se llama a la carga del documento.
                new FormularioDesbloqueoMovilCargaDeDocumentoControlador(elIdDispositivoMovil);
            } else {                            // El token NO está activo se llama al formulario para que se autentique.
                // Llamo al formulario para que el usuario se autentique en el sistema.        
                new FormularioDesbloqueoMovilCargaDeAutenticacionControlador(true);
            }
            
            // Cierro el formulario actual de desbloqueo de pin en el móvil.
            Node source = (Node) event.getSource();
            // The window is reached through the clicked node, so this works for whichever stage
            // shows the form.
            Window window = source.getScene().getWindow();
            window.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @FXML 
    protected void handleSubmitButtonCerrar(ActionEvent event) {
        try {
            // Si el agente está en línea habilito la opción "Desbloqueo del PIN móvil".
            if(AppState.getInstance().state == ConnectionState2.Conectado) {
                ConsolaControlador.Instancia().HabiliteLaOpcionDesbloqueoMovil();
            }
            
            // The window is hidden whether or not the option was re-enabled, but an exception
            // thrown earlier skips the hide and leaves the window open, with the error only
            // printed.
            Node source = (Node) event.getSource();
            Window window = source.getScene().getWindow();
            window.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Creating a JFXPanel starts the JavaFX toolkit if it is not running yet, so runLater has a
     * thread to post to; the panel itself is not used afterwards, and start always receives a
     * fresh Stage.
     */
    @Override public void run() {
        // Inicializa el toolkit de JavaFX.
        final JFXPanel fxPanel = new JFXPanel();

        javafx.application.Platform.runLater(new Runnable() {
            @Override public void run() {
                try {
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
