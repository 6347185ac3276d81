/*
 * Shows the undecorated, always-on-top window that confirms a signed document, and writes the
 * Base64-decoded document to disk while the window's FXML loads. Callers use the two-argument
 * constructor. It stores the path and content in static fields and has one shared instance call
 * run, which starts the JavaFX toolkit and queues start on the FX thread. Inside start, FXMLLoader
 * calls initialize, which fills in the message and writes the file. If the write fails, the window
 * is hidden and control passes to the in-use window, the no-permission window, or the signing
 * console with an error notice.
 */
package Tray.Opciones.FirmarDocumentos;

import Notificaciones.NotificadorDeFirma;
import Tray.ConsolaControlador;

import app.system.OperatingSystem;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;

import javafx.application.Application;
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
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class FormularioFirmaDocFirmadoControlador extends Application implements Runnable {

    static final Logger logger = Logger.getLogger(FormularioFirmaDocFirmadoControlador.class);

    /**
     * Shared instance that owns the window; it is created once, so the no-argument constructor
     * (and setImplicitExit) runs only on the first call, and later calls rebuild the window on the
     * same object.
     */
    private static FormularioFirmaDocFirmadoControlador laInstancia;

    public FormularioFirmaDocFirmadoControlador()
    {
        //Esto impide que la ventana "main" se cierre.
        Platform.setImplicitExit(false);
    }

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private HTMLEditor mensaje;

    @FXML
    private Button btnExaminar;

    @FXML
    private Button btnAbrir;

    @FXML
    private TextField lblMensaje;

    @FXML
    private Button btnCerrar;

    /**
     * Static so that initialize, running on laInstancia, reads the path set by whichever
     * two-argument constructor call came last; each call overwrites it.
     */
    private static String laRutaDelArchivo;

    /**
     * Base64 text of the signed document; it is decoded only in GuardeElDocumentoFirmado.
     */
    private static String elDocumentoFirmado;

    /**
     * The object built here only forwards its arguments to laInstancia, and the window is opened
     * on laInstancia, not on this object; the call returns before the window is shown because run
     * only queues the work.
     */
    public FormularioFirmaDocFirmadoControlador(String laRutaDelArchivo, String elDocumentoFirmado)
    {
        if(laInstancia == null) {
            laInstancia = new FormularioFirmaDocFirmadoControlador();
        }
        FormularioFirmaDocFirmadoControlador.laRutaDelArchivo = laRutaDelArchivo;
        FormularioFirmaDocFirmadoControlador.elDocumentoFirmado = elDocumentoFirmado;
        laInstancia.run();
    }

    private Stage stage;

    /**
     * The stage passed in is not used; the window is built on a new Stage kept in the stage field,
     * so the error path in GuardeElDocumentoFirmado can hide it.
     */
    @Override
    public void start(final Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true);

        double laAnchoDeVentana = 557;

        // The 557 x 362 scene is sized to hold the FlowPane from the FXML plus the logo and
        // separator placed below.
        Scene scene = new Scene(root, laAnchoDeVentana, 362, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        // Setting this as controller makes load inject the @FXML fields and call initialize, so
        // the signed file is written during this load, before the stage exists.
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioFirmaDocFirmadoFx.fxml"));
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Documento firmado");

        //Carga de los estilos CSS de la ventana
        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        // The Image constructor reads the stream while building the image, so the stream can be
        // closed right after.
        imagenUrlFooter.close();
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        // 492 + 33 = 525, so the logo's right edge lines up with the separator's right end (30 +
        // 495 = 525).
        boximageFooter.setLayoutX(492);
        boximageFooter.setLayoutY(20);

        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(495);
        elSeparador.setMaxWidth(495);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

        // This assignment must happen before start returns, because the hide queued by a failed
        // write runs only after start finishes on the FX thread and needs this stage.
        stage = new Stage();

        //Estas lineas permiten que la forma sea deslizable
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stores where inside the window the mouse was pressed, in scene coordinates.
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        //Estas lineas permiten que la forma sea deslizable
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Subtracting the press offset keeps the grabbed point under the cursor: pressing
                // at (100, 20) and dragging to screen (600, 300) moves the stage to (500, 280).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Documento firmado");
        stage.titleProperty().set("Agente MIBEDEX Documento firmado");
        // JavaFX requires initStyle and initModality before the stage is first shown; undecorated
        // means no title bar, which is why the drag handlers above are needed.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        stage.initModality(Modality.APPLICATION_MODAL);

        lblMensaje.setAccessibleRole(javafx.scene.AccessibleRole.TEXT_FIELD);

        stage.show();
    }

    public void initialize() {
        AgregueElTexto();
        GuardeElDocumentoFirmado(laRutaDelArchivo, elDocumentoFirmado);
    }

    private void AgregueElTexto() {
        String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">Documento firmado con éxito, presione <b>abrir</b> para ver el archivo o <b>examinar</b> para ir a la ubicación del documento.<br><br>El documento se ha firmado correctamente, recuerde que por razones de seguridad y confidencialidad el Ente Ejemplo <b>NO</b> almacenará este documento firmado.</body></html>";
        // The HTMLEditor is used only to show formatted text, so both toolbars are removed from
        // layout (setManaged) and hidden (setVisible).
        mensaje.lookup(".top-toolbar").setManaged(false);
        mensaje.lookup(".top-toolbar").setVisible(false);
        mensaje.lookup(".bottom-toolbar").setManaged(false);
        mensaje.lookup(".bottom-toolbar").setVisible(false);
        // Disabling the editor stops the user from editing the message.
        mensaje.setDisable(true);
        mensaje.setPadding(new Insets(0, 0, 0, 0));
        // The TextField carries the same message without markup, for screen readers.
        lblMensaje.setAccessibleText("Documento firmado con éxito, presione abrir para ver el archivo o examinar para ir a la ubicación del documento. El documento se ha firmado correctamente, recuerde que por razones de seguridad y confidencialidad el Ente Ejemplo NO almacenará este documento firmado.");
        mensaje.setHtmlText(elTextoDeInformacion);
    }

    /**
     * FileUtils overwrites any existing file. Any failure other than a file in use or without
     * permission, such as a full disk or malformed Base64, hides this window, enables Firmar again
     * and shows the signing error.
     */
    private void GuardeElDocumentoFirmado(String laRutaDelArchivo, String elDocumentoFirmado)
    {
        try {
            File elArchivo = new File(laRutaDelArchivo);
            byte[] elDocumentoFirmadoEnBytes = java.util.Base64.getDecoder().decode(elDocumentoFirmado);

            // The path's parent folders are created if needed, as FileUtils does.
            FileUtils.writeByteArrayToFile(elArchivo, elDocumentoFirmadoEnBytes);
        }
        catch (IOException laExcepcion) {
            // Queued on the FX thread, so the hide runs after start has finished and the stage has
            // been created and shown.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    //Se oculta el stage previo para darle paso a la nueva ventana que la va a reemplazar.
                    try {
                        stage.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The branch is chosen by the text of the operating system's error message: the in-use
            // text leads to the in-use window, the access and permission texts lead to the
            // no-permission window, and any other IOException gets the generic error path.
            if(laExcepcion.getMessage().contains("The process cannot access the file because it is being used by another process"))
            {
                //Aqui se llama a la ventana de archivo en uso por otro proceso
                new FormularioFirmaDocEnUsoControlador(laRutaDelArchivo, elDocumentoFirmado);
            }
            else if(laExcepcion.getMessage().contains("Access is denied") || laExcepcion.getMessage().contains("cannot be written") || laExcepcion.getMessage().contains("Permission denied"))
            {
                //Aqui se llama a la ventana de usuario sin permisos para modificar el archivo
                new FormularioFirmaDocSinPermisosControlador(laRutaDelArchivo, elDocumentoFirmado);
            }
            else {
                // Re-enabling the signing option before the error notice lets the user sign again.
                logger.error("Ocurrió un error al intentar guardar el documento firmado en la opción de firma en mibedex.", laExcepcion);
                ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
                NotificadorDeFirma.getInstancia().mostrarErrorFirma();
            }

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar guardar el documento firmado en la opción de firma en mibedex.", laExcepcion);
            // Handles non-I/O failures, such as IllegalArgumentException from malformed Base64,
            // with the same generic error steps.
            Platform.runLater(() -> stage.hide());
            ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
            NotificadorDeFirma.getInstancia().mostrarErrorFirma();
        }
    }

    /**
     * Runs the command through sh -c, so shell quoting applies, and copies each line of its
     * standard output to System.out until the stream ends.
     */
    public static void ejecuteElComandoSinSudo(String command) throws IOException {
        String[] cmd = { "sh", "-c", command };
        Process pb = Runtime.getRuntime().exec(cmd);
        BufferedReader input = new BufferedReader(new InputStreamReader(pb.getInputStream()));
        String line;
        while ((line = input.readLine()) != null)
            System.out.println(line);
        input.close();
    }

    @FXML
    protected void handleSubmitButtonExaminar(ActionEvent event)
    {
        try
        {
            String elNombreDelDocumento = new File(laRutaDelArchivo).getName();
            // Cutting the file name off the end leaves the folder with its trailing separator, for
            // example "/Users/a/doc.pdf" gives "/Users/a/".
            String laRuta = laRutaDelArchivo.substring(0, laRutaDelArchivo.lastIndexOf(elNombreDelDocumento));

            // Only win and mac are handled; for any other OperatingSystem value no folder is
            // opened.
            switch (OperatingSystem.current)
            {
                case win:
                {
                    // explorer's "/open," prefix opens the folder itself in a new window.
                    new ProcessBuilder("explorer", "/open," + laRuta).start();
                    break;
                }
                case mac:
                {
                    //La ruta va entre comillas simples para que el shell no interprete sus caracteres
                    String elComandoAEjecutar = "open '" + laRuta.replace("'", "'\\''") + "'";
                    ejecuteElComandoSinSudo(elComandoAEjecutar);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @FXML
    protected void handleSubmitButtonAbrir(ActionEvent event)
    {
        try
        {
            File elArchivo = new File(laRutaDelArchivo);
            // Opens the document with the application the desktop associates with its type.
            java.awt.Desktop.getDesktop().open(elArchivo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @FXML
    protected void handleSubmitButtonCerrar(ActionEvent event) {
        try {
            //Se habilita la opción de firma
            ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();

            //Esta linea cierra la ventana cuando se presiona el botón
            ((Node) (event.getSource())).getScene().getWindow().hide();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets written on mouse press and read on mouse drag to move the undecorated window.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit if it is not running, which
        // Platform.runLater needs; the variable itself is not used.
        JFXPanel dummy = new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // start must run on the FX thread because it creates and shows a Stage.
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
