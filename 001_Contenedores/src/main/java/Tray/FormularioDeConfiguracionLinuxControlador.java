/*
 * Shows a borderless, modal window for choosing automatic or manual session start and applies the
 * choice to the shared application state. Each constructor sets up one shared static instance with
 * the caller's option (general or Linux, recorded in EsLinux) and calls run(), which queues
 * start() on the JavaFX thread. Loading the FXML runs initialize(), which preselects a radio
 * button from the stored option and listens for changes that write AppState.startMode at once.
 * Aceptar saves the choice and may start a connection thread; Cancelar restores the stored mode.
 * Both re-enable the configuration entry only while disconnected.
 */
package Tray;

import Contenedores.ConfiguracionDeAplicacion;
import Estados.ActivationMode;
import Estados.ConnectionState2;
import app.session.AppState;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FormularioDeConfiguracionLinuxControlador extends Application implements Runnable{

    //Singleton para manejar el formulario
    private static FormularioDeConfiguracionLinuxControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private RadioButton rbAutomatico;

    @FXML
    private RadioButton rbManual;

    @FXML
    private Button btnCancelar;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private Label lbMensajeInformacion;

    /**
     * Flags that mirror the radio selection; automaticoEstaSeleccionado decides what Aceptar saves
     * and whether it connects.
     */
    private boolean automaticoEstaSeleccionado = false;
    private boolean manualEstaSeleccionado = false;

    /**
     * Static, unlike EsLinux, so the option passed to any constructor is held by the class; only
     * the one matching the shared instance's EsLinux is read.
     */
    private static ConfigurationOption laOpcionConfigurar;
    private static LinuxConfigurationOption laOpcionConfigurarLinux;
    private boolean EsLinux=false;

    private double xOffset = 0;
    private double yOffset = 0;

    public FormularioDeConfiguracionLinuxControlador(){//Evita que JavaFX termine al cerrarse la ultima ventana.
        Platform.setImplicitExit(false);
    }

    /**
     * Reuses the shared instance if present; a later call with the other option type flips EsLinux
     * but leaves the earlier static option in place.
     */
    public FormularioDeConfiguracionLinuxControlador(ConfigurationOption laOpcionConfigurar) {

        if(laInstancia==null){
            laInstancia = new FormularioDeConfiguracionLinuxControlador();
        }
        laInstancia.EsLinux =false;
        FormularioDeConfiguracionLinuxControlador.laOpcionConfigurar = laOpcionConfigurar;
        laInstancia.run();
    }

    public FormularioDeConfiguracionLinuxControlador(LinuxConfigurationOption laOpcionConfigurarLinux) {

        if(laInstancia==null){
            laInstancia = new FormularioDeConfiguracionLinuxControlador();
        }
        laInstancia.EsLinux =true;
        FormularioDeConfiguracionLinuxControlador.laOpcionConfigurarLinux = laOpcionConfigurarLinux;
        laInstancia.run();
    }

    @Override
    public void run() {
        // Inicializa el toolkit de JavaFX
        new JFXPanel();
        // start() must run on the JavaFX application thread, which creates and shows the Stage;
        // any exception it raises is only printed.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                try {
                    laInstancia.start(new Stage());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        Group root = new Group();
        Scene scene = new Scene(root, 502, 356, Color.WHITE);

        // Instantiate a new Loader
        FXMLLoader loader = new FXMLLoader();
        // Binding this object as controller makes FXMLLoader inject the radio buttons and label
        // and call initialize() inside load(), before the footer and handlers are added.
        loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/FormularioConfiguracionLinuxFx.fxml"));
        this.flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");

        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(this.flowPane);

        //Agrega la imagen del footer
        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        // Uses the same footer layout as the about window: the 33-pixel logo at x 437 ends at 470,
        // level with the separator's right edge (30 + 440).
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(437);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(440);
        elSeparador.setMaxWidth(440);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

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
                // Window position is cursor screen position minus press offset, e.g. a press at
                // scene (100, 20) dragged to screen (600, 400) puts the window at (500, 380).
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
        });

        primaryStage.setScene(scene);
        primaryStage.setTitle("Configuración de Agente MIBEDEX");
        primaryStage.titleProperty().set("Configuración de Agente MIBEDEX");
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        primaryStage.show();

    }

    public void initialize() {
            // Preselects from the stored option rather than from AppState.startMode, so the window
            // opens on the saved mode; manualEstaSeleccionado is set only in the manual branch.
            if(EstaAuntomaticoSeleccionado()){
                rbAutomatico.setSelected(true);
                automaticoEstaSeleccionado = true;
                lbMensajeInformacion.setText("MIBEDEX inicia sesión automáticamente al detectar una tarjeta insertada en el lector.");
            }else{
                rbManual.setSelected(true);
                automaticoEstaSeleccionado = false;
                manualEstaSeleccionado = true;
                lbMensajeInformacion.setText("MIBEDEX requiere presionar la opción del menú \"Conectar\" para iniciar sesión.");
            }

            // Only rbAutomatico is observed; each change resets both flags and then writes the
            // label and AppState.startMode immediately, so the mode changes before Aceptar is
            // pressed and Cancelar must restore it.
            rbAutomatico.selectedProperty().addListener(new javafx.beans.value.ChangeListener<Boolean>() {
                @Override
                public void changed(final javafx.beans.value.ObservableValue<? extends Boolean> obs, final Boolean wasPreviouslySelected, final Boolean isNowSelected) {
                    automaticoEstaSeleccionado = false;
                    manualEstaSeleccionado = false;
                    if (isNowSelected) {
                        automaticoEstaSeleccionado =  isNowSelected;
                        lbMensajeInformacion.setText("MIBEDEX inicia sesión automáticamente al detectar una tarjeta insertada en el lector.");
                        AppState.getInstance().startMode = ActivationMode.Automatico;
                    }else{
                        manualEstaSeleccionado = isNowSelected;
                        lbMensajeInformacion.setText("MIBEDEX requiere presionar la opción del menú \"Conectar\" para iniciar sesión.");
                        AppState.getInstance().startMode = ActivationMode.Manual;
                    }
                }
            });
    }

    /**
     * Reads isAutomaticStartup from the option that matches the shared instance's EsLinux; both
     * initialize() and Cancelar use it as the saved state.
     */
    private boolean EstaAuntomaticoSeleccionado(){
        boolean EstaAuntomaticoSeleccionado;
        if(laInstancia.EsLinux){
            EstaAuntomaticoSeleccionado = laOpcionConfigurarLinux.isAutomaticStartup();
        }else{
            EstaAuntomaticoSeleccionado = laOpcionConfigurar.isAutomaticStartup();
        }
        return EstaAuntomaticoSeleccionado;
    }

    @FXML
    protected void handleSubmitButtonCancelar(MouseEvent event) {
                try
                {
                    // Compares the states by numeric value; the configuration entry is re-enabled
                    // only when disconnected, through the Linux menu item or the console
                    // controller.
                    if(AppState.getInstance().state.getValue()== ConnectionState2.Desconectado.getValue()){
                        if(laInstancia.EsLinux){
                            laOpcionConfigurarLinux.menuItem.setEnabled(true);
                        }else{
                            ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion();
                        }
                    }
                    // Nothing was saved, so this reloads the mode from the stored option and
                    // undoes any change the radio listener made to AppState.startMode.
                    if(EstaAuntomaticoSeleccionado()){
                        AppState.getInstance().startMode = ActivationMode.Automatico;
                    }else{
                        AppState.getInstance().startMode = ActivationMode.Manual;
                    }
                    ((Node)(event.getSource())).getScene().getWindow().hide();
                } catch (Exception e){
                    e.printStackTrace();
                }
    }


    @FXML
    protected void handleSubmitButtonAceptar(MouseEvent event) {
            try
               {
                    // The monitor is held through saving, updating the mode and connecting, so a
                    // thread woken by notify() can resume only after all three have finished.
                    synchronized (laInstancia) {
                        laInstancia.notify();
                        // Saving comes before connecting, so any connection thread starts only
                        // after saveConfiguration has returned.
                        guardarLaConfiguracion();
                        actualizarElMenu();
                        conectarDesdeConfiguracion();
                    }
                    if(AppState.getInstance().state.getValue()== ConnectionState2.Desconectado.getValue()){
                        if(laInstancia.EsLinux){
                            laOpcionConfigurarLinux.menuItem.setEnabled(true);
                        }else{
                            ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion();
                        }
                    }
                    ((Node)(event.getSource())).getScene().getWindow().hide();
                } catch (Exception e){
                e.printStackTrace();
            }
    }

    public void guardarLaConfiguracion() {
        // A fresh ConfiguracionDeAplicacion is saved with only Inicio set from the current selection.
        ConfiguracionDeAplicacion laConfiguracion  = new ConfiguracionDeAplicacion();

        // Inicio is taken from the flag kept by initialize() and the listener, not read from the
        // radio buttons here.
        laConfiguracion.Inicio = automaticoEstaSeleccionado ? ActivationMode.Automatico : ActivationMode.Manual;
        if(laInstancia.EsLinux){
            // The option matching EsLinux performs the save; the other static option is ignored.
            laOpcionConfigurarLinux.saveConfiguration(laConfiguracion);
        }else {
            laOpcionConfigurar.saveConfiguration(laConfiguracion);
        }
    }

    public void actualizarElMenu() {
        // Writes only AppState.startMode, the same value the radio listener already set; no menu
        // item is touched.
        if (!automaticoEstaSeleccionado) {
            AppState.getInstance().startMode = ActivationMode.Manual;
        }else{
            AppState.getInstance().startMode = ActivationMode.Automatico;
        }

    }

    private void conectarDesdeConfiguracion(){
        // A connection is started only for automatic mode; choosing manual leaves the connection
        // state as it is.
        if (automaticoEstaSeleccionado) {
            // Called before the static sessionHandler is read; its return value is unused.
            ConnectionTray.getInstance();
            HiloConexion elHilo = new HiloConexion(ConnectionTray.sessionHandler);
            elHilo.start();
        }
    }
}
