/*
 * Shows the outcome of a document validation in a modal, borderless, draggable window whose
 * results scroll vertically. The one-argument constructor stores the result in a static field and
 * has one shared instance open the window on the JavaFX thread through run and start. start loads
 * the FXML with this object as controller, which runs initialize to fill the definitions box. It
 * then builds a fresh results pane and fills it from the stored result. On success that means
 * document data, summary, signers and a per-signature breakdown; otherwise it is a single error
 * panel. The close handler re-enables the validation option in ConsolaControlador and then hides
 * the window.
 */
package Tray.Opciones.ValidadorDocumentos;

import Contenedores.validation.results.DocumentValidationResult;
import Contenedores.validation.results.SignatureVerification;

import Codigos.ValidationStatus;

import Tray.ConsolaControlador;
import Tray.Opciones.ValidadorDocumentos.Paneles.DocumentDataWarningPanel;
import Tray.Opciones.ValidadorDocumentos.Paneles.DocumentDataPanel;
import Tray.Opciones.ValidadorDocumentos.Paneles.ValidationErrorPanel;
import Tray.Opciones.ValidadorDocumentos.Paneles.SignersPanel;
import Tray.Opciones.ValidadorDocumentos.Paneles.SummaryPanel;
import Tray.Opciones.ValidadorDocumentos.detalle.PanelDetalleFirmaPrincipal;
import Tray.Opciones.ValidadorDocumentos.detalle.PanelDetalleFirmaAutoria;
import Tray.Opciones.ValidadorDocumentos.detalle.PanelDetalleFirmaDetalle;
import Tray.Opciones.ValidadorDocumentos.detalle.PanelDetalleFirmaResultado;
import Tray.Opciones.ValidadorDocumentos.detalle.PanelDetalleFirmaResumen;
import Tray.Opciones.ValidadorDocumentos.detalle2.PanelDetalleValidacionConEstampa;
import Tray.Opciones.ValidadorDocumentos.detalle2.PanelDetalleResultado;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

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
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FormularioRespuestaValidacionControlador extends Application implements Runnable {
    /**
     * Shared instance, created on first use and reused for every later result; start, the FXML
     * binding and the event handlers all act on it.
     */
    private static FormularioRespuestaValidacionControlador laInstancia;
    @FXML
    private FlowPane flowPane;
    @FXML
    private ImageView boximageFooter;
    @FXML
    private TextField txtValidadorDocumento;
    @FXML
    private FlowPane panelResultado;
    @FXML
    private TextField txtDefiniciones;
    @FXML
    private HTMLEditor definiciones;
    @FXML
    private Button btnCerrar;

    /**
     * Static so that the result given to the latest one-argument constructor is the one start
     * renders; each call overwrites it.
     */
    private static DocumentValidationResult laRespuesta;

    /**
     * Cursor position inside the scene at the last mouse press. The press handler writes it and
     * the drag handler reads it, which keeps the grabbed point under the cursor.
     */
    private double xOffset = 0;
    private double yOffset = 0;
    private Stage stage;


    public FormularioRespuestaValidacionControlador() {
        Platform.setImplicitExit(false);
    }

    /**
     * The object built here only stores the result and delegates; the window belongs to the shared
     * laInstancia.
     */
    public FormularioRespuestaValidacionControlador(DocumentValidationResult laRespuesta) {

        if(laInstancia==null)
        {
            laInstancia = new FormularioRespuestaValidacionControlador();
        }

        FormularioRespuestaValidacionControlador.laRespuesta = laRespuesta;

        laInstancia.run();
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        Group root = new Group();
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 932.0d, 707.0d, Color.WHITE);
        FXMLLoader loader = new FXMLLoader();
        // With this object as controller, load injects the @FXML fields and calls initialize
        // before the stage and results pane below exist. That is why initialize touches only
        // injected nodes.
        loader.setController(this);
        loader.setLocation( this.getClass().getClassLoader().getResource( "Recursos/Opciones/ValidadorDocumentos/FormularioRespuestaValidacionFx.fxml" ) );
        flowPane = (FlowPane) loader.load();
        flowPane.setStyle("-fx-border-color: #334261;");
        flowPane.setAccessibleText("Agente MIBEDEX Validador de documentos");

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
        boximageFooter.setLayoutX(867.0d);
        boximageFooter.setLayoutY(20.0d);
        root.getChildren().addAll(boximageFooter);

        final Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        elSeparador.setMinWidth(870d);
        elSeparador.setMaxWidth(870d);
        elSeparador.setLayoutX(30);
        elSeparador.setLayoutY(65);

        root.getChildren().add(elSeparador);

        // Created before the handlers below, which move this same stage while it is dragged.
        stage= new Stage();

        ScrollPane scrollPanel = new ScrollPane();
        // Only a vertical scroll bar can appear; the results pane below is given a preferred width
        // of 845 inside the 932-wide scene.
        scrollPanel.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPanel.setLayoutX(40);
        scrollPanel.setLayoutY(80);

        // A new pane replaces any pane the FXML injected under this name, so every result panel
        // goes into the pane placed inside the scroll pane.
        panelResultado = new FlowPane();
        panelResultado.setPrefWidth(845);
        panelResultado.setPrefHeight(430);
        panelResultado.setStyle("-fx-background-color: #FFFFFF;");

        // Fills the pane before it is attached and shown. Errors inside are printed and leave
        // whatever panels were already added.
        MuestreLaRespuestaObtenida();

        scrollPanel.setContent(this.panelResultado);

        root.getChildren().add(scrollPanel);

        // The press stores the offset of the cursor within the scene, and each drag subtracts it
        // from the screen position. For example, a press at scene (100,20) followed by a drag to
        // screen (600,300) puts the window at (500,280). An undecorated stage has no title bar, so
        // these handlers are what let the user move it.
        root.setOnMousePressed(
                new EventHandler<MouseEvent>() {
                    public void recordPressPosition(MouseEvent event)
                    {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();

                    }

                    @Override
                    public void handle(MouseEvent event){
                        recordPressPosition(event);
                    }
                }
        );

        root.setOnMouseDragged(
                new EventHandler<MouseEvent>() {
                    public void moveWindow(MouseEvent event)
                    {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);

                    }

                    @Override
                    public void handle(MouseEvent event){
                        moveWindow(event);
                    }
                }
        );

        // As an event filter it sees Tab before the text field does, and moves focus to the
        // results pane so assistive technology reaches the outcome next.
        txtValidadorDocumento.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode().equals(KeyCode.TAB)) {
                panelResultado.requestFocus();
            }
        });

        stage.setScene(scene);
        stage.setTitle("Agente MIBEDEX Validador de documentos");
        // Replaces the title set on the line above, so the final title carries the hint to press
        // Tab.
        stage.titleProperty().set("Agente MIBEDEX Validador de documentos. Presione tab para escuchar el resultado de la validaci\u00f3n");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // initStyle and initModality are accepted only before the stage is first shown, so they
        // must stay ahead of show.
        stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
        txtDefiniciones.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        txtValidadorDocumento.setAccessibleRole(AccessibleRole.TEXT_FIELD);
        stage.show();
    }

    public void initialize() {

        this.AgregueLasDefiniciones();
        txtValidadorDocumento.requestFocus();
    }

    private void AgregueLasDefiniciones()
    {
        // Rich version shown in the editor. The plain-text copy further down is what is given as
        // accessible text, so both must be edited together.
        String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:11.2pt;border-color: transparent;color: #274063;\" " + "contentEditable=\"false\">Definiciones:<br>" +
                "<ul style=\"margin:0px;\">" +
                "<li>" +
                "<b>Garantía de integridad y autenticidad: </b>El documento no ha sido modificado después de ser firmado. Las firmas fueron realizadas con certificados digitales de la jerarquía nacional." +
                "</li>" +
                "<li>" +
                "<b>Garantía de validez en el tiempo: </b>El documento contiene todos los elementos que aseguran la validez de las firmas a través del tiempo." +
                "</li>" +
                "<li>" +
                "<b>Firmante: </b>Persona física o jurídica que realizó la firma digital." +
                "</li>" +
                "<li>" +
                "<b>Fecha oficial de la firma: </b>Fecha en que una autoridad competente ubica la firma en el tiempo." +
                "</li>" +
                "</ul>" +
                "</body></html>";

        // Hides the editor's formatting toolbars and unmanages them so they take no layout space.
        // lookup returns null when no node matches the selector, and these calls would then throw.
        definiciones.lookup(".top-toolbar").setManaged(false);
        definiciones.lookup(".top-toolbar").setVisible(false);


        definiciones.lookup(".bottom-toolbar").setManaged(false);
        definiciones.lookup(".bottom-toolbar").setVisible(false);

        // Disabling the editor, together with contentEditable false in the HTML, keeps the
        // definitions from being edited.
        definiciones.setDisable(true);
        definiciones.setPadding(new Insets(0.0,0.0,0.0,0.0));
        definiciones.setHtmlText(elTextoDeInformacion);

        String elTextoDeInformacionAccesibilidad = "Definiciones: "+"Garantía de integridad y autenticidad:"+
                "El documento no ha sido modificado después de ser firmado. "+
                "Las firmas fueron realizadas con certificados digitales de la jerarquía nacional. "+
                "Garantía de validez en el tiempo: El documento contiene todos los elementos que aseguran la validez de las firmas a través del tiempo. "+
                "Firmante: Persona física o jurídica que realizó la firma digital. "+
                "Fecha oficial de la firma: Fecha en que una autoridad competente ubica la firma en el tiempo.";

        // The accessible text is set on txtDefiniciones rather than on the HTMLEditor, so screen
        // readers get the plain wording.
        txtDefiniciones.setAccessibleText(elTextoDeInformacionAccesibilidad);

    }

    private void MuestreLaRespuestaObtenida() {
        try
        {
            // A null anywhere along these field chains throws into the catch below, leaving
            // panelResultado with only the panels added so far, possibly none.
            if (laRespuesta.validationResponse.successful)
            {
                // The warning variant also receives the tamper message. Either variant is followed
                // by a 3-pixel spacer, as are the summary and signers panels.
                if(laRespuesta.validationResponse.tamperWarning.showWarning)
                {
                    FlowPane elPanelDatosDocumentoConAdvertencia = new DocumentDataWarningPanel().buildPanel(laRespuesta.documentName,laRespuesta.format, laRespuesta.size, laRespuesta.validationResponse.tamperWarning.message);
                    panelResultado.getChildren().add(elPanelDatosDocumentoConAdvertencia);
                    panelResultado.getChildren().add(CreeElPanelEnBlanco());
                }else
                {
                    FlowPane elPanelDatosDocumento = new DocumentDataPanel().buildPanel(laRespuesta.documentName,laRespuesta.format, laRespuesta.size);
                    panelResultado.getChildren().add(elPanelDatosDocumento);
                    panelResultado.getChildren().add(CreeElPanelEnBlanco());
                }

                FlowPane elPanelResumen = new SummaryPanel().buildPanel(laRespuesta.validationResponse.summary);
                panelResultado.getChildren().add(elPanelResumen);
                panelResultado.getChildren().add(CreeElPanelEnBlanco());

                FlowPane elPanelFirmantes = new SignersPanel().buildPanel(laRespuesta.validationResponse.summary.signerSummaries);
                panelResultado.getChildren().add(elPanelFirmantes);
                panelResultado.getChildren().add(CreeElPanelEnBlanco());

                // The per-signature breakdown goes last, after data, summary and signers.
                AgregueElResultadoDeLaFirma(laRespuesta.validationResponse.signatures, laRespuesta.validationResponse.currentDate);

            }else
            {
                // On failure only the error panel is shown, with no summary or signature panels.
                FlowPane elPanelErrorAlValidar = new ValidationErrorPanel().buildPanel(laRespuesta.validationResponse.validationError);

                panelResultado.getChildren().add(elPanelErrorAlValidar);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects every signature's panels in one container and attaches it only after the loop ends.
     * An exception partway through therefore shows no signature details at all, and an empty list
     * attaches an empty container.
     */
    private void AgregueElResultadoDeLaFirma(List<SignatureVerification> lasFirmas, Date FechaActual){

        try {

            FlowPane elPanelDetalleFirmaPrincipal = new PanelDetalleFirmaPrincipal().crearPanel();
            // Insets run top, right, bottom, left, so this adds 9 pixels below and to the left.
            elPanelDetalleFirmaPrincipal.setPadding(new Insets(0.0,0.0,9.0,9.0));

            // Numbering is 1-based and advances for every signature, errored or not. With three
            // signatures where the second errored, they are numbered 1, 2 and 3, and number 2
            // shows only its result panel.
            int elNumeroDeFirma = 1;
            for (SignatureVerification laFirma : lasFirmas) {

                // Both branches add the result panel. Errored signatures stop there, while the
                // others also get authorship, summary and detail panels in that order.
                if (laFirma.errorOccurred) {
                    FlowPane elPanelDetalleFirmaResultado = new PanelDetalleFirmaResultado().crearPanel(laFirma, elNumeroDeFirma, FechaActual);
                    elPanelDetalleFirmaPrincipal.getChildren().add(elPanelDetalleFirmaResultado);

                } else {
                    FlowPane elPanelDetalleFirmaResultado = new PanelDetalleFirmaResultado().crearPanel(laFirma, elNumeroDeFirma, FechaActual);
                    elPanelDetalleFirmaPrincipal.getChildren().add(elPanelDetalleFirmaResultado);

                    // The authorship panel is added only when the authorship data was obtained.
                    if (laFirma.signerAuthorship.authorshipObtained) {
                        FlowPane elPanelDetalleFirmaAutoria = new PanelDetalleFirmaAutoria().crearPanel(laFirma);
                        elPanelDetalleFirmaPrincipal.getChildren().add(elPanelDetalleFirmaAutoria);

                    }

                    FlowPane elPanelDetalleFirmaResumen = new PanelDetalleFirmaResumen().crearPanel(laFirma);
                    elPanelDetalleFirmaPrincipal.getChildren().add(elPanelDetalleFirmaResumen);

                    FlowPane elDetalleDeLaFirma = AgregueElDetalleDeLaFirma(laFirma);
                    elPanelDetalleFirmaPrincipal.getChildren().add(elDetalleDeLaFirma);

                }

                elNumeroDeFirma = elNumeroDeFirma + 1;

            }

            panelResultado.getChildren().add(elPanelDetalleFirmaPrincipal);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per evaluated check, in a fixed order: trust hierarchy, integrity, validity,
     * certificate type, revocation, official signing date. Checks not evaluated are left out. If
     * creating the container throws, null is returned; a later failure returns the rows added so
     * far.
     */
    private FlowPane AgregueElDetalleDeLaFirma(SignatureVerification laFirma) {

        FlowPane elPanelDetalleFirmaDetalle = null;
        try {

            elPanelDetalleFirmaDetalle   = new PanelDetalleFirmaDetalle().crearPanel();

            if(laFirma.detail.trustHierarchy.evaluated)
            {
                FlowPane elPanelDetalleDeJerarquiaDeConfianza = new PanelDetalleResultado().crearPanel(laFirma.detail.trustHierarchy);
                elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeJerarquiaDeConfianza);
            }

            if(laFirma.detail.integrity.evaluated)
            {
                FlowPane elPanelDetalleDeIntegridad = new PanelDetalleResultado().crearPanel(laFirma.detail.integrity);
                elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeIntegridad);
            }

            if(laFirma.detail.validity.evaluated)
            {
                FlowPane elPanelDetalleDeVigencia = new PanelDetalleResultado().crearPanel(laFirma.detail.validity);
                elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeVigencia);
            }

            if(laFirma.detail.certificateType.evaluated)
            {
                FlowPane elPanelDetalleDeTipoDeCertificado = new PanelDetalleResultado().crearPanel(laFirma.detail.certificateType);
                elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeTipoDeCertificado);
            }

            if(laFirma.detail.revocation.evaluated)
            {
                FlowPane elPanelDetalleDeRevocacion = new PanelDetalleResultado().crearPanel(laFirma.detail.revocation);
                elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeRevocacion);
            }

            if(laFirma.detail.officialSigningDate.evaluated)
            {
                // The stamped panel is used for any official-date status other than NoValido;
                // NoValido falls back to the generic result panel.
                if(this.TieneFechaOficialDeLaFirma(laFirma.detail.officialSigningDate.responseStatus))
                {
                    FlowPane elPanelDetalleDeFechaOficialDeLaFirma = new PanelDetalleValidacionConEstampa().crearPanel(laFirma.detail.officialSigningDate);
                    elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeFechaOficialDeLaFirma);
                }else{
                    FlowPane elPanelDetalleDeFechaOficialDeLaFirma = new PanelDetalleResultado().crearPanel(laFirma.detail.officialSigningDate);
                    elPanelDetalleFirmaDetalle.getChildren().add(elPanelDetalleDeFechaOficialDeLaFirma);
                }

            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return elPanelDetalleFirmaDetalle;
    }

    /**
     * A new spacer is built on each call because a JavaFX node can have only one parent; reusing
     * one instance would move it instead of adding another 3-pixel gap.
     */
    private FlowPane CreeElPanelEnBlanco() {
        FlowPane flowPane = new FlowPane();
        flowPane.setStyle("");
        flowPane.setPrefHeight(3.0);
        return flowPane;
    }

    /**
     * True for every status except NoValido, compared by its integer value.
     */
    private boolean TieneFechaOficialDeLaFirma(int elEstadoRespuesta) {
        return (elEstadoRespuesta!= ValidationStatus.NoValido.getValue());
    }

    /**
     * Re-enables the validation option first, then hides the window holding the clicked button. If
     * the first call throws, the window stays open.
     */
    @FXML
    protected void handleSubmitButtonCerrar(ActionEvent event) {

        try {

            ConsolaControlador.Instancia().HabiliteLaOpcionDeValidacion();
            ((Node)(event.getSource())).getScene().getWindow().hide();

        } catch (Exception e) {
            e.printStackTrace();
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
