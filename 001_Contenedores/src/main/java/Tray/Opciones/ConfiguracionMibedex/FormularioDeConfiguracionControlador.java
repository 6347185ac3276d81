/*
 * Shows an undecorated JavaFX settings window for three options: keyboard shortcuts, automatic or
 * manual login, and accessibility mode. A constructor stores the platform's configuration option
 * in static fields, creates or reuses one shared controller and calls run, which starts the JavaFX
 * toolkit and opens the window on the FX thread. Loading the FXML calls initialize, which selects
 * the radio buttons from the stored configuration and attaches listeners that keep boolean flags
 * in step with the choices. Cancel resets AppState from the stored configuration. Accept saves the
 * flags, may start a connection, compares accessibility against AppState before changing it, and
 * then updates AppState and may restart the agent.
 */
package Tray.Opciones.ConfiguracionMibedex;

import Contenedores.ConfiguracionDeAplicacion;

import Tray.ConsolaControlador;
import Tray.Opciones.ConfiguracionMibedex.FormularioDeCarga.FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador;
import Tray.ConnectionTray;
import Tray.ConfigurationOption;
import Tray.LinuxConfigurationOption;
import Tray.AgentRestarter;
import Tray.HiloConexion;

import Estados.FeatureToggle;
import Estados.OptionToggle;
import Estados.ConnectionState2;
import Estados.ActivationMode;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import app.session.AppState;

/**
 * Acts as the JavaFX Application, the FXML controller and a Runnable. Objects made by the option
 * constructors only forward their work to laInstancia, which owns the window and the selection
 * flags.
 */
public class FormularioDeConfiguracionControlador extends Application implements Runnable {
    /**
     * The controller that every constructor reuses and that Instancia returns; it stays null until
     * a constructor that takes an option has run once.
     */
    private static FormularioDeConfiguracionControlador laInstancia;

    @FXML
    private FlowPane flowPane;
    @FXML
    private ImageView boximageFooter;

    @FXML
    private RadioButton rbHabilitarAtajos;
    @FXML
    private RadioButton rbDeshabilitarAtajos;

    @FXML
    private RadioButton rbInicioSesionAutomatico;
    @FXML
    private RadioButton rbInicioSesionManual;
    @FXML
    private TextArea lbMensajeInformacionInicioSesion;

    @FXML
    private RadioButton rbHabilitarAccesibilidad;
    @FXML
    private RadioButton rbDeshabilitarAccesibilidad;
    @FXML
    private TextArea lbMensajeInformacionAccesibilidad;
    @FXML
    private TextArea lbMensajeAdvertenciaAccesibilidad;

    @FXML
    private Button btnConfigurar;
    @FXML
    private Button btnCancelar;

    /**
     * Selection flags, set in initialize and then by the listeners; guardarLaConfiguracion and
     * actualizarElMenu read only the "enabled", "automatic" and "accessibility enabled" flags.
     */
    private boolean estanHabilitadosLosAtajos = false;
    private boolean estanDeshabilitadosLosAtajos = false;
    private boolean automaticoEstaSeleccionado = false;
    private boolean manualEstaSeleccionado = false;
    private boolean estaHabilitadoLaAccesibilidad = false;
    private boolean estaDeshabilitadoLaAccesibilidad = false;

    /**
     * Static, so the option given by the most recent constructor call is the one that laInstancia
     * reads and saves through.
     */
    private static ConfigurationOption laOpcionConfigurar;
    private static LinuxConfigurationOption laOpcionConfigurarLinux;
    /**
     * Selects whether login mode is read from and saved through laOpcionConfigurarLinux (true) or
     * laOpcionConfigurar (false).
     */
    private boolean EsLinux = false;

    public Stage stage;
    /**
     * Pointer position inside the scene when the mouse was pressed, used to drag the undecorated
     * window.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * Turning implicit exit off keeps the JavaFX runtime running after the window is hidden, so
     * the form can be opened again later in the same process.
     */
    public FormularioDeConfiguracionControlador()
    {
        Platform.setImplicitExit(false);
    }

    /**
     * Reuses the shared controller, marks it as non-Linux, stores the option and opens the window;
     * the object being built here is not the one that is shown.
     */
    public FormularioDeConfiguracionControlador(ConfigurationOption opcionConfigurar)
    {
        if (laInstancia == null) {
            laInstancia = new FormularioDeConfiguracionControlador();
        }
        laInstancia.EsLinux = false;
        laOpcionConfigurar = opcionConfigurar;
        laInstancia.run();
    }

