/*
 * Shows the JavaFX window where a user picks the document to sign, either through a file chooser
 * or by dropping a file onto a drop area. Before showing anything, a constructor writes the static
 * fields and then asks a single shared controller, laInstancia, to open a new Stage. In start, the
 * FXML is loaded with that controller, which makes FXMLLoader call initialize, and initialize
 * reads those static fields to decide what to show. Each chosen file is checked first for format
 * and then for size. If the document is valid, the window hides and the data-loading form opens;
 * otherwise an error is shown and the window stays open.
 */
package Tray.Opciones.FirmarDocumentos;

import Contenedores.respuestas.RespuestaValidacionPdf;

import Tray.ConsolaControlador;
import Tray.Opciones.FirmarDocumentos.FormularioDeCarga.FormularioFirmaCargaDeDatosControlador;
import Tray.Opciones.FirmarDocumentos.FormularioDeCarga.FormularioFirmaCargaDeFirmaControlador;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.SwingWorker;

import Mapeo.FileFormatter;

import app.system.AppPaths;

import org.apache.log4j.Logger;

/**
 * Clase que se encarga de controlar la opción de firmas de documentos dentro de la consola de mibedex
 * La opción es basada en JavaFX por lo que crea un stage y una escena
 */
public class FormularioFirmaControlador extends Application implements Runnable {

    static final Logger logger = Logger.getLogger(FormularioFirmaControlador.class);
    private static FormularioFirmaControlador laInstancia;

    @FXML private FlowPane flowPane;
    @FXML private ImageView boximageFooter;

    @FXML private Button btnSeleccionar;
    @FXML private TextField txtRutaDelDocumento;

    @FXML private TextField lblError;
    @FXML private HTMLEditor informacionDocumento;
    @FXML private HTMLEditor informacion;
    @FXML private Hyperlink hyperlink;
    /**
     * Stays null until handleSubmitButtonUrl fills it from Application.getHostServices on
     * platforms other than macOS.
     */
    private HostServices hostServices;
    @FXML private TextField lblRazon;
    @FXML private ComboBox<String> cmbRazon;
    @FXML private HTMLEditor confidencialidad;
    @FXML private Button btnSiguiente;
    @FXML private Button btnCerrar;
    @FXML private TextField lblinformacionHTML;
    @FXML private TextField txtDocumentoAFirmar;
    @FXML private TextField lblInformacionDocumentoHTML;
    @FXML private TextField lblConfidencialidadHTML;

    /**
     * These fields are static so that the instance a constructor is building can pass values to
     * laInstancia, which is a different object; initialize and the validators read them back from
     * there.
     */
    private static boolean errorAlValidar;
    private static String mensajeDeErrorAlValidar;
    private static String laRutaDelArchivo;
    private static String elNombreDelDocumento;
    private static int elTamanoMaximo;
    private static String elFormatoDelDocumento;
    private static String elTamanoDelDocumento;
    private static boolean esValido;
    /**
     * elTipoDeFirma and laExtensionDelArchivo are set only by the constructor that takes a
     * validation response, and handleSubmitButtonSiguiente forwards them unchanged to the next
     * form.
     */
    private static int elTipoDeFirma;
    private static int laExtensionDelArchivo;
    private static boolean esPdf;
    private static String elDocumento;
    private SwingWorker elProceso;

    //Valores para mover una ventana
    private double xOffset = 0;
    private double yOffset = 0;

    public FormularioFirmaControlador()
    {
        // With implicit exit off, hiding the last JavaFX window does not stop the FX runtime, so
        // later Platform.runLater calls from run can still open new windows.
        Platform.setImplicitExit(false);
    }

    /**
     * Constructor de la clase para poder guardar los valores del tamaño máximo socidtado por parámetro
     * @param tamanoMaximo
     */
    public FormularioFirmaControlador(int tamanoMaximo)
    {
        // laInstancia is created only once, and the object being built here is never shown; it
        // only resets the shared static state.
        if(laInstancia==null)
        {
            laInstancia = new FormularioFirmaControlador();
        }

        // Clearing the state means initialize finds esValido false and an empty message, so it
        // shows the general information without any document data; if tamanoMaximo is 0,
        // AgregueElTexto shows the error text instead and disables Seleccionar.
        errorAlValidar = false;
        mensajeDeErrorAlValidar = "";
        esValido = false;
        elTamanoMaximo = tamanoMaximo;
        laRutaDelArchivo = "";
        // run schedules start on the FX thread, so this constructor returns before the window
        // appears.
        laInstancia.run();
    }

