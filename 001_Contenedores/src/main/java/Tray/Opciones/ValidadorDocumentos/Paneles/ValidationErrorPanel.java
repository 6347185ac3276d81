package Tray.Opciones.ValidadorDocumentos.Paneles;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

/**
 * The Class ValidationErrorPanel.
 */
public class ValidationErrorPanel {

	/** The Constant PANEL_ERROR_AL_VALIDAR. */
	private static final String PANEL_ERROR_AL_VALIDAR = "Recursos/Opciones/ValidadorDocumentos/Paneles/PanelErrorAlValidarFx.fxml";

	/** The flow pane. */
	@FXML
	private FlowPane flowPane;

	/** The label of the error message. */
	@FXML
	private TextField lblError;

	/**
	 * BuildPanel. Method that builds the panel to display error message while
	 * validating a document.
	 * @param elErrorAlValidar : error message to be shown.
	 * @return panel showing the error message while trying to validate a document.
	 * @throws Exception
	 */
	public FlowPane buildPanel(String elErrorAlValidar) throws Exception {

		// Loads the xml inflating the flow pane.
		FXMLLoader loader = new FXMLLoader();
		// The loader injects lblError into this instance, so the FXML file must not set its own
		// controller.
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader().getResource(PANEL_ERROR_AL_VALIDAR));
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: black;");

		// The message is shown as given and is also read aloud as the field's accessible text.
		lblError.setText(elErrorAlValidar);
		lblError.setAccessibleText(elErrorAlValidar);

		return flowPane;

	}

}