    /**
     * Same flow as the other option constructor, but login mode goes through the Linux option,
     * which must be set before run so that initialize can read it.
     */
    public FormularioDeConfiguracionControlador (LinuxConfigurationOption opcionConfigurar)
    {
        if (laInstancia == null) {
            laInstancia = new FormularioDeConfiguracionControlador();
        }
        laInstancia.EsLinux = true;
        laOpcionConfigurarLinux = opcionConfigurar;
        // The Linux option has no shortcut or accessibility reads; these come from the same stored
        // configuration through a ConfigurationOption.
        laOpcionConfigurar = new ConfigurationOption();
        laInstancia.run();
    }

    /**
     * Returns null until a constructor that takes an option has run.
     */
    public static FormularioDeConfiguracionControlador Instancia(){
        return laInstancia;
    }

    /**
     * Can be called again on the same instance, and each call opens a new window with freshly
     * loaded controls.
     */
    @Override
    public void run() {
        // Creating a JFXPanel initializes the JavaFX toolkit
        new JFXPanel();
        // start must run on the FX application thread; an exception from start is only printed,
        // and the window then does not appear.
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

    /**
     * The primaryStage argument is ignored, and the window is the new Stage kept in the stage
     * field, which the drag handler moves.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        Scene scene = new Scene(root, 784, 452, Color.WHITE);
        FXMLLoader loader = new FXMLLoader();
        // Makes this instance the FXML controller, so the @FXML fields and handler methods are
        // bound to it rather than to a new object.
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ConfiguracionMibedex/FormularioConfiguracionFx.fxml"));
        // load injects the @FXML fields and then calls initialize, so the option fields must
        // already be set when this line runs.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");

        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);
        // The image is fully read while the Image is built, so the stream can be closed right
        // after.
        final InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        // Replaces any ImageView that FXML injected with one placed by code at 719,20, sized 33 by
        // 33.
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(719);
        boximageFooter.setLayoutY(20);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(722);
        elSeparador.setMaxWidth(722);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);
        stage = new Stage();
        // Records where in the scene the press happened, so the window keeps that point under the
        // pointer while dragging.
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        // Example: a press at scene point (100, 20) followed by a drag to screen point (600, 320)
        // moves the window to (500, 300).
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });
        stage.setScene(scene);
        stage.setTitle("Configuración de Agente MIBEDEX");
        stage.titleProperty().set("Configuración de Agente MIBEDEX");
        // With no title bar, the root's drag handlers are the only way to move the window.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // Gives the read-only text areas a text field role, presumably for screen readers.
        lbMensajeAdvertenciaAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lbMensajeInformacionAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lbMensajeInformacionInicioSesion.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        stage.show();

    }

    /**
     * Called by FXMLLoader after injection; every field it reads, including the static options,
     * must be set beforehand.
     */
    public void initialize()
    {
        InicialiceLaConfiguracionDeAtajos();
        InicialiceLaConfiguracionDeInicioDeSesion();
        InicialiceLaConfiguracionDeAccesibilidad();

    }

    /**
     * The starting selection comes from the stored configuration, never from AppState.
     */
    private void InicialiceLaConfiguracionDeAtajos(){
        if (EstanHabilitadosLosAtajos())
        {
            rbHabilitarAtajos.setSelected(true);
            estanHabilitadosLosAtajos = true;
            estanDeshabilitadosLosAtajos = false;
        }
        else
        {
            rbDeshabilitarAtajos.setSelected(true);
            estanDeshabilitadosLosAtajos = true;
            estanHabilitadosLosAtajos = false;
        }

        // Only the enable button is watched, so the flags change only when that button's selection
        // flips. Turning shortcuts on without a registered native hook opens the accessibility
        // permission form.
        rbHabilitarAtajos.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> obs,
                                final Boolean wasPreviouslySelected, final Boolean isNowSelected) {
                estanHabilitadosLosAtajos = false;
                estanDeshabilitadosLosAtajos = false;
                if (isNowSelected){
                    estanHabilitadosLosAtajos = isNowSelected;
                    // The permission form opens each time shortcuts are selected while the hook is
                    // missing.
                    if (!AppState.getInstance().nativeHookRegistered) {
                        new FormularioPermisoAccesibilidadControlador(true);
                    }
                }
                else{
                    estanDeshabilitadosLosAtajos = isNowSelected;
                }
            }
        });
    }

    /**
     * The info text under the login options describes whichever mode is selected.
     */
    private void InicialiceLaConfiguracionDeInicioDeSesion(){
        if (EstaAutomaticoSeleccionado())
        {
            rbInicioSesionAutomatico.setSelected(true);
            automaticoEstaSeleccionado = true;
            manualEstaSeleccionado = false;
            lbMensajeInformacionInicioSesion.setText("MIBEDEX inicia sesión automáticamente al detectar una tarjeta insertada en el lector.");
        }
        else
        {
            rbInicioSesionManual.setSelected(true);
            manualEstaSeleccionado = true;
            automaticoEstaSeleccionado = false;
            lbMensajeInformacionInicioSesion.setText("MIBEDEX requiere presionar la opción del menú \"Conectar\" para iniciar sesión.");
        }

        // Deselecting the automatic button sets the text back to the manual description.
        rbInicioSesionAutomatico.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> obs,
                                final Boolean wasPreviouslySelected, final Boolean isNowSelected) {
                automaticoEstaSeleccionado = false;
                manualEstaSeleccionado = false;

                if (isNowSelected)
                {
                    automaticoEstaSeleccionado = isNowSelected;
                    lbMensajeInformacionInicioSesion.setText("MIBEDEX inicia sesión automáticamente al detectar una tarjeta insertada en el lector.");
                }
                else {
                    manualEstaSeleccionado = isNowSelected;
                    lbMensajeInformacionInicioSesion.setText("MIBEDEX requiere presionar la opción del menú \"Conectar\" para iniciar sesión.");
                }
            }
        });

    }

    /**
     * With accessibility on, popups wait for a key combination or button, so a missing native hook
     * leads to a warning and shows the Configurar button.
     */
    private void InicialiceLaConfiguracionDeAccesibilidad(){
        if (EstaHabilitadoLaAccesibilidad())
        {
            rbHabilitarAccesibilidad.setSelected(true);
            estaHabilitadoLaAccesibilidad = true;
            estaDeshabilitadoLaAccesibilidad = false;
            lbMensajeInformacionAccesibilidad.setText("Al realizar firmas o autenticaciones, las ventanas emergentes de firma digital no se mostrarán hasta que el usuario presione el botón Mostrar ventana o ejecute la siguiente combinación de teclas Ctrl + Option + S.");
            // nativeHookRegistered is read once here; later changes update the warning only when
            // the listener's branches run.
            if (!AppState.getInstance().nativeHookRegistered) {
                lbMensajeAdvertenciaAccesibilidad.setText("No posee permisos de Accesibilidad en la máquina, para configurarlos presione el botón [Configurar].");
                btnConfigurar.setVisible(true);
            }
            else {
                btnConfigurar.setVisible(false);
            }
        }
        else
        {
            rbDeshabilitarAccesibilidad.setSelected(true);
            estaDeshabilitadoLaAccesibilidad = true;
            estaHabilitadoLaAccesibilidad = false;
            lbMensajeInformacionAccesibilidad.setText("Al realizar firmas o autenticaciones, se mostrarán las ventanas emergentes de firma digital de manera automática.");
            lbMensajeAdvertenciaAccesibilidad.setText("");
            btnConfigurar.setVisible(false);
        }

        // Turning accessibility on without a native hook opens the permission form rather than
        // showing the warning text; turning it off clears the warning and hides Configurar.
        rbHabilitarAccesibilidad.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> obs,
                                final Boolean wasPreviouslySelected, final Boolean isNowSelected) {
                estaHabilitadoLaAccesibilidad = false;
                estaDeshabilitadoLaAccesibilidad = false;
                if (isNowSelected)
                {
                    estaHabilitadoLaAccesibilidad = isNowSelected;
                    lbMensajeInformacionAccesibilidad.setText("Al realizar firmas o autenticaciones, las ventanas emergentes de firma digital no se mostrarán hasta que el usuario presione el botón Mostrar ventana o ejecute la siguiente combinación de teclas Ctrl + Option + S.");
                    if (!AppState.getInstance().nativeHookRegistered) {
                        new FormularioPermisoAccesibilidadControlador(true);
                    }

                }
                else {
                    estaDeshabilitadoLaAccesibilidad = isNowSelected;
                    lbMensajeInformacionAccesibilidad.setText("Al realizar firmas o autenticaciones, se mostrarán las ventanas emergentes de firma digital de manera automática.");
                    lbMensajeAdvertenciaAccesibilidad.setText("");
                    btnConfigurar.setVisible(false);

                }
            }
        });
    }

    /**
     * Reads through laOpcionConfigurar on every platform; on Linux that option is a fresh
     * ConfigurationOption built by the constructor.
     */
    private boolean EstanHabilitadosLosAtajos(){
        return laOpcionConfigurar.isShortcutsEnabled();
    }

    /**
     * Only the login mode depends on the platform; the other two reads always use
     * laOpcionConfigurar.
     */
    private boolean EstaAutomaticoSeleccionado(){
        boolean EstaAutomaticoSeleccionado;
        if (laInstancia.EsLinux)
            EstaAutomaticoSeleccionado = laOpcionConfigurarLinux.isAutomaticLogin();
        else
            EstaAutomaticoSeleccionado = laOpcionConfigurar.isAutomaticLogin();
        return EstaAutomaticoSeleccionado;
    }

    private boolean EstaHabilitadoLaAccesibilidad(){
        return laOpcionConfigurar.isAccessibilityEnabled();
    }

    /**
     * Discards the choices made in the form: nothing is saved, and AppState is reset from the
     * stored configuration.
     */
    @FXML
    protected void handleSubmitButtonCancelar(ActionEvent event) {
        try {
            // The configuration menu entry is re-enabled only while the connection state is
            // Conectado.
            if (AppState.getInstance().state.getValue() == ConnectionState2.Conectado.getValue())
            {
                if (laInstancia.EsLinux)
                    laOpcionConfigurarLinux.menuItem.setEnabled(true);
                else
                    ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion();
            }

            // Each AppState setting is rebuilt from the stored value, so changes made by the
            // listeners while the form was open are overwritten.
            if (EstanHabilitadosLosAtajos())
                AppState.getInstance().shortcuts = OptionToggle.Habilitado;
            else
                AppState.getInstance().shortcuts = OptionToggle.Deshabilitado;

            if (EstaAutomaticoSeleccionado())
                AppState.getInstance().startMode = ActivationMode.Automatico;
            else
                AppState.getInstance().startMode = ActivationMode.Manual;

            if (EstaHabilitadoLaAccesibilidad())
                AppState.getInstance().accessibility = FeatureToggle.Habilitado;
            else
                AppState.getInstance().accessibility = FeatureToggle.Deshabilitado;

            // Hides the window that holds the pressed button; the window is not closed for good,
            // since implicit exit is off.
            final Node source = (Node) event.getSource();
            final Window window = source.getScene().getWindow();
            window.hide();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves, connects, reloads if accessibility changed, and then updates AppState. This order
     * matters, because actualizarElMenu can restart the agent.
     */
    @FXML
    protected void handleSubmitButtonAceptar(ActionEvent event) {
        try {
            // notify requires holding laInstancia's monitor, and it wakes one thread waiting on
            // that monitor before the save runs.
            synchronized(laInstancia) {
                laInstancia.notify();
                ConfiguracionDeAplicacion laConfiguracion = guardarLaConfiguracion();
                conectarDesdeConfiguracion();
                // Notifications are active exactly when the new accessibility setting is
                // Deshabilitado.
                boolean lasNotificacionesActivas = ObtengaLasNotificacionesActivas(laConfiguracion);
                // AppState.accessibility still holds the previous value here, so this must run
                // before anything updates it.
                if ( SeCambioLaConfiguracionDeAccesibilidad(laConfiguracion))
                {
                    // When accessibility changed, the loading form runs and the configuration menu
                    // entry is not re-enabled on this path.
                    new FormularioConfiguracionMibedexCargaDeActualizacionDatosControlador(lasNotificacionesActivas);
                }
                else
                {
                    // With accessibility unchanged, the configuration entry is re-enabled only
                    // while the connection state is Conectado.
                    if (AppState.getInstance().state.getValue() == ConnectionState2.Conectado.getValue())
                       ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion();
                }
                // Runs after the accessibility comparison, which depends on AppState still holding
                // the old value.
                actualizarElMenu();
            }
            // The window is hidden outside the synchronized block; an exception anywhere above is
            // printed and leaves the window open.
            final Node source = (Node) event.getSource();
            final Window window = source.getScene().getWindow();
            window.hide();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the accessibility permission form again; any failure is printed.
     */
    @FXML
    protected void handleSubmitButtonConfigurar(ActionEvent event) {
        try {
            new FormularioPermisoAccesibilidadControlador(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the configuration from the current flags, saves it through the platform's option and
     * returns it to the caller.
     */
    public ConfiguracionDeAplicacion guardarLaConfiguracion() {

        ConfiguracionDeAplicacion laConfiguracion = new ConfiguracionDeAplicacion();
        // Example: shortcuts on, manual login and accessibility off give Habilitado, Manual and
        // Deshabilitado.
        laConfiguracion.Atajos = (estanHabilitadosLosAtajos ?  OptionToggle.Habilitado : OptionToggle.Deshabilitado);
        laConfiguracion.Inicio =  (automaticoEstaSeleccionado ?  ActivationMode.Automatico : ActivationMode.Manual);
        laConfiguracion.Accesibilidad = (estaHabilitadoLaAccesibilidad ?  FeatureToggle.Habilitado : FeatureToggle.Deshabilitado);
        // Saving goes through the same platform option that EstaAutomaticoSeleccionado reads from.
        if (laInstancia.EsLinux)
            laOpcionConfigurarLinux.saveConfiguration(laConfiguracion);
        else
            laOpcionConfigurar.saveConfiguration(laConfiguracion);

        return laConfiguracion;
    }

    /**
     * shortcuts is Habilitado only when shortcuts are on and the native hook is registered. Every other
     * case disables it and restarts the agent, including shortcuts on in non-silent mode.
     */
    public void actualizarElMenu()
    {

        if (estanHabilitadosLosAtajos && AppState.getInstance().nativeHookRegistered){
            AppState.getInstance().shortcuts = OptionToggle.Habilitado;
        }
        else
        {
            AppState.getInstance().shortcuts = OptionToggle.Deshabilitado;
            AgentRestarter elCoordinador = new AgentRestarter();
            elCoordinador.restart();
        }

        // startMode follows the form's choice, not the stored configuration.
        if(!automaticoEstaSeleccionado)
            AppState.getInstance().startMode = ActivationMode.Manual;
        else
            AppState.getInstance().startMode = ActivationMode.Automatico;

    }

    /**
     * Connects only when automatic login is selected. The connection runs on its own HiloConexion
     * thread, so the FX thread does not wait on it.
     */
    private void conectarDesdeConfiguracion() {
        if (automaticoEstaSeleccionado)
        {
            // Called only for its side effect, before the static sessionHandler is read on the
            // next line.
            ConnectionTray.getInstance();
            HiloConexion elHilo = new HiloConexion(ConnectionTray.sessionHandler);
            elHilo.start();
        }

    }

    /**
     * Public so other code can force the options off; it changes the form's controls and flags but
     * saves nothing.
     */
    public void DeshabilitarAtajosYAccesibilidad()
    {
        if (estanHabilitadosLosAtajos)
        {
            rbDeshabilitarAtajos.setSelected(true);
            estanDeshabilitadosLosAtajos = true;
        }

        // This branch runs only when the stored accessibility setting is off, which is not the
        // same as the current radio selection.
        if (!EstaHabilitadoLaAccesibilidad())
        {
            rbDeshabilitarAccesibilidad.setSelected(true);
            estaDeshabilitadoLaAccesibilidad = true;
            lbMensajeInformacionAccesibilidad.setText("Al realizar firmas o autenticaciones, se mostrarán las ventanas emergentes de firma digital de manera automática.");
            lbMensajeAdvertenciaAccesibilidad.setText("");
            btnConfigurar.setVisible(false);
        }
    }

    /**
     * Returns the opposite of the accessibility setting: Habilitado gives false, Deshabilitado
     * gives true.
     */
    private boolean ObtengaLasNotificacionesActivas(ConfiguracionDeAplicacion laConfiguracion) {
        boolean lasNotificacionesActivas;

        if(laConfiguracion.Accesibilidad == FeatureToggle.Habilitado)
            lasNotificacionesActivas = false;
        else
            lasNotificacionesActivas = true;

        return lasNotificacionesActivas;
    }

    /**
     * Compares the new value against AppState.accessibility, which is correct only until something
     * updates AppState.
     */
    private boolean SeCambioLaConfiguracionDeAccesibilidad(ConfiguracionDeAplicacion laConfiguracion) {
        boolean seCambio;

        if (AppState.getInstance().accessibility == laConfiguracion.Accesibilidad)
            seCambio = false;
        else
            seCambio = true;

        return seCambio;
    }
}
