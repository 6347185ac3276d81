/*
 * Loads its FXML layout into a black-bordered FlowPane with this object as controller and returns
 * it; nothing else is filled in, and each call loads a fresh pane into the field.
 */
package Tray.Opciones.ValidadorDocumentos.detalle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.FlowPane;

public class PanelDetalleFirmaDetalle {
    @FXML
    private FlowPane flowPane;

    public FlowPane crearPanel() throws Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);

        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/PanelDetalleFirmaDetalleFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: black;");

        return this.flowPane;
    }
}
