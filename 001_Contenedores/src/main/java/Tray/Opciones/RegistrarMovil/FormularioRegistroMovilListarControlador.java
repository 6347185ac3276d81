/*
 * Shows an undecorated, always-on-top, application-modal window that lists the mobile devices
 * returned by a device-list request and lets the user pick one to continue registration. The
 * constructor that takes a DeviceListResponse stores the success flag and device list in static
 * fields, reuses one shared instance and calls run. run starts the JavaFX toolkit and schedules
 * start on the FX thread, where the FXML is loaded with this object as controller, so fields are
 * injected and initialize fills the message and the table. Clicking a row stores its hidden id and
 * enables Siguiente, which opens the next form; Cerrar only hides the window. Windows are hidden
 * rather than closed, and implicit exit is turned off, so the JavaFX runtime stays alive for later
 * forms.
 */
package Tray.Opciones.RegistrarMovil;

import Contenedores.Firma.DeviceListResponse;
import Contenedores.Firma.DevicePreregistration;
import Contenedores.peticiones.DispositivoVista;

import Tray.ConsolaControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeAutenticacionControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeDocumentoControlador;

import Estados.ConnectionState2;

import Mapeo.TokenValidator;

import app.session.AppState;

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

import app.system.AppPaths;

import org.apache.log4j.Logger;

/**
 * Extends Application only to get start and getHostServices; it is never launched through
 * Application.launch here, and Runnable supplies the entry point that boots the toolkit.
 */
public class FormularioRegistroMovilListarControlador extends Application  implements java.lang.Runnable
{
    static final Logger logger = Logger.getLogger(FormularioRegistroMovilListarControlador.class);

    private static FormularioRegistroMovilListarControlador laInstancia;

    /**
     * Replaced by the root returned from loader.load in start.
     */
    @FXML
    private FlowPane flowPane;
    @FXML
    private ImageView boximageFooter;
    @FXML
    private HTMLEditor mensaje;
    @FXML
    private TextField  txtMensajeHTML;
    @FXML
    private Hyperlink hyperlink;
    private HostServices hostServices;
    @FXML
    private TableView tableDispositivos;
    @FXML
    private Button btnSiguiente;
    @FXML
    private Button btnCerrar;

    /**
     * Static so the constructor can hand data to the shared instance, which reads it in
     * initialize; a null list leaves the table empty.
     */
    private static java.util.List<DevicePreregistration> losDispositivosAMostrar;
    private static boolean fueExitoso;
    /**
     * Id of the last clicked device, passed to the document form; it stays 0 until a row is
     * clicked.
     */
    private static int elIdDispositivoMovil;

    /**
     * Kept in a field so the drag handlers can move the window.
     */
    private Stage stage;
    /**
     * Scene coordinates of the last mouse press, used to keep the grabbed point under the cursor
     * while dragging.
     */
    private double xOffset =  0;
    private double yOffset = 0;

    /**
     * Used for the shared instance; without setImplicitExit(false), hiding the last window would
     * shut JavaFX down and later forms could not open.
     */
    public FormularioRegistroMovilListarControlador() {
        Platform.setImplicitExit(false);
    }

    /**
     * The object built by this constructor only forwards data; all work happens on the shared
     * instance.
     */
    public FormularioRegistroMovilListarControlador(DeviceListResponse laRespuestaAlListar)
    {
        if(laInstancia == null)
            laInstancia = new FormularioRegistroMovilListarControlador();

        // A null response throws NullPointerException here before any window opens; both statics
        // must be set before run because initialize reads them.
        fueExitoso = laRespuestaAlListar.successful;
        losDispositivosAMostrar = laRespuestaAlListar.devices;
        laInstancia.run();
    }