    /**
     * Takes a validation response, which must not be null because its fields are read directly;
     * every assignment through this writes a static field, so laInstancia sees these values when
     * initialize runs.
     */
    public FormularioFirmaControlador(boolean errorAlValidar, String laRutaDelArchivo,String elNombreDelDocumento, RespuestaValidacionPdf laRespuestaDeLaFirma, int tamanoMaximo){
        if(laInstancia==null)
        {
            laInstancia = new FormularioFirmaControlador();
        }
        this.errorAlValidar=errorAlValidar;
        this.mensajeDeErrorAlValidar=laRespuestaDeLaFirma.mensajeValidacionFallida;
        this.laRutaDelArchivo= laRutaDelArchivo;
        this.elNombreDelDocumento=elNombreDelDocumento;
        elFormatoDelDocumento=laRespuestaDeLaFirma.formato;
        elTamanoDelDocumento=laRespuestaDeLaFirma.tamano;
        elTipoDeFirma=laRespuestaDeLaFirma.tipoDeFirma;
        laExtensionDelArchivo=laRespuestaDeLaFirma.tipoDeFormato;
        // esValido, errorAlValidar and an empty mensajeDeErrorAlValidar must all hold for
        // initialize to show the document data and the Siguiente button.
        esValido=laRespuestaDeLaFirma.exitosa;
        esPdf=laRespuestaDeLaFirma.siEsPdf;
        elTamanoMaximo=tamanoMaximo;
        laInstancia.run();
    }
    /**
     * La clase extiende de Application por lo que se debe de implementar el método start
     * @param primaryStage
     * @throws Exception
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        // A Group does not lay out its children, so every setLayoutX and setLayoutY below places a
        // node at absolute coordinates inside the 587 by 662 scene.
        Group root = new Group();
        root.setFocusTraversable(true);
        Scene scene = new Scene(root, 587,662,Color.WHITE);
        FXMLLoader loader = new FXMLLoader();
        // The controller has to be set before load so that FXMLLoader injects the @FXML fields
        // into this object and calls its initialize; for that reason the static fields must
        // already hold their values.
        loader.setController(this);
        loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/Opciones/FirmarDocumentos/FormularioFirmaFx.fxml"));
        // The FlowPane built from the FXML becomes the form's content and is added to the Group
        // below.
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Firma de documentos");

        URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
        scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
        root.getChildren().add(flowPane);

        InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
        // The Image(InputStream) constructor reads the stream right away, which is why the stream
        // can be closed on the next line.
        Image imageFooter = new Image(imagenUrlFooter);
        imagenUrlFooter.close();
        // A new ImageView is built in code and placed at the top right, just above the separator
        // at y 65, next to the FXML content.
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33.0);
        boximageFooter.setFitHeight(33);
        boximageFooter.setLayoutX(522.0);
        boximageFooter.setLayoutY(20.0);
        root.getChildren().addAll(boximageFooter);

        Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(525);
        elSeparador.setMaxWidth(525);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);
        root.getChildren().add(elSeparador);

        //Para mover la ventana
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Keeps the pressed point under the cursor: with a press at scene point (100, 20)
                // and the cursor at screen point (600, 300), the stage moves to (500, 280).
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
        });
        // The filter runs before the disabled editor handles the key, and it appends a tab
        // character to the editor's HTML text when Tab is pressed.
        informacion.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.TAB) {
                // Obtenemos el intento del usuario de mostrar un tabulado
                informacion.setHtmlText(informacion.getHtmlText() + "\t");
            }
        });
        // AgregueLaInformacionDelDocumento turns off focus traversal for these three controls;
        // pressing Tab on the document information field turns it back on so that focus can move
        // on to them.
        lblInformacionDocumentoHTML.addEventFilter(KeyEvent.KEY_PRESSED,event -> {if (event.getCode().equals(KeyCode.TAB)){
            lblinformacionHTML.setFocusTraversable(true);
            txtDocumentoAFirmar.setFocusTraversable(true);
            btnSeleccionar.setFocusTraversable(true);
        }});

        // The label and its VBox share the same 520 by 40 box at (30, 275), so the whole visible
        // strip accepts drops.
        Label label = new Label("Arrastre el documento en esta área");
        label.setStyle("-fx-font-family:Arial; -fx-font-size:16pt; -fx-background-color: #bfbfbf;");
        label.setAlignment(Pos.CENTER);
        label.setMinWidth(520);
        label.setMinHeight(40);
        label.setLayoutX(30);
        label.setLayoutY(275);
        final VBox dragTarget = new VBox();
        dragTarget.setMinWidth(520);
        dragTarget.setMinHeight(40);
        dragTarget.setLayoutX(30);
        dragTarget.setLayoutY(275);
        dragTarget.getChildren().addAll(label);
        dragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(final DragEvent event) {
                // A drag is accepted only if it carries files and did not start from the drop area
                // itself.
                if (event.getGestureSource() != dragTarget && event.getDragboard().hasFiles()) {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.ANY);
                }
                event.consume();
            }
        });
        dragTarget.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(final DragEvent event) {
                final Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    // Only the first dropped file is used, and its absolute path is stored in the
                    // shared field that the validators read.
                    laRutaDelArchivo=db.getFiles().get(0).getAbsolutePath();
                    txtRutaDelDocumento.setText(laRutaDelArchivo);
                    // The format check runs before the size check because only the format check
                    // can set esValido to true; the size check can only set it to false.
                    ValideElFormatoDelDocumento();
                    ValideElTamanoDelDocumento();
                    // success only says that files were received, so the drop completes even when
                    // the document is then rejected.
                    success = true;
                    if(esValido)
                    {
                        // For a valid document, the data-loading form gets the path, name and size
                        // limit, and then this window hides.
                        FormularioFirmaCargaDeDatosControlador laOpcionDeCargarLaFirmaAlDocumento = new FormularioFirmaCargaDeDatosControlador(laRutaDelArchivo,elNombreDelDocumento,elTamanoMaximo);
                        ((Node)event.getSource()).getScene().getWindow().hide();
                    }
                }
                // The drop is marked complete, and the event is consumed so no other handler
                // processes it.
                event.setDropCompleted(success);
                event.consume();
            }
        });
        root.getChildren().add(dragTarget);

        primaryStage.setScene(scene);
        primaryStage.setTitle("Agente MIBEDEX Firma de documentos");
        primaryStage.titleProperty().set("Agente MIBEDEX Firma de documentos");
        // initStyle and initModality have to be called before the stage is first shown, which is
        // possible here because run always passes a new Stage.
        primaryStage.initStyle(StageStyle.UNDECORATED);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setResizable(false);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        lblError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblRazon.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblinformacionHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblConfidencialidadHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        lblInformacionDocumentoHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        primaryStage.show();
    }

    /**
     * FXMLLoader calls this after injecting the fields, during loader.load in start; it starts
     * with every optional control hidden and then shows only what the shared state allows.
     */
    public void initialize(){
        txtRutaDelDocumento.setText(laRutaDelArchivo);
        btnSiguiente.setVisible(false);
        lblRazon.setVisible(false);
        cmbRazon.setVisible(false);
        hyperlink.setVisible(false);
        AgregueElTexto();
        // Example: a valid PDF with no error shows its data, the Siguiente button and the reason
        // combo box; a valid .docx shows the data and Siguiente but no reason; anything else
        // clears the document area.
        if (esValido && !errorAlValidar && "".equals(mensajeDeErrorAlValidar)) {
            AgregueLaInformacionDelDocumento();
            btnSiguiente.setVisible(true);
            if (esPdf) {
                AgregueLaRazonDeFirma();
                lblRazon.setVisible(true);
                cmbRazon.setVisible(true);
            }
        }else{
            RemuevaElToolbarEnCasoDeError();
        }
    }

