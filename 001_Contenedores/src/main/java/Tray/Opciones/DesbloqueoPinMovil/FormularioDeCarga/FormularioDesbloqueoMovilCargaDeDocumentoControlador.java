/*
 * Shows a modal loading window while the information for one mobile device is fetched in the
 * background, then hides it and opens the agreement form with that result. The int constructor
 * stores the device id in a static field, reuses one static instance and queues start on the FX
 * thread after a JFXPanel starts the toolkit. Loading the FXML with this object as controller
 * makes FXMLLoader call initialize, which sets the message and launches a SwingWorker. The worker
 * reads the stored id and calls getDeviceInfo, and done forwards the response, or a failed default
 * if the call threw, to the next form.
 */
package Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga;

import Coordinacion.SignatureService;

import Contenedores.Respuestas.RegisterDeviceResponse;

import Tray.Opciones.DesbloqueoPinMovil.FormularioDesbloqueoMovilAcuerdoControlador;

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

public class FormularioDesbloqueoMovilCargaDeDocumentoControlador extends Application implements Runnable {

    /**
     * Created once and reused, so every request replaces this object's stage, worker and FXML
     * fields.
     */
    private static FormularioDesbloqueoMovilCargaDeDocumentoControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private TextField lblMensaje;

    /**
     * Static, so it holds the id from the latest constructor call; the worker reads it when it
     * runs, not when the form was requested.
     */
    private static int elIdDispositivoMovil;

    private ProgressPanel elIndicadorDeProgresoUI;

    private SwingWorker elProceso;

    private Stage stage;

    public FormularioDesbloqueoMovilCargaDeDocumentoControlador() {
        // Stops the FX runtime from exiting when this window hides before the agreement form
        // appears.
        Platform.setImplicitExit(false);
    }

    public FormularioDesbloqueoMovilCargaDeDocumentoControlador(int elIdDispositivoMovil)
    {
        if (laInstancia == null) {
            laInstancia = new FormularioDesbloqueoMovilCargaDeDocumentoControlador();
        }

        // The id is stored before run so that the worker, started later through start and
        // initialize, reads this request's device.
        FormularioDesbloqueoMovilCargaDeDocumentoControlador.elIdDispositivoMovil = elIdDispositivoMovil;
        laInstancia.run();
    }

    /**
     * The stage that is shown is created below; the parameter is not used for display.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 508, 317, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDeCarga/FormularioDesbloqueoMovilCargaDeDocumentoFx.fxml"));
        // initialize runs inside this load call, so the device query can start before the stage
        // exists; the hide queued later still waits until start finishes.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Desbloqueo de PIN móvil");

        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);


        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        // The stream is closed by hand once the Image has been built from it.
        imagenUrlFooter.close();
        //Creo el elemento para visualizar el logo
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0d);
        boximageFooter.setFitHeight(33.0d);
        // The logo's right edge, 443 + 33 = 476, matches the separator's end at 30 + 446.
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
        // Style and modality must both be set before show.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);

        stage.initModality(Modality.APPLICATION_MODAL);

        // lblMensaje is injected by the FXML load through its fx:id.
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        stage.show();
    }

    /**
     * The worker is created before execute is called on it; the text is set first so it shows
     * during the fetch.
     */
    public void initialize() {
        AgregueElTexto();
        AgregueLaImplementacionAlProceso();
        elProceso.execute();
    }

    private void AgregueElTexto()
    {
        this.lblMensaje.setText("Cargando la información del documento");
        this.lblMensaje.setAccessibleText("Cargando la información del documento");
    }

    /**
     * Runs on the worker thread and passes the stored static id to a new SignatureService.
     */
    private RegisterDeviceResponse ObtengaLaInformacion()
    {
        SignatureService elCoordinador = new SignatureService();

        return elCoordinador.getDeviceInfo(elIdDispositivoMovil);
    }

    private void AgregueLaImplementacionAlProceso()
    {
        this.elProceso = new SwingWorker()
        {
            // doInBackground calls this, keeping the device lookup off the Swing and FX threads.
            protected RegisterDeviceResponse a()
            {
                RegisterDeviceResponse laRespuesta;
                laRespuesta = ObtengaLaInformacion();
                return laRespuesta;
            }

            @Override
            protected void done() {
                // Used when get throws, so the agreement form still receives a response marked
                // unsuccessful.
                RegisterDeviceResponse laRespuesta = new RegisterDeviceResponse(false);
                try {
                    laRespuesta = (RegisterDeviceResponse) get();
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
     * Runs on the Swing thread; the hide is queued to the FX thread, and the agreement form is
     * created without waiting for it.
     */
    private void MuestreElResultadoObtenido(RegisterDeviceResponse laRespuesta)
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

        new FormularioDesbloqueoMovilAcuerdoControlador(laRespuesta);
    }

    @Override
    public void run() {
        // A JFXPanel starts the JavaFX toolkit if needed, so the queued start below can run.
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
