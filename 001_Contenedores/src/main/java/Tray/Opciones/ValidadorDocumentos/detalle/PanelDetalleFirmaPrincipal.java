/*
 * Loads its FXML layout with this object as controller, gives the resulting FlowPane a black
 * border and returns it; each call loads a fresh pane and overwrites the stored field.
 */
package Tray.Opciones.ValidadorDocumentos.detalle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.FlowPane;

public class PanelDetalleFirmaPrincipal {
    @FXML
    private FlowPane flowPane;

    public FlowPane crearPanel() throws  Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);

        loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/ValidadorDocumentos/Paneles/Detalle/PanelDetalleFirmaPrincipalFx.fxml"));
        flowPane = loader.load();
        flowPane.setStyle("-fx-border-color: black;");

        return this.flowPane;
    }


}
