/*
 * Builds the result header for one signature: a numbered title, an icon and a bold HTML sentence
 * saying whether the signature is valid on the given date. The valid and errorOccurred flags pick
 * both the icon in iconoFirma and the sentence in textoFirmaAMostrar, in the same order, so the
 * two agree on each of the three cases. The sentence and a success or error word are also copied
 * into a text field's accessible text, so screen readers get what the disabled HTML editor shows.
 */
package Tray.Opciones.ValidadorDocumentos.detalle;

import Contenedores.validation.results.SignatureVerification;
import Mapeo.FileFormatter;

import java.io.InputStream;
import java.util.Date;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.web.HTMLEditor;

public class PanelDetalleFirmaResultado {
    @FXML
    private FlowPane flowPane;

    @FXML
    private TextField lblNumeroFirma;

    @FXML
    private TextField txtResultadoHTML;

    @FXML
    private ImageView boximage;

    @FXML
    private HTMLEditor resultado;

    public FlowPane crearPanel(SignatureVerification laFirma, int elNumeroDeFirma, Date laFechaActual) throws Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);

        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/PanelDetalleFirmaResultadoFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: black;");

        // %s with an int gives, for signature number 2, the title "Firma Digital #2".
        lblNumeroFirma.setText(String.format("Firma Digital #%s", elNumeroDeFirma));
        lblNumeroFirma.setAccessibleText(String.format("Firma Digital #%s", elNumeroDeFirma));

        // Obtenemos el icono a mostrar
        Image image;
        // Try-with-resources closes the stream once the Image has been built from it.
        try (InputStream imagenUrl = this.iconoFirma(laFirma.valid, laFirma.errorOccurred)) {
            // Establecemos la imagen y el texto a la vista
            image = new Image(imagenUrl);
        }
        this.boximage.setImage(image);
        String elTextoAMostrar = this.textoFirmaAMostrar(laFirma.valid, laFirma.errorOccurred, laFirma.errorDetail, laFechaActual);
        String elTexto =
                "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">" +
                        "<b>" +
                        elTextoAMostrar +
                        "</b>" +
                        "</body></html>";
        // Hiding each editor toolbar needs setManaged(false), so it takes no layout space, as well
        // as setVisible(false), so it is not drawn.
        resultado.lookup(".top-toolbar").setManaged(false);
        resultado.lookup(".top-toolbar").setVisible(false);
        resultado.lookup(".bottom-toolbar").setManaged(false);
        resultado.lookup(".bottom-toolbar").setVisible(false);
        // Disabling the editor keeps the HTML result read-only for the user.
        resultado.setDisable(true);
        resultado.setPadding(new Insets(0,0,0,0));
        resultado.setHtmlText(elTexto);

        // Mostrar el resultado con texto a los lectores de pantalla
        String elTextoLaFirmaEsValida = this.textoResultadoFirma(laFirma.valid);
        // For a valid signature this reads like "La firma es válida hoy <date> Con éxito".
        this.txtResultadoHTML.setAccessibleText(elTextoAMostrar + " " + elTextoLaFirmaEsValida);

        return flowPane;
    }

    private String textoResultadoFirma(Boolean esValido){
        String elTextoAccesibilidad = "";
        if (esValido){
            elTextoAccesibilidad = "Con éxito";
        } else {
            elTextoAccesibilidad = "Con error";
        }
        return elTextoAccesibilidad;
    }

    /**
     * Validity is tested first, so a valid signature gets exito.png even when errorOccurred is
     * set; an invalid one with an error gets alert.png, and one without gets error.png.
     */
    private InputStream iconoFirma(boolean esExitoso, boolean ocurrioUnError){
        InputStream elIconoAMostrar;

        // Obtenemos la ubicación del icono a mostrar dependiendo del resultado
        if (esExitoso){
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/exito.png");
        } else if (ocurrioUnError){
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/alert.png");
        } else {
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/error.png");
        }

        return elIconoAMostrar;
    }

    private String textoFirmaAMostrar(boolean esValidaLaFirma, boolean ocurrioUnError, String elDetalleDelError, Date laFechaActual){
        String elTextoAMostrar;

        FileFormatter losCalculos = new FileFormatter();
        String laFechaActualFormateada = losCalculos.formatDate(laFechaActual);
        if (esValidaLaFirma){
            elTextoAMostrar = String.format("La firma es válida hoy %s", laFechaActualFormateada);
        }else {
            if (ocurrioUnError){
                // The error detail must be non-null and non-empty: its last character is dropped
                // before the date is appended, so "Sin conexión." becomes "Sin conexión hoy
                // <date>".
                elTextoAMostrar = elDetalleDelError.substring(0, elDetalleDelError.length() - 1) + " hoy " + laFechaActualFormateada;
            } else {
                elTextoAMostrar = String.format("La firma no es válida hoy %s", laFechaActualFormateada);
            }
        }

        return elTextoAMostrar;
    }

}
