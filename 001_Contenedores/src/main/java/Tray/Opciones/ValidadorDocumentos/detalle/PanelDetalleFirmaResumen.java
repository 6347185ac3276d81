package Tray.Opciones.ValidadorDocumentos.detalle;

import Contenedores.validation.results.ErrorResult;
import Contenedores.validation.results.SignatureVerification;
import Codigos.ValidationStatus;

import java.io.InputStream;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;

public class PanelDetalleFirmaResumen {
    @FXML
    private FlowPane flowPane;

    @FXML
    private ImageView boximageIntegridad;

    @FXML
    private TextField lblIntegridad;

    @FXML
    private ImageView boximageValidezEnElTiempo;

    @FXML
    private TextArea lblValidezEnElTiempo;

    /**
     * Shows two guarantees: integrity with two states, and validity over time with three states
     * from its status code. validityOverTime must be set.
     */
    public FlowPane crearPanel(SignatureVerification laFirma) throws Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);

        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/PanelDetalleFirmaResumenFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: black;");

        // Integridad
        // Obtenemos el icono a mostrar al lado de la garantia de integridad
        InputStream imagenIntegridad = this.iconoIntegridad(laFirma.integrityAndAuthenticity);

        // Establecemos la imagen y el texto a la vista
        Image imageIntegridad = new Image(imagenIntegridad);
        imagenIntegridad.close();
        this.boximageIntegridad.setImage(imageIntegridad);

        // Mostrar el resultado con texto a los lectores de pantalla
        String elTextoDeGarantiaDeIntegridad = this.textoIntegridad(laFirma.integrityAndAuthenticity);
        // Computed here but only used in the time-validity accessible text below.
        String elTextoDeGarantiaDeValidezEnElTiempo = this.textoValidezTiempo(laFirma.validityOverTime.result);
        // The visible label is fixed; the outcome reaches screen readers only through the
        // accessible text.
        lblIntegridad.setText("Garantía de integridad y autenticidad");
        lblIntegridad.setAccessibleText("Garantía de integridad y autenticidad " + elTextoDeGarantiaDeIntegridad);

        // Garantia de validez en el tiempo
        // Obtenemos el icono a mostrar al lado de la garantia de validez en el tiempo
        InputStream imagenValidezEnElTiempo = this.iconoValidezTiempo(laFirma.validityOverTime.result);

        // Establecemos la imagen y el texto a la vista
        Image imageValidezEnElTiempo = new Image(imagenValidezEnElTiempo);
        imagenValidezEnElTiempo.close();
        this.boximageValidezEnElTiempo.setImage(imageValidezEnElTiempo);

        // Obtenemos el texto a mostrar
        String elTextoAMostrar = this.textoGarantiaTiempo(laFirma.validityOverTime);
        lblValidezEnElTiempo.setText(elTextoAMostrar);
        // For a warning status the suffix is empty, so only the message plus a trailing space is
        // read.
        lblValidezEnElTiempo.setAccessibleText(elTextoAMostrar + " " + elTextoDeGarantiaDeValidezEnElTiempo);

        return flowPane;
    }

    /**
     * Same mapping as the integrity icon: true reads "Con éxito", false "Con error".
     */
    private String textoIntegridad(Boolean esValido){
        String elTextoAccesibilidad = "";
        if (esValido){
            elTextoAccesibilidad = "Con éxito";
        } else {
            elTextoAccesibilidad = "Con error";
        }

        return elTextoAccesibilidad;
    }

    private String textoValidezTiempo(int elResultado){
        String elTextoAccesibilidad = "";
        // Any status other than Valido or NoValido, including ValidoConAdvertencia, yields an
        // empty string.
        if (elResultado == ValidationStatus.Valido.getValue()){
            elTextoAccesibilidad = "Con éxito";
        } else if (elResultado == ValidationStatus.NoValido.getValue()) {
            elTextoAccesibilidad = "Con error";
        }

        return elTextoAccesibilidad;
    }

    /**
     * Integrity has no warning state, so only the success or error icon is shown.
     */
    private InputStream iconoIntegridad(boolean esExitoso){
        InputStream elIconoAMostrar;

        // Obtenemos la ubicación del icono a mostrar dependiendo del resultado
        if (esExitoso){
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/exito.png");
        } else {
            elIconoAMostrar = getClass().getClassLoader().getResourceAsStream("Recursos/ResultadoValidacion/error.png");
        }

        return elIconoAMostrar;
    }

    /**
     * Valido and NoValido map to success and error; every other code falls back to the alert icon.
     */
    private InputStream iconoValidezTiempo(int elResultado){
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

    /**
     * With a warning status, the guarantee's own message replaces the fixed title.
     */
    private String textoGarantiaTiempo(ErrorResult laGarantiaDeValidezEnElTiempo){
        String elTextoAMostrar;

        if (laGarantiaDeValidezEnElTiempo.result == ValidationStatus.ValidoConAdvertencia.getValue()){
            elTextoAMostrar = laGarantiaDeValidezEnElTiempo.message;
        }else {
            elTextoAMostrar = "Garantía de validez en el tiempo";
        }

        return elTextoAMostrar;
    }
}
