/*
 * Builds the panel for a signature's official timestamp: an icon chosen from the response status,
 * and a read-only HTML block showing the response text as the official signing date and the
 * formatted timestamp date beneath it. The same two strings, followed by a success or error word
 * from textoResultado, go into a text field's accessible text for screen readers. The icon and the
 * word come from the same status codes, but only the icon has a third case.
 */
package Tray.Opciones.ValidadorDocumentos.detalle2;

import Contenedores.validation.results.TimestampResponse;
import Mapeo.FileFormatter;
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

public class PanelDetalleValidacionConEstampa {
    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximage;

    @FXML
    private HTMLEditor resultado;

    @FXML
    private TextField txtResultadoHTML;

    public FlowPane crearPanel(TimestampResponse laFechaOficialDeLaFirma) throws Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);

        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/Validacion/PanelDetalleFirmaDetalleValidacionConEstampaFx.fxml"));
        // This load fills the @FXML fields used below, so it must come before any of them is
        // touched.
        flowPane = loader.load();

        // Obtenemos el icono a mostrar
        Image image;
        // Try-with-resources closes the stream once the Image has been read from it.
        try (InputStream imagenUrl = this.iconoResultado(laFechaOficialDeLaFirma.responseStatus)) {
            // Establecemos la imagen y el texto a la vista
            image = new Image(imagenUrl);
        }
        this.boximage.setImage(image);

        FileFormatter losCalculos = new FileFormatter();
        // timestampDate is formatted through FileFormatter, while response is placed into the HTML
        // as it stands.
        String laFechaAMostrar = losCalculos.formatDate(laFechaOficialDeLaFirma.timestampDate);
        String elTextoDeAccesibilidad = this.textoResultado(laFechaOficialDeLaFirma.responseStatus);
        // The zero body and list margins keep the text flush in the editor, and the list item sets
        // the timestamp date under the official date line.
        String elTexto =
                "<html><head></head><body style=\"font-family:Arial;font-size:13.2pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\">" +
                        "<b>" +
                        "Fecha oficial de la firma: " +
                        "</b>" +
                        laFechaOficialDeLaFirma.response +
                        "<br><ul style=\"margin:0px;\"><li><b>" +
                        "Fecha de la estampa de tiempo: " +
                        "</b>" +
                        laFechaAMostrar +
                        "</li></ul>" +
                        "</body></html>" ;
        // Each toolbar needs setManaged(false) to free its layout space and setVisible(false) to
        // stop drawing it; setDisable then keeps the text read-only.
        resultado.lookup(".top-toolbar").setManaged(false);
        resultado.lookup(".top-toolbar").setVisible(false);
        resultado.lookup(".bottom-toolbar").setManaged(false);
        resultado.lookup(".bottom-toolbar").setVisible(false);
        resultado.setDisable(true);
        resultado.setPadding(new Insets(0,0,0,0));
        resultado.setHtmlText(elTexto);

        // Mostrar el resultado con texto a los lectores de pantalla
        this.txtResultadoHTML.setAccessibleText("Fecha oficial de la firma: " + laFechaOficialDeLaFirma.response + " Fecha de la estampa de tiempo: " + laFechaAMostrar + " " + elTextoDeAccesibilidad);

        return flowPane;
    }

    /**
     * Any status other than Valido or NoValido yields an empty string, so the accessible text then
     * ends with a trailing space.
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
     * Valido maps to exito.png, NoValido to error.png, and every other status code to alert.png.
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