    /**
     * Agrega la información del documento al html que tiene el contenido de la información del doc seleccionado
     */
    private void AgregueLaInformacionDelDocumento() {
        // The name, format and size are placed into the HTML as they are, so their text is shown
        // exactly as the validation response gave it.
        String laInformacionDelDocumento
                = "<html><head></head><body style=\"font-family:Arial;font-size:12.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\"><b>Nombre del documento:</b> " + this.elNombreDelDocumento
                +"<br><b>Formato:</b> " + this.elFormatoDelDocumento
                +"<br><b>Tamaño:</b> " + this.elTamanoDelDocumento
                +"</body></html>";
        // Hiding and unmanaging both toolbars removes the editing controls and the space they take
        // up, and disabling the editor keeps it read-only.
        informacionDocumento.lookup(".top-toolbar").setManaged(false);
        informacionDocumento.lookup(".top-toolbar").setVisible(false);
        informacionDocumento.lookup(".bottom-toolbar").setManaged(false);
        informacionDocumento.lookup(".bottom-toolbar").setVisible(false);
        informacionDocumento.setDisable(true);
        informacionDocumento.setPadding(new Insets(0,0,0,0));
        informacionDocumento.setHtmlText(laInformacionDelDocumento);
        // The same data is copied into the accessible text, because screen readers cannot reach
        // the content of the disabled editor.
        lblInformacionDocumentoHTML.setAccessibleText("Documento Cargado." +
                "\nNombre del documento: "+this.elNombreDelDocumento +
                ".\nFormato: "+this.elFormatoDelDocumento+".\nTamaño: "+this.elTamanoDelDocumento);
        // Focus moves to the document summary, and traversal is turned off for the selection
        // controls, so Tab does not jump back to them until the key filter in start restores it.
        lblInformacionDocumentoHTML.setFocusTraversable(true);
        lblinformacionHTML.setFocusTraversable(false);
        txtDocumentoAFirmar.setFocusTraversable(false);
        btnSeleccionar.setFocusTraversable(false);
        lblInformacionDocumentoHTML.requestFocus();

    }

