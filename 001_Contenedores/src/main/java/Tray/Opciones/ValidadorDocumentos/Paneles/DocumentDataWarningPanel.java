package Tray.Opciones.ValidadorDocumentos.Paneles;

import Notificaciones.ConfirmacionDeAutenticacionControlador;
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
 * The Class DocumentDataWarningPanel.
 */
public class DocumentDataWarningPanel {

	/** The Constant PANEL_DATOS_DOCUMENTO_CON_ADVERTENCIA. */
	private static final String PANEL_DATOS_DOCUMENTO_CON_ADVERTENCIA = "Recursos/Opciones/ValidadorDocumentos/Paneles/PanelDatosDocumentoConAdvertenciaFx.fxml";

	/** The Constant ALERTA. */
	private static final String ALERTA = "Recursos/ResultadoValidacion/alert.png";

	/** The flow pane. */
	@FXML
	private FlowPane flowPane;

	/** The html of the document name. */
	@FXML
	private HTMLEditor nombreDocumento;

	/** The label of the format. */
	@FXML
	private TextField lblFormato;

	/** The hidden text field of the document name to show in html. */
	@FXML
	private TextField txtNombreDocumentoHTML;

	/** The label of the file size. */
	@FXML
	private TextField lblTamano;

	/** The image of the warning. */
	@FXML
	private ImageView boximageBanner;

	/** The label of the warning. */
	@FXML
	private TextField lblAdvertencia;

	/**
	 * BuildPanel. Method that builds the panel to set the document name, format
	 * and file size in blue color and displays them using an html script.
	 *
	 * @param elNombre      : name of the document.
	 * @param elFormato     : format of the document (pdf, xml, etc.).
	 * @param elTamano      : file size in bytes, KB, MB, etc.
	 * @param laAdvertencia : message to be shown in the validation result.
	 * @return panel showing document name, format, file size and an advice.
	 * @throws Exception
	 */
	public FlowPane buildPanel(String elNombre, String elFormato, String elTamano, String laAdvertencia)
			throws Exception {

		// Loads the xml inflating the flow pane.
		FXMLLoader loader = new FXMLLoader();
		// The loader injects the @FXML fields of this instance, so the FXML file must not declare
		// a controller of its own.
		loader.setController(this);
		loader.setLocation(
				this.getClass().getClassLoader().getResource(PANEL_DATOS_DOCUMENTO_CON_ADVERTENCIA));
		// Every call loads a new pane and rebinds all the fields below to it, so earlier panes are
		// no longer updated.
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: black;");

		// The name is wrapped in bold inside a fixed body style; #274063 is rgb(39, 64, 99), the
		// same colour as the signer text in the signers table.
		String elTexto = "<html>" + "<head></head>"
				+ "<body style=\"font-family:Arial;font-size:16.2pt;border-color: transparent;color: #274063;margin: 0px;\""
				+ " contentEditable=\"false\"><b>" + ConfirmacionDeAutenticacionControlador.escaparHtml(elNombre) + "</b></body></html>";

		// Each toolbar needs both calls: unmanaged frees its layout space, invisible stops it
		// being drawn. lookup returns null if no such node exists.
		nombreDocumento.lookup(".top-toolbar").setManaged(false);
		nombreDocumento.lookup(".top-toolbar").setVisible(false);
		nombreDocumento.lookup(".bottom-toolbar").setManaged(false);
		nombreDocumento.lookup(".bottom-toolbar").setVisible(false);
		// Disabling the editor, together with contentEditable="false" in the body, keeps the name
		// from being edited.
		nombreDocumento.setDisable(true);
		nombreDocumento.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
		nombreDocumento.setHtmlText(elTexto);
		// The hidden field gives screen readers the plain name, since the editor holds it wrapped
		// in markup.
		txtNombreDocumentoHTML.setAccessibleText(elNombre);

		lblFormato.setText(elFormato);
		lblFormato.setAccessibleText(elFormato);

		lblTamano.setText(elTamano);
		lblTamano.setAccessibleText(elTamano);

		// The icon is read from the classpath. If the resource is missing, the stream is null and
		// the Image constructor throws.
		try (InputStream imagenUrl = this.getClass().getClassLoader().getResourceAsStream(ALERTA)) {
			Image image = new Image(imagenUrl);
			boximageBanner.setImage(image);
		}

		lblAdvertencia.setText(laAdvertencia);

		return flowPane;

	}

}
