/*
 * Shows a small undecorated, always-on-top modal window with a progress indicator while an
 * authentication request runs in the background, then hides it and opens the next unlock form with
 * the result. The boolean constructor reuses one static instance, starts the JavaFX toolkit
 * through a JFXPanel and schedules start on the FX thread. Loading the FXML with this object as
 * controller makes FXMLLoader call initialize, which sets the message and launches a SwingWorker.
 * The worker calls requestAuthentication away from the UI threads, and done hides the window and
 * passes the response, or a failed default, to the next form.
 */
package Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga;

import Coordinacion.SignatureService;

import Contenedores.Respuestas.SignatureRequestResponse;

import Tray.Opciones.DesbloqueoPinMovil.FormularioDesbloqueoMovilAutenticacionControlador;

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

public class FormularioDesbloqueoMovilCargaDeAutenticacionControlador extends Application implements Runnable {

    /**
     * Created on first use and then reused, so every later request runs start on the same object
     * and overwrites its FXML fields, worker and stage.
     */
    private static FormularioDesbloqueoMovilCargaDeAutenticacionControlador laInstancia;

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private TextField lblMensaje;

    private ProgressPanel elIndicadorDeProgresoUI;

    private SwingWorker elProceso;

    private Stage stage;

    public FormularioDesbloqueoMovilCargaDeAutenticacionControlador() {
        // Without this, hiding the last JavaFX window would shut the FX runtime down, and later
        // Platform.runLater calls from the next form would not run.
        Platform.setImplicitExit(false);
    }

    /**
     * Each call opens a new loading window, including the first call, which also creates the
     * shared instance.
     */
    public FormularioDesbloqueoMovilCargaDeAutenticacionControlador(boolean seInvocoDesdeLaConsola)
    {
        if (laInstancia == null) {
            laInstancia = new FormularioDesbloqueoMovilCargaDeAutenticacionControlador();
        }
        laInstancia.run();
    }

    /**
     * The window that is shown is the stage built below, not the one passed in.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true);

        // The scene is 508 by 317; the logo, separator and progress panel below are placed by
        // absolute coordinates inside it.
        Scene scene = new Scene(root, 508, 317, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDeCarga/FormularioDesbloqueoMovilCargaDeAutenticacionFx.fxml"));
        // load calls initialize before it returns, so the background request may already be
        // running while the rest of the window is built; the later hide still runs after start
        // because it is queued on this same FX thread.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Solicitud de autenticación");

        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);


        Image imageFooter;
        // The stream is closed as soon as the Image has been built from it.
        try (InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }
        //Creo el elemento para visualizar el logo
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0d);
        boximageFooter.setFitHeight(33.0d);
        // The logo's right edge is 443 + 33 = 476, which lines up with the separator's end at 30 +
        // 446 = 476.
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
        // Places the spinner near the middle of the 508 by 317 scene.
        root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(216, 160));

        stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Solicitud de autenticación");
        stage.titleProperty().set("Agente MIBEDEX Solicitud de autenticación");
        // Style and modality can only be set before the stage is first shown, so both must stay
        // ahead of show.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);

        stage.initModality(Modality.APPLICATION_MODAL);

        // lblMensaje is set by the FXML load only if the FXML declares a matching fx:id; it is not
        // null here because initialize already wrote to it.
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

        stage.show();
    }

    /**
     * The worker must be built before execute; the message is set first so it is visible while the
     * request runs.
     */
    public void initialize() {
        AgregueElTexto();
        AgregueLaImplementacionAlProceso();
        elProceso.execute();
    }

    private void AgregueElTexto()
    {
        this.lblMensaje.setText("Cargando el desbloqueo del pin");
        this.lblMensaje.setAccessibleText("Cargando el desbloqueo del pin");
    }

    /**
     * Runs on the worker thread and uses a new SignatureService for each request.
     */
    private SignatureRequestResponse SoliciteLaAutenticacion()
    {
        SignatureService elCoordinador = new SignatureService();

        return elCoordinador.requestAuthentication();
    }

    private void AgregueLaImplementacionAlProceso()
    {
        this.elProceso = new SwingWorker()
        {
            // Called from doInBackground, so the network work stays off both the Swing and FX
            // threads.
            protected SignatureRequestResponse a()
            {
                SignatureRequestResponse laRespuesta;
                laRespuesta = SoliciteLaAutenticacion();
                return laRespuesta;
            }

            // Runs on the Swing event thread once the background call ends, whether it returned or
            // threw.
            @Override
            protected void done() {
                // This failed response is what the next form gets if get throws, so the flow
                // continues even after an error.
                SignatureRequestResponse laRespuesta = new SignatureRequestResponse(false);
                try {
                    // An ExecutionException wraps whatever requestAuthentication threw.
                    laRespuesta = (SignatureRequestResponse) get();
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
     * Called on the Swing thread, so hiding the stage is handed to the FX thread; the next form is
     * created right away and does not wait for the hide.
     */
    private void MuestreElResultadoObtenido(SignatureRequestResponse laRespuesta)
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

        // A successful response goes to the form that takes the response; any other result opens
        // it through its boolean constructor.
        if(laRespuesta.success == true)
            new FormularioDesbloqueoMovilAutenticacionControlador(laRespuesta);
        else
            new FormularioDesbloqueoMovilAutenticacionControlador(true);
    }

    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit when it is not yet running, which
        // Platform.runLater needs.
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
