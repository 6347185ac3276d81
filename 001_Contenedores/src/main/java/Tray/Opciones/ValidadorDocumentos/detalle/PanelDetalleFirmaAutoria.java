/*
 * Builds a black-bordered panel from FXML that shows a signature's signer name and identification.
 * Each value goes into a text field twice, as visible text and as screen-reader text, and
 * crearPanel must run before the fields are used.
 */
package Tray.Opciones.ValidadorDocumentos.detalle;

import Contenedores.validation.results.SignatureVerification;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

public class PanelDetalleFirmaAutoria {
    @FXML
    private FlowPane flowPane;

    @FXML
    private TextField lblNombre;

    @FXML
    private TextField lblIdentificacion;

    public FlowPane crearPanel(SignatureVerification laFirma) throws  Exception{
        FXMLLoader loader = new FXMLLoader();
        // Registering this instance as controller before load() makes the loader inject the @FXML
        // fields into it.
        loader.setController(this);

        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/PanelDetalleFirmaAutoriaFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: black;");

        // Fields are only set once load() returns; signerAuthorship must not be null.
        lblNombre.setText(laFirma.signerAuthorship.name);
        lblNombre.setAccessibleText(laFirma.signerAuthorship.name);

        lblIdentificacion.setText(laFirma.signerAuthorship.identification);
        lblIdentificacion.setAccessibleText(laFirma.signerAuthorship.identification);

        return flowPane;
    }
}
