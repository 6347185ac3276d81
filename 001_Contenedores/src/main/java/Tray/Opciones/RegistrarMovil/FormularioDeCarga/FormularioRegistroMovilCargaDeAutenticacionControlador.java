package Tray.Opciones.RegistrarMovil.FormularioDeCarga;

import Contenedores.Firma.SignatureRequest;

import Coordinacion2.SigningFacade;

import Tray.Opciones.RegistrarMovil.FormularioRegistroMovilAutenticacionControlador;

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
public class FormularioRegistroMovilCargaDeAutenticacionControlador extends Application implements Runnable {

    /* Instancia única del controlador que corre dentro de JavaFX. habrá a lo
    *  sumo una sola instancia de este controlador.
    */
    private static FormularioRegistroMovilCargaDeAutenticacionControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private TextField lblMensaje;

    private ProgressPanel elIndicadorDeProgresoUI;

    private SwingWorker elProceso;
    private Stage stage;

    public FormularioRegistroMovilCargaDeAutenticacionControlador(){
        // Evita que JavaFX termine cuando se cierra la última ventana
        Platform.setImplicitExit(false);
    }

    /**
     * The boolean is not read. Only the first call creates the shared instance. Every call then
     * reruns run() on it, so start() builds a new Stage and worker and overwrites the stage and
     * elProceso fields.
     */
    public FormularioRegistroMovilCargaDeAutenticacionControlador(boolean seInvocoDesdeLaConsola){
        if (laInstancia == null){
            laInstancia = new FormularioRegistroMovilCargaDeAutenticacionControlador();
        }
        laInstancia.run();
    }

    /**
     * primaryStage is not used. Each call creates and shows its own Stage.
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
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioDeCarga/FormularioRegistroMovilCargaDeAutenticacionFx.fxml"));
        // load() injects the @FXML fields and calls initialize() before it returns, so the worker
        // is already running before the stage below exists. The FXML root must be a FlowPane or
        // this cast fails.
        flowPane = loader.load();

        // Color del borde del escenario
        flowPane.setStyle("-fx-border-color: #334261;");

        // Para descripción de la aplicación
        flowPane.setAccessibleText("Agente MIBEDEX Solicitud de autenticación");

        //Definimos la hoja de estilo multiplataforma
        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        // getResource returns null when the stylesheet is not on the classpath, and toExternalForm
        // then throws NullPointerException.
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        // Agregamos al root
        root.getChildren().add(flowPane);

        // Imagen en el componente final de la imagen del firma digital
        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        // This replaces any ImageView the FXML injected into this field. Only this new node is
        // added to root.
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
        // The separator spans x 30 to 476 (30 + 446), ending where the logo ends (443 + 33 = 476).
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
        stage.setTitle("Agente MIBEDEX Solicitud de autenticación");
        stage.titleProperty().set("Agente MIBEDEX Solicitud de autenticación");
        // Ponemos la ventana sin bordes. pues se define en el jfx
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // Bloquemos el formulario hasta que no se de una respuesta.
        stage.initModality(Modality.APPLICATION_MODAL);

        // lblMensaje comes from the FXML fx:id. initialize() already set its text during load().
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        // show() must stay after initStyle and initModality, which throw IllegalStateException on
        // a stage already shown.
        stage.show();
    }

    /** Este initialize es invocado por javaFX por debajo una vez hubo creado todo el formulario.
     */
    public void initialize(){
        AgregueElTexto();
        AgregueLaImplementacionAlProceso();
        // This is called on the JavaFX thread inside load(). doInBackground runs on a worker
        // thread and done() on the Swing event thread.
        elProceso.execute();
    }

    private void AgregueElTexto() {
        lblMensaje.setText("Cargando la derivación");
        lblMensaje.setAccessibleText("Cargando la derivación");
    }

    private SignatureRequest SoliciteLaAutenticacion() {
        SigningFacade elCoordinador = new SigningFacade();
        return elCoordinador.authenticate();
    }

    private void AgregueLaImplementacionAlProceso() {
        elProceso = new SwingWorker() {
            protected SignatureRequest consulteEnSegundoPlano() {
                SignatureRequest laRespuesta = SoliciteLaAutenticacion();
                return laRespuesta;
            }

            @Override
            protected void done() {
                // This fallback is kept when get() is interrupted or authenticate threw, so a
                // result is always passed on. A null returned by authenticate is passed on as
                // null.
                SignatureRequest laRespuesta = new SignatureRequest(false);
                try {
                    laRespuesta = (SignatureRequest) get();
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

    private void MuestreElResultadoObtenido(SignatureRequest laRespuesta) {
        // Cierro esta ventana
        // FRAGMENTO PARA EJECUTAR EN EL HILO UI DE JFX
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is queued to the JavaFX thread, so it runs only after the start() that
                    // assigned stage has returned, even if the worker finished first.
                    stage.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Abro el formulario de autenticación con la respuesta o en su modo de consola
        if (laRespuesta.successful) {
            // The next form is opened at once on the Swing thread, without waiting for hide(). On
            // failure it is opened with true instead of the response.
            new FormularioRegistroMovilAutenticacionControlador(laRespuesta);
        } else {
            new FormularioRegistroMovilAutenticacionControlador(true);
        }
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
                // This runs on the JavaFX thread. Platform.runLater needs the toolkit that the
                // JFXPanel above starts, or it throws IllegalStateException.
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