    /**
     * Muestra los textos Informativos del form
     */
    private void AgregueElTexto() {

        // The size limit in the text comes from elTamanoMaximo, so the text matches the limit that
        // ValideElTamanoDelDocumento enforces.
        String elTextoDeInformacion =
                "<html><head></head><body style=\"font-family:Arial;font-size:12.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">" +
                        "El tamaño máximo permitido es de " + this.elTamanoMaximo + "MB." +
                        "<br>Los Formatos permitidos son:" +
                        "<ul style=\"margin:0px;\">" +
                        "<li>Microsoft Office (.docx, .pptx, .xlsx)</li>" +
                        "<li>Libre Office (.odt, .ods, .odp)</li>" +
                        "<li>PDF</li>" +
                        "</ul>" +
                        "</body></html>";
        informacion.lookup(".top-toolbar").setManaged(false);
        informacion.lookup(".top-toolbar").setVisible(false);
        informacion.lookup(".bottom-toolbar").setManaged(false);
        informacion.lookup(".bottom-toolbar").setVisible(false);
        informacion.setDisable(true);
        informacion.setPadding(new Insets(0,0,0,0));
        informacion.setHtmlText(elTextoDeInformacion);
        lblinformacionHTML.setAccessibleText("El tamaño máximo permitido es de " + this.elTamanoMaximo + "MB.\n" +
                " Los Formatos permitidos son:  " +
                "\nMicrosoft Office (.docx, .pptx, .xlsx) " +
                "\nLibre Office (.odt, .ods, .odp) " +
                "\nPDF");

        String elTextoDeConfidencialidad
                = "<html><head></head><body style=\"font-family:Arial;font-size:12.2pt;font-weight:bold;border-color: transparent;color: #274063;\" contentEditable=\"false\"><b>Por razones de seguridad y confidencialidad el ACME no almacenará este documento firmado.</b>"
                +"</body></html>";
        confidencialidad.lookup(".top-toolbar").setManaged(false);
        confidencialidad.lookup(".top-toolbar").setVisible(false);
        confidencialidad.lookup(".bottom-toolbar").setManaged(false);
        confidencialidad.lookup(".bottom-toolbar").setVisible(false);
        confidencialidad.setDisable(true);
        confidencialidad.setPadding(new Insets(0,0,0,0));
        confidencialidad.setHtmlText(elTextoDeConfidencialidad);
        lblConfidencialidadHTML.setAccessibleText("Por razones de seguridad y confidencialidad el ACME no almacenará este documento firmado.");

        // A normal run needs a limit other than 0 and no validation error, and in that case a
        // non-empty message only fills lblError. Example: a limit of 10 with errorAlValidar true
        // goes to the error branch but keeps Seleccionar enabled, while a limit of 0 also disables
        // it.
        if(elTamanoMaximo != 0 && !errorAlValidar){
            if(!"".equals(mensajeDeErrorAlValidar)){
                lblError.setText(mensajeDeErrorAlValidar);
                lblError.requestFocus();
            }
        }else{
            String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:12.2pt;border-color: transparent;color: #ED1C24;\" contentEditable=\"false\">"
                    +"No es posible firmar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 5550 0100 o al siguiente enlace:"
                    +"</body></html>";

            // The error text replaces the general information text in the same editor, and the
            // support hyperlink becomes visible under it.
            informacion.lookup(".top-toolbar").setManaged(false);
            informacion.lookup(".top-toolbar").setVisible(false);
            informacion.lookup(".bottom-toolbar").setManaged(false);
            informacion.lookup(".bottom-toolbar").setVisible(false);
            informacion.setDisable(true);
            informacion.setPadding(new Insets(0,0,0,0));
            informacion.setHtmlText(elTextoDeError);
            hyperlink.setVisible(true);
            lblinformacionHTML.setAccessibleText("No es posible firmar el documento, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +506 5550 0100 o al siguiente enlace: http://www.centro-ayuda.example/");
            lblinformacionHTML.requestFocus();
            // With a limit of 0, every document would fail the size check, so selecting a file is
            // blocked.
            if(elTamanoMaximo == 0)
            {
                btnSeleccionar.setDisable(true);
            }
        }


    }

