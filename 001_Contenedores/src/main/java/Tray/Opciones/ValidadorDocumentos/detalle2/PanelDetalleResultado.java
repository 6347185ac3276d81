/*
 * Builds one result panel per call by loading an FXML file with this object as its controller,
 * then fills the injected icon, HTML text and accessible text. Each public overload unpacks a
 * response type into a status code and its text. The overloads for boolean statuses first map true
 * or false to ValidationStatus codes. Because every load reinjects the @FXML fields, an instance
 * only reflects the panel it built last.
 */
package Tray.Opciones.ValidadorDocumentos.detalle2;

import Contenedores.validation.results.BooleanStatusResponse;
import Contenedores.validation.results.CertificateTypeStatus;
import Contenedores.validation.results.IntStatusResponse;
import Contenedores.validation.results.RevocationStatus;
import Contenedores.validation.results.TimestampResponse;
import Contenedores.validation.results.ValidityStatus;
import Codigos.ValidationStatus;

import java.io.InputStream;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.web.HTMLEditor;

/**
 * Panel de una verificación evaluada de la firma (jerarquía de confianza, integridad, vigencia,
 * tipo de certificado, revocación y fecha oficial sin estampa). Muestra el icono del estado y el
 * texto de la respuesta. Los estados booleanos se muestran como Valido o NoValido.
 */
public class PanelDetalleResultado {
    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximage;

    @FXML
    private HTMLEditor resultado;

    @FXML
    private TextField txtResultadoHTML;

    /**
     * Integer-coded statuses pass through unchanged; a code that is neither Valido nor NoValido
     * gets the alert icon and an empty accessible suffix.
     */
    public FlowPane crearPanel(IntStatusResponse laVerificacion) throws Exception{
        return this.crearPanel(laVerificacion.responseStatus, laVerificacion.response);
    }

    public FlowPane crearPanel(CertificateTypeStatus laVerificacion) throws Exception{
        return this.crearPanel(laVerificacion.responseStatus, laVerificacion.response);
    }

    public FlowPane crearPanel(RevocationStatus laVerificacion) throws Exception{
        return this.crearPanel(laVerificacion.responseStatus, laVerificacion.response);
    }

    public FlowPane crearPanel(TimestampResponse laVerificacion) throws Exception{
        return this.crearPanel(laVerificacion.responseStatus, laVerificacion.response);
    }

    /**
     * The boolean status is converted by estadoDe before the shared builder runs, so only the
     * success or error icon can appear.
     */
    public FlowPane crearPanel(BooleanStatusResponse laVerificacion) throws Exception{
        return this.crearPanel(this.estadoDe(laVerificacion.responseStatus), laVerificacion.response);
    }

    public FlowPane crearPanel(ValidityStatus laVerificacion) throws Exception{
        return this.crearPanel(this.estadoDe(laVerificacion.responseStatus), laVerificacion.response);
    }

    /**
     * setController(this) must come before load so that FXMLLoader injects flowPane, boximage,
     * resultado and txtResultadoHTML into this instance; those fields are usable only after load
     * returns.
     */
    private FlowPane crearPanel(int elEstadoRespuesta, String laRespuesta) throws Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);

        // The path is resolved from the classpath root; if the resource is missing, getResource
        // returns null and load throws, which propagates to the caller.
        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/Validacion/PanelDetalleFirmaDetalleValidacionFx.fxml"));
        flowPane = loader.load();

        // Obtenemos el icono a mostrar
        Image image;
        // try-with-resources closes the icon stream as soon as the Image has read it, because the
        // Image constructor loads the data synchronously from the stream.
        try (InputStream imagenUrl = this.iconoResultado(elEstadoRespuesta)) {
            // Establecemos la imagen y el texto a la vista
            image = new Image(imagenUrl);
        }
        this.boximage.setImage(image);

        // Wraps the response in a minimal HTML body with a fixed font and colour; laRespuesta is
        // inserted as-is, so any markup it contains is rendered.
        String elTexto =
                "<html><head></head><body style=\"font-family:Arial;font-size:13.2pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\">" +
                        laRespuesta +
                        "</body></html>" ;
        // Both toolbars are hidden and unmanaged so they take no layout space; setVisible alone
        // would leave empty space above and below the text.
        resultado.lookup(".top-toolbar").setManaged(false);
        resultado.lookup(".top-toolbar").setVisible(false);
        resultado.lookup(".bottom-toolbar").setManaged(false);
        resultado.lookup(".bottom-toolbar").setVisible(false);
        // Disabling the editor, together with contentEditable=false in the body, turns it into a
        // read-only text display.
        resultado.setDisable(true);
        resultado.setPadding(new Insets(0,0,0,0));
        resultado.setHtmlText(elTexto);

        // Mostrar el resultado con texto a los lectores de pantalla
        this.txtResultadoHTML.setAccessibleText(laRespuesta + " " + this.textoResultado(elEstadoRespuesta));

        return flowPane;
    }

    /**
     * Maps true to the Valido code and false to the NoValido code, so boolean checks never reach
     * the alert branch.
     */
    private int estadoDe(boolean esValido){
        return esValido ? ValidationStatus.Valido.getValue() : ValidationStatus.NoValido.getValue();
    }

    /**
     * The suffix is Con éxito for Valido, Con error for NoValido, and empty otherwise; for
     * example, an unknown code yields the response text followed by a single space.
     */
    private String textoResultado(int elResultado){
        String elTextoAccesibilidad = "";
        if (elResultado == ValidationStatus.Valido.getValue()){
            elTextoAccesibilidad = "Con éxito";
        } else if (elResultado == ValidationStatus.NoValido.getValue()) {
            elTextoAccesibilidad = "Con error";
        }

        return elTextoAccesibilidad;
    }

    /**
     * Chooses the success, error or alert icon from the status code; the stream is opened here and
     * closed by the caller's try-with-resources.
     */
    private InputStream iconoResultado(int elResultado){
        InputStream elIconoAMostrar;

        // Obtenemos la ubicación del icono a mostrar dependiendo del resultado
        if (elResultado == ValidationStatus.Valido.getValue()){
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/exito.png");
        } else if (elResultado == ValidationStatus.NoValido.getValue()){
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/error.png");
        } else {
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/alert.png");
        }

        return elIconoAMostrar;
    }
}
