/*
 * Shows the window that appears when the signed document could not be written for lack of
 * permission, and lets the user choose another place to save it. The two-argument constructor
 * stores the path and Base64 content in static fields and has one shared instance call run. run
 * starts the JavaFX toolkit and queues start, which loads the FXML into the given stage. Guardar
 * asks for a new path with a save dialog filtered by the document's extension, then passes that
 * path and the same content to FormularioFirmaDocFirmadoControlador, which writes the file again.
 * Cerrar gives up and re-enables signing.
 */
package Tray.Opciones.FirmarDocumentos;

import Tray.ConsolaControlador;

import app.system.OperatingSystem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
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
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FormularioFirmaDocSinPermisosControlador extends Application implements Runnable {

    /**
     * Shared instance that owns the window; it is created once, and later calls rebuild the window
     * on the same object.
     */
    private static FormularioFirmaDocSinPermisosControlador laInstancia;

    public FormularioFirmaDocSinPermisosControlador()
    {
        //Esto impide que la ventana "main" se cierre.
        Platform.setImplicitExit(false);
    }

    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageFooter;

    @FXML
    private ImageView boximageBanner;

    @FXML
    private TextField lblMensaje;

    @FXML
    private Button btnGuardar;

    @FXML
    private Button btnCerrar;

    /**
     * Static so that the handlers on laInstancia see the path from the last constructor call;
     * Guardar replaces it with the path the user chooses.
     */
    private static String laRutaDelArchivo;

    /**
     * Kept only to pass it on unchanged to FormularioFirmaDocFirmadoControlador, which decodes it.
     */
    private static String elDocumentoFirmado;

    /**
     * The object built here only forwards its arguments to laInstancia; the window opens on
     * laInstancia once the FX thread runs the queued start.
     */
    public FormularioFirmaDocSinPermisosControlador(String laRutaDelArchivo, String elDocumentoFirmado)
    {
        if(laInstancia == null) {
            laInstancia = new FormularioFirmaDocSinPermisosControlador();
        }
        FormularioFirmaDocSinPermisosControlador.laRutaDelArchivo = laRutaDelArchivo;
        FormularioFirmaDocSinPermisosControlador.elDocumentoFirmado = elDocumentoFirmado;
        laInstancia.run();
    }

    @Override
    public void start(final Stage primaryStage) throws Exception
    {
        Group root = new Group();
        root.setFocusTraversable(true);

        // The window is 527 x 407, narrower and taller than the signed-document window, to fit the
        // warning banner.
        double laAnchoDeVentana = 527;

        Scene scene = new Scene(root, laAnchoDeVentana, 407, Color.WHITE);

        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioFirmaDocSinPermisosFx.fxml"));
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Documento sin permisos de escritura");

        //Carga de los estilos CSS de la ventana
        URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        Image imageFooter = new Image(imagenUrlFooter);
        // The Image constructor has read the stream by this point, so closing it here is fine.
        imagenUrlFooter.close();
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
        boximageFooter.setFitHeight(33);
        // 462 + 33 = 495, which matches the separator's right end (30 + 465).
        boximageFooter.setLayoutX(462);
        boximageFooter.setLayoutY(20);

        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(465);
        elSeparador.setMaxWidth(465);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

        InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/alerta_roja.png");
        Image image = new Image(imagenUrl);
        imagenUrl.close();
        boximageBanner = new ImageView();
        boximageBanner.setImage(image);
        boximageBanner.setFitWidth(90);
        boximageBanner.setFitHeight(55);
        // 217 + 90 / 2 = 262, which puts the banner's centre close to the middle of the 527-wide
        // window.
        boximageBanner.setLayoutX(217);
        boximageBanner.setLayoutY(80);

        root.getChildren().add(boximageBanner);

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
                // The window moves to the cursor's screen position minus the press offset, so the
                // grabbed point stays under the cursor.
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
        });

        primaryStage.setScene(scene);
        primaryStage.setTitle("Agente MIBEDEX Documento firmado");
        primaryStage.titleProperty().set("Agente MIBEDEX Documento firmado");
        // JavaFX requires initStyle and initModality before the stage is first shown.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        lblMensaje.setAccessibleRole(javafx.scene.AccessibleRole.TEXT_FIELD);

        primaryStage.show();
    }

    public void initialize() {
        AgregueElTexto();
    }

    private void AgregueElTexto()
    {
        // The same text is also set as accessible text so screen readers announce it.
        lblMensaje.setText("El usuario no cuenta con los permisos suficientes para guardar el documento firmado en la ruta definida. Por favor seleccione el botón \"Guardar\" para indicar la ruta donde desea guardar el archivo.");
        lblMensaje.setAccessibleText("El usuario no cuenta con los permisos suficientes para guardar el documento firmado en la ruta definida. Por favor seleccione el botón \"Guardar\" para indicar la ruta donde desea guardar el archivo.");
    }

    /**
     * Maps a lowercase extension to a labelled filter for the save dialog; any extension other
     * than the seven listed returns null.
     */
    private FileChooser.ExtensionFilter ObtengaElFiltroDelDocumentoAGuardar(String laExtension)
    {
        FileChooser.ExtensionFilter elFiltro = null;

        switch (laExtension)
        {
            case ".docx": {
                elFiltro = new FileChooser.ExtensionFilter("Documento de Word", laExtension);
                break;
            }
            case ".xlsx": {
                elFiltro = new FileChooser.ExtensionFilter("Libro de Excel", laExtension);
                break;
            }
            case ".pptx": {
                elFiltro = new FileChooser.ExtensionFilter("Presentación de PowerPoint", laExtension);
                break;
            }
            case ".odp": {
                elFiltro = new FileChooser.ExtensionFilter("Presentación de OpenDocument", laExtension);
                break;
            }
            case ".ods": {
                elFiltro = new FileChooser.ExtensionFilter("Hoja de cálculo de OpenDocument", laExtension);
                break;
            }
            case ".odt": {
                elFiltro = new FileChooser.ExtensionFilter("Texto de OpenDocument", laExtension);
                break;
            }
            case ".pdf": {
                elFiltro = new FileChooser.ExtensionFilter("PDF", laExtension);
                break;
            }
        }

        return elFiltro;

    }

    @FXML
    protected void handleSubmitButtonGuardar(MouseEvent event) {
        try
        {
            String elNombreDelDocumento = new File(laRutaDelArchivo).getName();
            // The extension runs from the last dot and is lowercased, so "Informe.PDF" gives
            // ".pdf"; a name with no dot makes substring throw, and the catch below only prints
            // the trace.
            String laExtension = elNombreDelDocumento.substring(elNombreDelDocumento.lastIndexOf(".")).toLowerCase();

            FileChooser.ExtensionFilter filter = ObtengaElFiltroDelDocumentoAGuardar(laExtension);

            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().add(filter);
            fileChooser.setTitle("Seleccione la ruta donde desea guardar el documento");
            fileChooser.setInitialFileName(elNombreDelDocumento);

            // Blocks until the user chooses a path or cancels; a cancel returns null and leaves
            // this window open.
            File elArchivo = fileChooser.showSaveDialog(((Node) (event.getSource())).getScene().getWindow());

            if (elArchivo != null)
            {
                //Esta linea cierra la ventana cuando se presiona el botón
                ((Node) (event.getSource())).getScene().getWindow().hide();

                // On mac the extension is appended to the chosen path, for example
                // "/Users/a/firmado" becomes "/Users/a/firmado.pdf"; on win and linux the path is
                // used as chosen.
                switch (OperatingSystem.current)
                {
                    case linux:
                    case win: {
                        laRutaDelArchivo = elArchivo.getPath();
                        break;
                    }
                    case mac:
                    {
                        laRutaDelArchivo = elArchivo.getPath() + laExtension;
                        break;
                    }
                }
                // Starts a new attempt to write the document at the new path; if that write is
                // refused again, FormularioFirmaDocFirmadoControlador opens this window again.
                new FormularioFirmaDocFirmadoControlador(laRutaDelArchivo, elDocumentoFirmado);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @FXML
    protected void handleSubmitButtonCerrar(MouseEvent event) {
        // Signing is re-enabled and the window closes; the signed document is not written
        // anywhere.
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
        // Creating a JFXPanel starts the JavaFX toolkit if needed, so the runLater call below is
        // accepted; the variable itself is not used.
        JFXPanel dummy = new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The new Stage becomes primaryStage in start, which sets it up and shows it
                    // on the FX thread.
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
