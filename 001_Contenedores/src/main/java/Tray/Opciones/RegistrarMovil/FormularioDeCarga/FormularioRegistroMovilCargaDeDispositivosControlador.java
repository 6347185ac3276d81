package Tray.Opciones.RegistrarMovil.FormularioDeCarga;

import Contenedores.Firma.DeviceListResponse;

import Coordinacion2.SigningFacade;

import Tray.Opciones.RegistrarMovil.FormularioRegistroMovilListarControlador;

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
public class FormularioRegistroMovilCargaDeDispositivosControlador extends Application implements Runnable {

    /* Instancia única del controlador que corre dentro de JavaFX. habrá a lo
    *  sumo una sola instancia de este controlador.
    */
    private static FormularioRegistroMovilCargaDeDispositivosControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private TextField lblMensaje;

    private ProgressPanel elIndicadorDeProgresoUI;

    private SwingWorker elProceso;
    private Stage stage;

    public FormularioRegistroMovilCargaDeDispositivosControlador(){
        // Evita que JavaFX termine cuando se cierra la última ventana
        Platform.setImplicitExit(false);
    }

    /**
     * The boolean is ignored. The shared instance is created once, and each call runs run() on it
     * again, replacing its stage and elProceso with new ones.
     */
    public FormularioRegistroMovilCargaDeDispositivosControlador(boolean seInvocoDesdeLaConsola){
        if (laInstancia == null){
            laInstancia = new FormularioRegistroMovilCargaDeDispositivosControlador();
        }
        laInstancia.run();
    }

    /**
     * primaryStage is ignored. A new Stage is built on every call.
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
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioDeCarga/FormularioRegistroMovilCargaDeDispositivosFx.fxml"));
        // During load() the @FXML fields are injected and initialize() runs, starting the device
        // query before the stage is built. The FXML root has to be a FlowPane for this cast.
        flowPane = loader.load();

        // Color del borde del escenario
        flowPane.setStyle("-fx-border-color: #334261;");

        // Para descripción de la aplicación
        flowPane.setAccessibleText("Agente MIBEDEX Registro de dispositivo móvil");

        //Definimos la hoja de estilo multiplataforma
        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        // A missing stylesheet makes getResource return null, so toExternalForm throws
        // NullPointerException.
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        // Agregamos al root
        root.getChildren().add(flowPane);

        // Imagen en el componente final de la imagen del firma digital
        Image imageFooter;
        try (InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        // This overwrites any ImageView injected from the FXML. Only this instance is placed in
        // root.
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
        // The separator runs from x 30 to 476 (30 + 446), aligned with the logo's right edge (443
        // + 33).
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

        // lblMensaje must be declared by fx:id in the FXML. Its text was already set in
        // initialize().
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        // initStyle and initModality must come before show(). On a shown stage they throw
        // IllegalStateException.
        stage.show();
    }

    /** Este initialize es invocado por javaFX por debajo una vez hubo creado todo el formulario.
     */
    public void initialize(){
        AgregueElTexto();
        AgregueLaImplementacionAlProceso();
        // This runs on the JavaFX thread within load(). The query runs on a worker thread, and
        // done() runs on the Swing event thread.
        elProceso.execute();
    }

    private void AgregueElTexto() {
        lblMensaje.setText("Cargando los dispositivos a registrar");
        lblMensaje.setAccessibleText("Cargando los dispositivos a registrar");
    }

    private DeviceListResponse ObtengaLosDipositivosPorRegistrar() {
        SigningFacade elCoordinador = new SigningFacade();
        return elCoordinador.listDevices();
    }

    private void AgregueLaImplementacionAlProceso() {
        elProceso = new SwingWorker() {
            protected DeviceListResponse consulteEnSegundoPlano() {
                DeviceListResponse laRespuesta = ObtengaLosDipositivosPorRegistrar();
                return laRespuesta;
            }

            @Override
            protected void done() {
                // This default is used when get() is interrupted or listDevices threw, so the
                // list form always opens. A null from listDevices reaches it as null.
                DeviceListResponse laRespuesta = new DeviceListResponse(false);
                try {
                    laRespuesta = (DeviceListResponse) get();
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

    private void MuestreElResultadoObtenido(DeviceListResponse laRespuesta) {
        // Cierro esta ventana
        // FRAGMENTO PARA EJECUTAR EN EL HILO UI DE JFX
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs later on the JavaFX thread, after the start() that assigned stage
                    // has finished, even if the query returned first.
                    stage.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // ahora abro el formulario con la lista de dispositivos
        new FormularioRegistroMovilListarControlador(laRespuesta);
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
                // This executes on the JavaFX thread. runLater works only because the JFXPanel
                // above started the toolkit; without it runLater throws IllegalStateException.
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
