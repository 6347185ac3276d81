package Tray.Opciones.RegistrarMovil.FormularioDeCarga;

import Contenedores.Firma.DeviceRegistration;

import Coordinacion2.SigningFacade;

import Tray.Opciones.RegistrarMovil.FormularioRegistroMovilAcuerdoControlador;

import actualizador.vista.ProgressPanel;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.SwingWorker;

// Tienen que extender de Application y además implementamos el Runnable
public class FormularioRegistroMovilCargaDeDocumentoControlador extends Application implements Runnable {

    /* Instancia única del controlador que corre dentro de JavaFX. habrá a lo
    *  sumo una sola instancia de este controlador.
    */
    private static FormularioRegistroMovilCargaDeDocumentoControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private TextField lblMensaje;

    /**
     * This is static so the value given to a throwaway object built by the int constructor reaches
     * the shared laInstancia.
     */
    private static int elIdDispositivoMovil;

    private ProgressPanel elIndicadorDeProgresoUI;

    private SwingWorker elProceso;
    private Stage stage;

    public FormularioRegistroMovilCargaDeDocumentoControlador(){
        // Evita que JavaFX termine cuando se cierra la última ventana
        Platform.setImplicitExit(false);
    }

    /**
     * Only the first call creates the shared instance. Every call stores the id and reruns run()
     * on it, replacing its stage and elProceso.
     */
    public FormularioRegistroMovilCargaDeDocumentoControlador(int elIdDispositivoMovil){
        if (laInstancia == null){
            laInstancia = new FormularioRegistroMovilCargaDeDocumentoControlador();
        }
        // This must be set before run(), since the worker reads it later. A second call before
        // that read changes the id the first query uses.
        FormularioRegistroMovilCargaDeDocumentoControlador.elIdDispositivoMovil = elIdDispositivoMovil;
        laInstancia.run();
    }

    /**
     * primaryStage is not used. Each call creates its own Stage.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {

        // Crea un grupo para ligar en este luego todos los componentes
        Group root = new Group();

        // Le damos el foco de traversal
        root.setFocusTraversable (true);

        // Definimos el tamaño del escenario
        Scene scene = new Scene(root, 508, 317, Color.WHITE);

        // Leemos el fxml que nos machea todos los botones y componentes la pantalla.
        FXMLLoader loader = new FXMLLoader();

        // Definimos el controlador
        loader.setController(this);

        // Cargamos los elementos del fxml desde recursos
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioDeCarga/FormularioRegistroMovilCargaDeDocumentoFx.fxml"));
        // load() injects the @FXML fields and calls initialize(), which already starts the query
        // for elIdDispositivoMovil. The FXML root must be a FlowPane.
        flowPane = loader.load();

        // Color del borde del escenario
        flowPane.setStyle("-fx-border-color: #334261;");

        // Para descripción de la aplicación
        flowPane.setAccessibleText("Agente MIBEDEX Registro de dispositivo móvil");

        //Definimos la hoja de estilo multiplataforma
        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        // If the stylesheet is not found, getResource yields null and toExternalForm throws
        // NullPointerException.
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        // Agregamos al root
        root.getChildren().add(flowPane);

        // Imagen en el componente final de la imagen del firma digital
        Image imageFooter;
        try (InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        // Any ImageView injected from the FXML is replaced here. Only this one is added to root.
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        // Definimos el tamaño de la imagen
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(443);
        boximageFooter.setLayoutY(20);
        // Agregamos la imagen, en el root.
        root.getChildren().addAll(boximageFooter);

        // Definimos el separador
        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        // The separator covers x 30 to 476 (30 + 446), matching the logo's right edge (443 + 33 =
        // 476).
        elSeparador.setMinWidth(446);
        elSeparador.setMaxWidth(446);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        // Agregamos el separador
        root.getChildren().add(elSeparador);

        // Agregamos el indicador de progreso
        elIndicadorDeProgresoUI = new ProgressPanel();
        root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(216, 160));

        //Definiciones Generales del frame
        stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Registro de dispositivo móvil");
        stage.titleProperty().set("Agente MIBEDEX Registro de dispositivo móvil");
        // Ponemos la ventana sin bordes. pues se define en el jfx
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // Bloquemos el formulario hasta que no se de una respuesta.
        stage.initModality(Modality.APPLICATION_MODAL);

        // lblMensaje is injected through its fx:id. initialize() set its text earlier during
        // load().
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        // show() has to follow initStyle and initModality, which throw IllegalStateException once
        // the stage is shown.
        stage.show();
    }

    /** Este initialize es invocado por javaFX por debajo una vez hubo creado todo el formulario.
     */
    public void initialize(){
        AgregueElTexto();
        AgregueLaImplementacionAlProceso();
        // This is called on the JavaFX thread inside load(). ObtengaLaInformacion runs on a worker
        // thread, and done() on the Swing event thread.
        elProceso.execute();
    }

    private void AgregueElTexto() {
        lblMensaje.setText("Cargando la información del documento");
        lblMensaje.setAccessibleText("Cargando la información del documento");
    }

    private DeviceRegistration ObtengaLaInformacion() {
        SigningFacade elCoordinador = new SigningFacade();
        // This reads the static id on the worker thread, at query time, not when the form was
        // requested.
        return elCoordinador.requestDeviceData(FormularioRegistroMovilCargaDeDocumentoControlador.elIdDispositivoMovil);
    }

    private void AgregueLaImplementacionAlProceso() {
        elProceso = new SwingWorker() {
            protected DeviceRegistration consulteEnSegundoPlano() {
                DeviceRegistration laRespuesta = ObtengaLaInformacion();
                return laRespuesta;
            }

            @Override
            protected void done() {
                // This is kept when get() is interrupted or requestDeviceData threw, so the
                // agreement form always opens. A null result is passed on as null.
                DeviceRegistration laRespuesta = new DeviceRegistration(false);
                try {
                    laRespuesta = (DeviceRegistration) get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                MuestreElResultadoObtenido(laRespuesta);
            }

            @Override
            protected Object doInBackground() throws Exception {
                return consulteEnSegundoPlano();
            }
        };
    }

    private void MuestreElResultadoObtenido(DeviceRegistration laRespuesta) {
        // Cierro esta ventana
        // FRAGMENTO PARA EJECUTAR EN EL HILO UI DE JFX
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is queued on the JavaFX thread, so it runs after the start() that set
                    // stage has returned.
                    stage.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // ahora abro el formulario del acuerdo con la información obtenida
        new FormularioRegistroMovilAcuerdoControlador(laRespuesta);
    }

    /** Método invocado por la implementación del "Runnable".
     * Crea el formulario dentro del hilo de UI de javaFX.
     */
    @Override
    public void run(){

        // Instala el componente de javaFX. es una dependencia.
        @SuppressWarnings("unused")
        final JFXPanel fxPanel = new JFXPanel();

        // Hace que suceda dentro del manager de UI de javafx
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // This runs on the JavaFX thread. It relies on the JFXPanel above having started
                // the toolkit, without which runLater throws IllegalStateException.
                try {
                    // INSTANCIA DE LA CLASE
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