    /**
     * Llena la lista desplegable de las razones de la firma
     */
    private void AgregueLaRazonDeFirma() {
        // These reasons are offered only for PDFs; handleSubmitButtonSiguiente reads the selected
        // text and passes it on.
        cmbRazon.setItems(FXCollections.observableArrayList(
                "Soy el autor de este documento",
                "He revisado este documento",
                "Estoy aprobando este documento",
                "Certifico la precisión e integridad de este documento",
                "Estoy de acuerdo con las condiciones definidas, estampando mi firma en este documento",
                "Estoy de acuerdo con las partes especificadas de este documento"));
        // The first reason is preselected, so a PDF has a reason even if the user never opens the
        // list.
        cmbRazon.getSelectionModel().select(0);
    }

    private void RemuevaElToolbarEnCasoDeError() {
        // An empty, non-editable body clears any document data left from an earlier display, and
        // the toolbars are hidden the same way as for the valid case.
        String elTextoHtml="<html><head></head><body style=\"border-color: transparent;\" contentEditable=\"false\"></body></html>";
        informacionDocumento.lookup(".top-toolbar").setManaged(false);
        informacionDocumento.lookup(".top-toolbar").setVisible(false);
        informacionDocumento.lookup(".bottom-toolbar").setManaged(false);
        informacionDocumento.lookup(".bottom-toolbar").setVisible(false);
        informacionDocumento.setDisable(true);
        informacionDocumento.setPadding(new Insets(0,0,0,0));
        informacionDocumento.setHtmlText(elTextoHtml);
    }

