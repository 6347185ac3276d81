/*
 * Shows a small modal, borderless loading window while a signature certificate request runs off
 * the UI threads, then hides the window and passes the outcome to
 * FormularioRegistroMovilFirmaControlador. Callers use the one-argument constructor. It stores the
 * device data in a static field and has one shared instance open the window on the JavaFX thread
 * through run and start. Loading the FXML with that instance as controller makes FXMLLoader call
 * initialize, which starts a SwingWorker. The worker's done step runs on the Swing thread, queues
 * the hide on the JavaFX thread and builds the next form.
 */
package Tray.Opciones.RegistrarMovil.FormularioDeCarga;

import Contenedores.Autenticacion.Dispositivo;
import Contenedores.Firma.SignatureResponse;
import Coordinacion2.SigningFacade;
import actualizador.vista.ProgressPanel;

import Tray.Opciones.RegistrarMovil.FormularioRegistroMovilFirmaControlador;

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
import javafx.scene.Node;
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

public class FormularioRegistroMovilCargaDeSolicitudFirmaControlador extends Application implements Runnable {

    /**
     * Single shared instance, created on the first one-argument construction and reused
     * afterwards; it is the object that run, start, the FXML binding and the worker all act on.
     */
    private static FormularioRegistroMovilCargaDeSolicitudFirmaControlador laInstancia;
    @FXML
    private FlowPane flowPane;
    @FXML
    private ImageView boximageFooter;
    @FXML
    private TextField lblMensaje;
    /**
     * Static so that the device given to the latest one-argument constructor is the one
     * MuestreElResultadoObtenido forwards on success; each new request overwrites it.
     */
    private static Dispositivo losDatosDelDispositivoMovil ;
    private ProgressPanel elIndicadorDeProgresoUI;
    private SwingWorker elProceso;
    private Stage stage;

    public FormularioRegistroMovilCargaDeSolicitudFirmaControlador() {
       // Keeps the JavaFX runtime alive after its last window closes, so later Platform.runLater
       // calls from this form or the next one still run.
       Platform.setImplicitExit(false);
    }

    /**
     * The object built here only stores the device and delegates; the window belongs to the shared
     * laInstancia, not to this new object.
     */
    public FormularioRegistroMovilCargaDeSolicitudFirmaControlador(Dispositivo losDatosDelDispositivoMovil) {

        if(laInstancia==null)
        {
            laInstancia = new FormularioRegistroMovilCargaDeSolicitudFirmaControlador();
        }

        FormularioRegistroMovilCargaDeSolicitudFirmaControlador.losDatosDelDispositivoMovil = losDatosDelDispositivoMovil;

        // Returns at once; the window itself is built later on the JavaFX thread.
        laInstancia.run();

    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 508.0d, 317.0d, Color.WHITE);
        FXMLLoader loader = new FXMLLoader();
        // With this object as controller, load fills the @FXML fields and then calls initialize,
        // so the signature request starts before the stage below exists.
        loader.setController(this);
        loader.setLocation( this.getClass().getClassLoader().getResource( "Recursos/Opciones/RegistrarMovil/FormularioDeCarga/FormularioRegistroMovilCargaDeSolicitudFirmaFx.fxml" ) );
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Registro de dispositivo móvil");

        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);

        Image imageFooter;
        try (InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
            imageFooter = new Image(imagenUrlFooter);
        }

        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0d);
        boximageFooter.setFitHeight(33.0d);
        boximageFooter.setLayoutX(443.0d);
        boximageFooter.setLayoutY(20.0d);
        root.getChildren().addAll(boximageFooter);

        final Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(446d);
        elSeparador.setMaxWidth(446d);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);

        elIndicadorDeProgresoUI = new ProgressPanel();

        root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(216,160));

        stage= new Stage();
        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Registro de dispositivo móvil");
        stage.titleProperty().set("Agente MIBEDEX Registro de dispositivo móvil");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // initStyle and initModality are accepted only before the stage is first shown, so they
        // must stay ahead of show.
        stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
        lblMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        stage.show();
    }

    /**
     * Runs inside loader.load after injection, so lblMensaje is already set. execute must follow
     * AgregueLaImplementacionAlProceso because elProceso is null until that call.
     */
    public void initialize() {

        this.AgregueElTexto();
        this.AgregueLaImplementacionAlProceso();
        this.elProceso.execute();
    }

    private void AgregueElTexto() {
        lblMensaje.setText("Cargando la solicitud de firma");
        lblMensaje.setAccessibleText("Cargando la solicitud de firma");
    }

    /**
     * Blocking request; it is reached only through doInBackground, so neither the Swing nor the
     * JavaFX thread waits on it.
     */
    private SignatureResponse SoliciteLaFirma() {

        SigningFacade elCoordinador = new SigningFacade();
        return elCoordinador.requestSignatureCertificate();
    }

    private void AgregueLaImplementacionAlProceso()
    {
        this.elProceso = new SwingWorker()
        {
            protected SignatureResponse fetchSignatureResponse()
            {
                SignatureResponse laRespuesta = SoliciteLaFirma();

                return laRespuesta;
            }

            @Override
            protected void done() {
                // Fallback value: if the request threw or the wait was interrupted, a failed
                // response is passed on, so the failure form is still opened and the window still
                // hides.
                SignatureResponse laRespuesta = new SignatureResponse(false);
                try
                {
                    // get does not block here, since done runs only after doInBackground has
                    // finished; the cast matches what fetchSignatureResponse returns.
                    laRespuesta = (SignatureResponse)this.get();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                MuestreElResultadoObtenido(laRespuesta);
            }

            @Override
            protected Object doInBackground() throws Exception
            {
                return fetchSignatureResponse();
            }
        };

    }

    /**
     * Called from done on the Swing event thread. The hide is queued to the JavaFX thread, which
     * runs it only after start has returned, so stage is assigned by then. The next form is
     * constructed immediately on the calling thread.
     */
    private  void MuestreElResultadoObtenido(SignatureResponse laRespuesta) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try
                {
                    stage.hide();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // On success the response and the stored device go to the next form; on failure only the
        // flag true is passed.
        if(laRespuesta.successful) {
            FormularioRegistroMovilFirmaControlador elFormularioCargaDeCertificados;
            elFormularioCargaDeCertificados = new FormularioRegistroMovilFirmaControlador(laRespuesta, losDatosDelDispositivoMovil);

        }else{

            FormularioRegistroMovilFirmaControlador elFormularioCargaDeCertificados;
            elFormularioCargaDeCertificados = new FormularioRegistroMovilFirmaControlador(true);
        }
    }

    @Override
    public void run() {
        // Constructing a JFXPanel starts the JavaFX toolkit, which must be running before
        // Platform.runLater accepts work.
        final JFXPanel fxPanel = new JFXPanel();

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Building and showing a Stage must happen on the JavaFX thread, so start is
                    // called from this queued task on the shared instance.
                    laInstancia.start(new Stage());

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