    /**
     * The stage passed in is ignored; a fresh Stage is built and stored in the field.
     */
    @Override
    public void start(Stage primaryStage) throws Exception
    {
        Group root = new Group();
        root.setFocusTraversable(true);
        Scene scene = new Scene(root, 852, 572, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Must come before load so the loader injects the @FXML fields into this instance and
        // calls initialize during load.
        loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioRegistroMovilListarFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Registro de dispositivo móvil");

        // getResource returns null when the stylesheet is missing, which makes toExternalForm
        // throw and aborts start.
        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);

        // The Image constructor reads the stream, so it can be closed right after.
        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
       Image imageFooter = new Image(imagenUrlFooter);
       imagenUrlFooter.close();
       // A new ImageView is placed by code: x 787 plus width 33 gives a right edge of 820,
       // matching the separator.
       boximageFooter = new ImageView();
       boximageFooter.setImage(imageFooter);
       boximageFooter.setFitWidth(33);
       boximageFooter.setFitHeight(33);
       boximageFooter.setLayoutX(787);
       boximageFooter.setLayoutY(20);
       root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(790);
        elSeparador.setMaxWidth(790);
        // Left margin of 30; 30 plus width 790 also ends at 820.
        elSeparador.setLayoutX(2*15);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

        stage = new Stage();
        // Permite arrastrar la ventana sin decoraciones
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        // Example: press at scene (100, 10), drag to screen (600, 400), stage moves to (500, 390).
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Registro de dispositivo móvil");
        stage.titleProperty().set("Agente MIBEDEX Registro de dispositivo móvil");
        // Style and modality must be set before the first show, or JavaFX throws
        // IllegalStateException.
        stage.initStyle(StageStyle.UNDECORATED);

        stage.setAlwaysOnTop(true);

        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);