    /**
     * El método verifica si el formato del documento cargado está dentro de los admitidos por el sistema.
     */
    private void ValideElFormatoDelDocumento() {
        // The name is taken from the path and also kept for the later forms, so it is refreshed on
        // every check.
        this.elNombreDelDocumento = new File(this.laRutaDelArchivo).getName(); //trae el nombre con extension
        // Un archivo sin extensión se trata como formato no válido
        int elPunto = this.elNombreDelDocumento.lastIndexOf(".");
        // lastIndexOf takes only the final suffix: "a.b.PDF" gives ".pdf" and is accepted, while
        // "informe" gives an empty string that matches none of the seven extensions.
        String laExtension = elPunto >= 0 ? this.elNombreDelDocumento.substring(elPunto).toLowerCase() : "";

        if(   !laExtension.equalsIgnoreCase(".docx")
                &&!laExtension.equalsIgnoreCase(".xlsx")
                &&!laExtension.equalsIgnoreCase(".pptx")
                &&!laExtension.equalsIgnoreCase(".odp")
                &&!laExtension.equalsIgnoreCase(".ods")
                &&!laExtension.equalsIgnoreCase(".odt")
                &&!laExtension.equalsIgnoreCase(".pdf")){
            // A rejected format also hides Siguiente and sets esValido to false, and the size
            // check that follows cannot set it back to true.
            lblError.setText("No es posible firmar el documento porque el formato no es válido.");
            lblError.requestFocus();
            btnSiguiente.setVisible(false);
            this.esValido=false;
        }else{
            // An accepted format clears any earlier error, so a size error shown afterwards is the
            // only message left.
            lblError.setText("");
            btnSiguiente.setVisible(true);
            this.esValido=true;
        }
    }

    /**
     * El método verifica si el tamaño del documento cargado está dentro de lo admitido por el sistema.
     */
    private void ValideElTamanoDelDocumento() {
        // The size is measured on the Base64 text, not the raw bytes, and Base64 is about 4/3 of
        // the file size. For example, a 3,000,000-byte file becomes 4,000,000 characters. If the
        // file cannot be read, the text is empty; ObtengaElDocumento has then already shown the
        // error and hidden Siguiente.
        String elDocumento = ObtengaElDocumento(this.laRutaDelArchivo);
        // The Base64 length is converted to megabytes by FileFormatter and compared with
        // elTamanoMaximo, which is also in megabytes.
        FileFormatter calculos = new FileFormatter();
        double elTamanoDelDocumento= calculos.toMegabytes(elDocumento.length());
        // A size exactly equal to the limit passes, because only a larger value is rejected; when
        // the size passes, esValido keeps the value the format check gave it.
        if(elTamanoDelDocumento>this.elTamanoMaximo)
        {
            // The size in the message is formatted from the Base64-based value, so it reads larger
            // than the file's size on disk.
            String elTamanoAMostrar = calculos.formatSize(elTamanoDelDocumento);
            lblError.setText("No es posible firmar el documento porque el tamaño (" + elTamanoAMostrar + ") supera el máximo permitido.");
            lblError.requestFocus();
            btnSiguiente.setVisible(false);
            this.esValido=false;
        }
        // Focus moves to the document information field whether or not the size passed.
        lblinformacionHTML.setFocusTraversable(false);
        lblInformacionDocumentoHTML.requestFocus();
    }

    private String ObtengaElDocumento(String laRutaDelArchivo) {
        // On any read or encoding failure, the error is logged and shown, Siguiente is hidden and
        // an empty string is returned.
        byte[] elDocumentoEnArregloDeByte=new byte[0];
        // elDocumento stays empty unless both the read and the encoding succeed, which is what the
        // caller gets on failure.
        String elDocumento = "";
        try {
            File elArchivo = new File(laRutaDelArchivo);
            // The whole file is read into memory before it is encoded, so memory use grows with
            // the file size, and the Base64 text adds about a third more.
            elDocumentoEnArregloDeByte = Files.readAllBytes(elArchivo.toPath());
            elDocumento = Base64.getEncoder().encodeToString(elDocumentoEnArregloDeByte);
        }catch (Exception laExcepcion){
            logger.error("Ocurrió un error al intentar convertir el documento en base64 al cargar el documento en la opción de firma en mibedex.",laExcepcion);
            lblError.setText("No es posible firmar el documento porque no se pudo leer el documento.");
            btnSiguiente.setVisible(false);
            // Setting esValido to false here stops the caller from opening the next form for an
            // unreadable file.
            this.esValido=false;
        }
        return elDocumento;
    }

