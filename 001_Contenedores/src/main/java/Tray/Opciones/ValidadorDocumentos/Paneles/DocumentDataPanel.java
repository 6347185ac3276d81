package Tray.Opciones.ValidadorDocumentos.Paneles;

import Notificaciones.ConfirmacionDeAutenticacionControlador;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.web.HTMLEditor;

/**
 * The Class DocumentDataPanel.
 */
public class DocumentDataPanel {
	
	/** The Constant PANEL_DATOS_DOCUMENTO. */
	private static final String PANEL_DATOS_DOCUMENTO = "Recursos/Opciones/ValidadorDocumentos/Paneles/PanelDatosDocumentoFx.fxml";

	/** The flow pane. */
	@FXML
	private FlowPane flowPane;

	/** The html of the document name. */
	@FXML
	private HTMLEditor nombreDocumento;
	
	/** The hidden text field of the document name to show in html. */
	@FXML
	private TextField txtNombreDocumentoHTML;

	/** The label of the format. */
	@FXML
	private TextField lblFormato;

	/** The label of the file size. */
	@FXML
	private TextField lblTamano;

	/**
	 * BuildPanel. Method that builds the panel to set the document name, format and file size
	 * in blue color and displays them using an html script.
	 *
	 * @param elNombre : name of the document.
	 * @param elFormato : format of the document (pdf, xml, etc.).
	 * @param elTamano : file size in bytes, KB, MB, etc.
	 * @return panel showing document name, format and file size
	 * @throws Exception
	 */
	public FlowPane buildPanel(String elNombre, String elFormato, String elTamano) throws Exception 
	{
		//Loads the xml inflating the flow pane.		
		FXMLLoader loader = new FXMLLoader();
		// Setting this instance as controller is what fills the @FXML fields during load, so the
		// FXML file must not name a controller.
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader().getResource(PANEL_DATOS_DOCUMENTO));
		// A new pane is loaded on every call, and the fields below then refer to that pane.
		flowPane=loader.load();
		flowPane.setStyle("-fx-border-color: black;");
		
		String elTexto = "<html>" +
	            "<head></head>" +
	            "<body style=\"font-family:Arial;font-size:16.2pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\"><b>"
	            		+ ConfirmacionDeAutenticacionControlador.escaparHtml(elNombre) +
	            "</b></body>" +
	            "</html>";
	
		// Each toolbar needs both calls: unmanaged frees its space, invisible stops it being
		// drawn.
		nombreDocumento.lookup(".top-toolbar").setManaged(false);
		nombreDocumento.lookup(".top-toolbar").setVisible(false);
		nombreDocumento.lookup(".bottom-toolbar").setManaged(false);
		nombreDocumento.lookup(".bottom-toolbar").setVisible(false);		
		// Disabled so the name cannot be edited, matching contentEditable="false" in the body.
		nombreDocumento.setDisable (true);
		nombreDocumento.setPadding(new Insets (0,0,0,0));
	    nombreDocumento.setHtmlText(elTexto);
	    // Screen readers get the plain name from the hidden field instead of the HTML markup.
	    txtNombreDocumentoHTML.setAccessibleText(elNombre);
		
		lblFormato.setText(elFormato);
		lblFormato.setAccessibleText(elFormato);
		
		lblTamano.setText(elTamano);
		lblTamano.setAccessibleText(elTamano);

		return flowPane;

	}
	
}