        // txtMensajeHTML is already injected here because load ran earlier in start.
        txtMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);

         stage.show();
    }

    public void initialize()
    {
        // Stays disabled until a row is clicked, so Siguiente never runs before a device id has
        // been stored in this window.
        btnSiguiente.setDisable(true);

        // The table is built in both branches; on failure it is usually empty but still shows its
        // headers.
        if(fueExitoso)
        {
           hyperlink.setVisible(false);
            AgregueElTexto();
        }
        else
        {
            AgregueElTextoDeError();
        }
        AgregueLosDispositivosDisponibles();
    }

    /**
     * Turns the HTMLEditor into a read-only label by hiding both toolbars and disabling it;
     * txtMensajeHTML carries the same sentence as accessible text for screen readers.
     */
    private void AgregueElTexto()
    {
        String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\">Listado de dispositivos móviles disponibles para su respectivo registro.<br><br>Seleccione el dispositivo que desea registrar:</body></html>";

        // Toolbars are found by their style classes; setManaged(false) also frees their layout
        // space, which setVisible alone would not do.
        mensaje.lookup(".top-toolbar").setManaged(false);
        mensaje.lookup(".top-toolbar").setVisible(false);
        mensaje.lookup(".bottom-toolbar").setManaged(false);
        mensaje.lookup(".bottom-toolbar").setVisible(false);
        mensaje.setDisable(true);
        mensaje.setPadding(new Insets(0,0,0,0));
        mensaje.setHtmlText(elTextoDeInformacion);
        txtMensajeHTML.setAccessibleText("Listado de dispositivos móviles disponibles para su respectivo registro. "
                + "Seleccione el dispositivo que desea registrar: ");
    }

    /**
     * Deferred with runLater, so it runs after start has finished and the stage is shown;
     * requestFocus only takes effect on a visible window.
     */
    private void AgregueElTextoDeError()
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;margin: 0px;\" contentEditable=\"false\">No es posible mostrar los dispositivos a registrar, "
                            + "por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 5550 0100 o al siguiente enlace:</body></html>";

                    mensaje.lookup(".top-toolbar").setManaged(false);
                    mensaje.lookup(".top-toolbar").setVisible(false);
                    mensaje.lookup(".bottom-toolbar").setManaged(false);
                    mensaje.lookup(".bottom-toolbar").setVisible(false);
                    mensaje.setDisable(true);
                    mensaje.setPadding(new Insets(0, 0, 0, 0));
                    mensaje.setHtmlText(elTextoDeError);

                    // The support hyperlink appears only on failure; the success path hides it.
                    hyperlink.setVisible(true);
                    txtMensajeHTML.setAccessibleText("No es posible mostrar los dispositivos a registrar, "
                            + "por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de "
                            + "Firma Digital al teléfono +506 5550 0100 o al siguiente enlace: http://www.help-desk.example/");

                    txtMensajeHTML.requestFocus();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

        /**
         * Builds six columns on every load; each load creates a new table from the FXML, so
         * columns do not pile up.
         */
        private void AgregueLosDispositivosDisponibles()
        {
            TableColumn<DispositivoVista, String> columnaMarca = new TableColumn<>("Marca");
            columnaMarca.setPrefWidth(150);
            columnaMarca.setCellValueFactory(data -> data.getValue().marcaProperty());
            columnaMarca.setStyle("-fx-alignment: CENTER-LEFT;");
            // Each cell shows a Text bound to its item, and its accessible text names the column
            // for screen readers; the other string columns repeat this pattern.
            columnaMarca.setCellFactory(
                    tc -> {
                        TableCell<DispositivoVista, String> cell = new TableCell<>();
                        Text text = new Text();
                        cell.setGraphic(text);
                        text.textProperty().bind(cell.itemProperty());
                        cell.setAccessibleText("Marca ");
                        return cell;
                    });

            TableColumn<DispositivoVista, String> columnaModelo = new TableColumn<>("Modelo");
            columnaModelo.setPrefWidth(200);
            columnaModelo.setCellValueFactory(data -> data.getValue().modeloProperty());
            columnaModelo.setStyle("-fx-alignment: CENTER-LEFT;");
            columnaModelo.setCellFactory(
                    tc -> {
                        TableCell<DispositivoVista, String> cell = new TableCell<>();
                        Text text = new Text();
                        cell.setGraphic(text);
                        text.textProperty().bind(cell.itemProperty());
                        cell.setAccessibleText("Modelo ");
                        return cell;
                    });

            TableColumn<DispositivoVista, String> columnaNombre = new TableColumn<>("Nombre");
            columnaNombre.setPrefWidth(200);
            columnaNombre.setCellValueFactory(data -> data.getValue().nombreProperty());
            columnaNombre.setStyle("-fx-alignment: CENTER-LEFT;");
            columnaNombre.setCellFactory(
                    tc -> {
                        TableCell<DispositivoVista, String> cell = new TableCell<>();
                        Text text = new Text();
                        cell.setGraphic(text);
                        text.textProperty().bind(cell.itemProperty());
                        cell.setAccessibleText("Nombre ");
                        return cell;
                    });

            TableColumn<DispositivoVista, String> columnaFechaDelPreregistro = new TableColumn<>("FechaDelPreregistro");
            columnaFechaDelPreregistro.setPrefWidth(200);
            columnaFechaDelPreregistro.setCellValueFactory(data -> data.getValue().fechaPreregistroProperty());
            columnaFechaDelPreregistro.setStyle("-fx-alignment: CENTER-LEFT;");
            columnaFechaDelPreregistro.setCellFactory(
                    tc -> {
                        TableCell<DispositivoVista, String> cell = new TableCell<>();
                        Text text = new Text();
                        cell.setGraphic(text);
                        text.textProperty().bind(cell.itemProperty());
                        cell.setAccessibleText("Fecha Del Preregistro ");
                        return cell;
                    });

            TableColumn<DispositivoVista, String> columnaFechaDelPreregistroVencimiento = new TableColumn<>("FechaDelPreregistroVencimiento");
            columnaFechaDelPreregistroVencimiento.setPrefWidth(270);
            columnaFechaDelPreregistroVencimiento.setCellValueFactory(data -> data.getValue().fechaPreregistroVencimientoProperty());
            columnaFechaDelPreregistroVencimiento.setStyle("-fx-alignment: CENTER-LEFT;");
            columnaFechaDelPreregistroVencimiento.setCellFactory(
                    tc -> {
                        TableCell<DispositivoVista, String> cell = new TableCell<>();
                        Text text = new Text();
                        cell.setGraphic(text);
                        text.textProperty().bind(cell.itemProperty());
                        cell.setAccessibleText("Fecha Del Preregistro Vencimiento ");
                        return cell;
                    });

            // Hidden column whose value handleSubmitDispositivoSeleccionado reads through the row
            // object.
            TableColumn<DispositivoVista, Integer> columnaIdDispositivoMovil = new TableColumn<>("IdDispositivoMovil");
            columnaIdDispositivoMovil.setPrefWidth(50);
            columnaIdDispositivoMovil.setCellValueFactory(data -> data.getValue().idDispositivoMovilProperty());
            columnaIdDispositivoMovil.setStyle("-fx-alignment: CENTER-LEFT;");
            columnaIdDispositivoMovil.setVisible(false);

            tableDispositivos.getColumns().add(columnaMarca);
            tableDispositivos.getColumns().add(columnaModelo);
            tableDispositivos.getColumns().add(columnaNombre);
            tableDispositivos.getColumns().add(columnaFechaDelPreregistro);
            tableDispositivos.getColumns().add(columnaFechaDelPreregistroVencimiento);
            tableDispositivos.getColumns().add(columnaIdDispositivoMovil);
            if (losDispositivosAMostrar != null)
            {
                // Rows keep the list order; each DevicePreregistration maps field by field onto a
                // DispositivoVista.
                for(DevicePreregistration elDispositivoAMostrar : losDispositivosAMostrar)
                {
                    tableDispositivos.getItems().add(new DispositivoVista(
                            elDispositivoAMostrar.brand,
                            elDispositivoAMostrar.model,
                            elDispositivoAMostrar.name,
                            elDispositivoAMostrar.preregistrationDate,
                            elDispositivoAMostrar.preregistrationExpirationDate,
                            elDispositivoAMostrar.mobileDeviceId));
                }
            }
        }

    public void setHostServices (HostServices hostServices) {
        this. hostServices = hostServices;
    }

    /**
     * Opens the support page in the system browser.
     */
    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event)
    {
        try
        {
            String sistemaOperativo = AppPaths.getOsName();

            // Example: "Mac OS X" lowercases to "mac os x", which contains "os x", so the AWT
            // Desktop path is taken; other systems use HostServices.
            if (sistemaOperativo.toLowerCase().contains("os x"))
            {
                Desktop.getDesktop().browse(new java.net.URL("https://www.help-desk.example/").toURI());
            }
            else
            {
                // A new Hyperlink only carries the address text handed to showDocument.
                hyperlink = new Hyperlink();
                hyperlink.setText("https://www.help-desk.example/");
                this.setHostServices(this.getHostServices());
                hostServices.showDocument(hyperlink.getText());
            }
        }
        catch (MalformedURLException e1)
        {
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

    /**
     * Runs on a mouse click in the table; a click that leaves nothing selected returns early and
     * leaves the button state unchanged.
     */
    @FXML
    protected void handleSubmitDispositivoSeleccionado(MouseEvent event)
    {
        final DispositivoVista elDispositivoSeleccionado = (DispositivoVista)tableDispositivos.getSelectionModel().getSelectedItem();
        if (elDispositivoSeleccionado == null)
            return;
        // Stored in a static field, so Siguiente reads the last clicked row.
        elIdDispositivoMovil = elDispositivoSeleccionado.getIdDispositivoMovil();
        btnSiguiente.setDisable(false);
    }

    /**
     * Chooses the next form from the sign token state.
     */
    @FXML
    protected void handleSubmitButtonSiguiente(ActionEvent event)
    {

        try
        {
            final TokenValidator elValidadorDeToken = new TokenValidator();
            boolean elTokenEstaActivo = elValidadorDeToken.isSignTokenValid();

            // The next form is created before this window is hidden; if either constructor throws,
            // the catch prints it and this window stays open.
            if(elTokenEstaActivo)
            {
                new FormularioRegistroMovilCargaDeDocumentoControlador(elIdDispositivoMovil);
            }
            else
            {
                new FormularioRegistroMovilCargaDeAutenticacionControlador(true);
            }
            ((Node)(event.getSource())).getScene().getWindow().hide();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the window and, only while connected, re-enables the console option so registration
     * can be started again.
     */
    @FXML
    protected void handleSubmitButtonCerrar(ActionEvent event)
    {
        try
        {
            // A state other than Conectado skips re-enabling the option but still hides the
            // window.
            if(AppState.getInstance().state == ConnectionState2.Conectado)
                ConsolaControlador.Instancia().HabiliteLaOpcionRegistroMovil();

            ((Node)(event.getSource())).getScene().getWindow().hide();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creating a JFXPanel starts the JavaFX toolkit if it is not running, which allows runLater
     * from a non-JavaFX thread.
     */
    @Override
    public void run()
    {
        // Initialize minimal toolkit
        new JFXPanel();

        Platform.runLater(new Runnable(){
            @Override
            public void run(){
                try
                {
                    // start builds Stage objects, so it must run on the FX thread; failures are
                    // only printed and no window appears.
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