    @FXML
    protected void handleSubmitButtonSeleccionar(ActionEvent event) {
        try {
            FileChooser fileChooser = new FileChooser();
            // The filter lists the same seven extensions as ValideElFormatoDelDocumento, but the
            // file is still checked after it is chosen.
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Todos los formatos soportados", "*.docx","*.xlsx","*.pptx","*.odp","*.ods","*.odt","*.pdf");
            fileChooser.getExtensionFilters().add(filter);
            fileChooser.setTitle("Seleccione el archivo a firmar");
            // showOpenDialog returns null when the user cancels, and in that case nothing changes.
            File elArchivo = fileChooser.showOpenDialog(((Node)event.getSource()).getScene().getWindow());
            if(elArchivo!=null)
            {
                // The chosen path is stored in the shared field before the validators run, because
                // they read the file from there.
                laRutaDelArchivo=elArchivo.getPath();
                ValideElFormatoDelDocumento();
                ValideElTamanoDelDocumento();
                if(esValido){
                    FormularioFirmaCargaDeDatosControlador laOpcionDeCargarLaFirmaAlDocumento = new FormularioFirmaCargaDeDatosControlador(laRutaDelArchivo,elNombreDelDocumento,elTamanoMaximo);
                    ((Node)event.getSource()).getScene().getWindow().hide();
                }
            }
        } catch (Exception e) {
            // Any exception while choosing or checking a file hides Siguiente so that no
            // half-checked document can move on.
            btnSiguiente.setVisible(false);
            e.printStackTrace();
        }
    }

    /**
     * Guarda los servicios del host, en este caso el navegador seleccionado para mostrar lla página webs.
     * @param hostServices
     */
    public void setHostServices(HostServices hostServices) {
        this.hostServices=hostServices;
    }
    /**
     * Abre la URL de soporte en el navegador.
     * @param event
     */
    @FXML
    protected void handleSubmitButtonUrl(MouseEvent event) {
        try{
            // On macOS the support page opens through java.awt.Desktop; on other systems it opens
            // through JavaFX HostServices.
            String sistemaOperativo = AppPaths.getOsName();
            if((sistemaOperativo.toLowerCase()).contains("os x"))
            {
                Desktop.getDesktop().browse(new URL("https://www.centro-ayuda.example/").toURI());
            }else{
                // The hyperlink field is replaced with a new Hyperlink whose text is the address
                // that showDocument opens.
                hyperlink = new Hyperlink();
                hyperlink.setText("https://www.centro-ayuda.example/");
                setHostServices(getHostServices());
                hostServices.showDocument(hyperlink.getText());
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

    }
    @FXML
    protected void handleSubmitButtonSiguiente(ActionEvent event) {
        try {
            ((Node)event.getSource()).getScene().getWindow().hide();
            // laRazon stays empty for documents that are not PDFs, because the reason combo box is
            // hidden and never filled for them.
            String laRazon = "";
            if(esPdf) {laRazon = cmbRazon.getSelectionModel().getSelectedItem();}
            // The signature type and the extension code come from the validation response stored
            // by the second constructor, and the path and name come from the shared fields.
            FormularioFirmaCargaDeFirmaControlador laOpcionDaElegirLaFirmaDigital = new FormularioFirmaCargaDeFirmaControlador(elTipoDeFirma,laRutaDelArchivo, laExtensionDelArchivo, laRazon,elNombreDelDocumento);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void handleSubmitButtonCerrar(ActionEvent event) {
        try {
            // The console's signature option is turned back on before the window closes, through
            // ConsolaControlador's HabiliteLaOpcionDeFirma.
            ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
            ((Node)event.getSource()).getScene().getWindow().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        // Creating a JFXPanel starts the JavaFX toolkit if it is not running yet, so this can be
        // called from outside a JavaFX application.
        new JFXPanel();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // start runs on the FX application thread because a Stage must be created
                    // there, and each call shows a new Stage that uses laInstancia as its
                    // controller.
                    laInstancia.start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
