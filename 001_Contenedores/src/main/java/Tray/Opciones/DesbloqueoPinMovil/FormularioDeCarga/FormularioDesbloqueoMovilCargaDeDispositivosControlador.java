/*
 * Shows a modal loading window while the list of mobile devices is fetched in the background, then
 * hides it and opens the device-list form with the result. The boolean constructor reuses one
 * static instance, starts the JavaFX toolkit with a JFXPanel and queues start on the FX thread.
 * start loads the FXML with this object as controller, so FXMLLoader calls initialize, which sets
 * the message and starts a SwingWorker. The worker calls listDevices off the UI threads, and done
 * passes its response, or a failed default if the call threw, to the list form.
 */
package Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga;

import Coordinacion.SignatureService;

import Contenedores.Respuestas.DeviceListResponse;

import Tray.Opciones.DesbloqueoPinMovil.FormularioDesbloqueoMovilListarControlador;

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

public class FormularioDesbloqueoMovilCargaDeDispositivosControlador extends Application implements Runnable {

    /**
     * Shared across calls, so each new request runs start on the same object and replaces its
     * stage, worker and injected fields.
     */
    private static FormularioDesbloqueoMovilCargaDeDispositivosControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private TextField lblMensaje;

    private ProgressPanel elIndicadorDeProgresoUI;

    private SwingWorker elProceso;

    private Stage stage;

    public FormularioDesbloqueoMovilCargaDeDispositivosControlador() {
        // Keeps the FX runtime alive after this window is hidden, so the list form opened next can
        // still schedule work on the FX thread.
        Platform.setImplicitExit(false);
    }

    /**
     * The first call creates the shared instance; every call then opens a fresh loading window.
     */
    public FormularioDesbloqueoMovilCargaDeDispositivosControlador(boolean seInvocoDesdeLaConsola)
    {
        if (laInstancia == null) {
            laInstancia = new FormularioDesbloqueoMovilCargaDeDispositivosControlador();
        }
        laInstancia.run();
    }

    /**
     * A new Stage is built and shown below instead of the one passed in.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 508, 317, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDeCarga/FormularioDesbloqueoMovilCargaDeDispositivosFx.fxml"));
        // load invokes initialize before returning, so listDevices may already be running while
        // the window is assembled.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Desbloqueo de PIN móvil");

        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);


        Image imageFooter;
        // The try block closes the stream once the Image has read it.
        try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        //Creo el elemento para visualizar el logo
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0d);
        boximageFooter.setFitHeight(33.0d);
        // The logo ends at x = 443 + 33 = 476, the same point where the separator ends (30 + 446).
        boximageFooter.setLayoutX(443.0d);
        boximageFooter.setLayoutY(20.0d);

        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(446.0d);
        elSeparador.setMaxWidth(446.0d);
        elSeparador.setLayoutX(30.0d);
        elSeparador.setLayoutY(65.0d);
        root.getChildren().add(elSeparador);

        elIndicadorDeProgresoUI = new ProgressPanel();
        root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(216, 160));

        stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Desbloqueo de PIN móvil");
        stage.titleProperty().set("Agente MIBEDEX Desbloqueo de PIN móvil");
        // Style and modality must be set before show, or JavaFX rejects them.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);

        stage.initModality(Modality.APPLICATION_MODAL);

        // lblMensaje comes from the FXML through its fx:id and was already used by initialize
        // during load.
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        stage.show();
    }

    /**
     * The worker has to exist before execute, which is why the build step runs first.
     */
    public void initialize() {
        AgregueElTexto();
        AgregueLaImplementacionAlProceso();
        elProceso.execute();
    }

    private void AgregueElTexto()
    {
        this.lblMensaje.setText("Cargando los dispositivos a desbloquear");
        this.lblMensaje.setAccessibleText("Cargando los dispositivos a desbloquear");
    }

    /**
     * Runs on the worker thread with a new SignatureService for each fetch.
     */
    private DeviceListResponse ObtengaLosDipositivosPorRegistrar()
    {
        SignatureService elCoordinador = new SignatureService();

        return elCoordinador.listDevices();
    }

    private void AgregueLaImplementacionAlProceso()
    {
        this.elProceso = new SwingWorker()
        {
            // The background body: doInBackground delegates here, so the device query runs off the
            // Swing and FX threads.
            protected DeviceListResponse a()
            {
                DeviceListResponse laRespuesta;
                laRespuesta = ObtengaLosDipositivosPorRegistrar();
                return laRespuesta;
            }

            @Override
            protected void done() {
                // If get throws, this failed response is still passed on, so the list form always
                // opens.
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
                return a();
            }
        };
    }

    /**
     * The hide is queued to the FX thread because stage belongs to it; the queued hide cannot run
     * before start returns, since start itself runs on that thread.
     */
    private void MuestreElResultadoObtenido(DeviceListResponse laRespuesta)
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    stage.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Every result opens the list form, whether the query succeeded or failed.
        new FormularioDesbloqueoMovilListarControlador(laRespuesta);
    }

    @Override
    public void run() {
        // Starting the toolkit through a JFXPanel lets this run from a plain Swing or tray
        // context.
        new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });     // End of Platform.runLater


    }
}
