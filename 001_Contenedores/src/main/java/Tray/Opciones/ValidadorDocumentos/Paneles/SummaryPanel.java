package Tray.Opciones.ValidadorDocumentos.Paneles;

import Contenedores.validation.results.ValidationSummary;

import java.io.InputStream;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;

/**
 * The Class SummaryPanel.
 */
public class SummaryPanel {

	/** The Constant PANEL_RESUMEN. */
	private static final String PANEL_RESUMEN = "Recursos/Opciones/ValidadorDocumentos/Paneles/PanelResumenFx.fxml";

	/** The Constant ERROR. */
	private static final String ERROR = "Recursos/ResultadoValidacion/error.png";

	/** The Constant EXITO. */
	private static final String EXITO = "Recursos/ResultadoValidacion/exito.png";

	/** The flow pane. */
	@FXML
	private FlowPane flowPane;

	/** The image of the integrity guarantee. */
	@FXML
	private ImageView boximageIntegridad;

	/** The label of the integrity guarantee. */
	@FXML
	private TextField lblIntegridad;

	/** The image of the time validity guarantee. */
	@FXML
	private ImageView boximageValidezEnElTiempo;

	/** The label of the time validity guarantee. */
	@FXML
	private TextField lblValidezEnElTiempo;

	/**
	 * BuildPanel.
	 * Method to build the panel to show validation result (exito.png or error.png).
	 * @param elResumen : summary of the validation information (see
	 *                  {@link ValidationSummary}).
	 * @return panel with the validation images and validation message.
	 * @throws Exception
	 */
	public FlowPane buildPanel(ValidationSummary elResumen) throws Exception {

		// Loads the xml inflating the flow pane.
		FXMLLoader loader = new FXMLLoader();
		// The loader injects the @FXML fields into this instance, so the FXML file must not
		// declare a controller of its own.
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader().getResource(PANEL_RESUMEN));
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: black;");

		// Defines the style of the Tooptip.
		String elEstiloDelTooltip = "-fx-background-color: #F4F4F4;" + "-fx-text-fill: black;" + "-fx-font-size: 14px;";

		// For the icon of the integrity guarantee, it sets the icon and adds the text
		// status and its attributes.
		Image imageIntegridad;
		try (InputStream imagenUrlIntegridad = statusIconStream(elResumen.integrityAndAuthenticity)) {
			imageIntegridad = new Image(imagenUrlIntegridad);
		}
		boximageIntegridad.setImage(imageIntegridad);

		// Both guarantees are read here. A null value fails on unboxing inside validityText.
		String elTextoDeGarantiaDeIntegridad = validityText(elResumen.integrityAndAuthenticity);
		String elTextoDeGarantiaDeValidezEnElTiempo = validityText(elResumen.validityOverTime);

		// The visible label is fixed. The pass or fail state reaches the user only through the
		// icon and the accessible text.
		lblIntegridad.setText("Garantía de integridad y autenticidad");
		lblIntegridad.setAccessibleText(
				"Garantía de integridad y autenticidad " +		
				elTextoDeGarantiaDeIntegridad);

		// Integrity Guarantee Label - Tooltip.
		String elTextoDelTooltipIntegridad = "Garantía de integridad y autenticidad\n"
				+ "El documento no ha sido modificado después de \n"
				+ "ser firmado. Las firmas fueron realizadas con \n"
				+ "certificados digitales de la jerarquía nacional";

		// The tooltip opens with the label text and breaks its explanation into lines with
		// explicit newlines.
		Tooltip tooltipIntegridad = new Tooltip(elTextoDelTooltipIntegridad);
		tooltipIntegridad.setStyle(elEstiloDelTooltip);
		lblIntegridad.setTooltip(tooltipIntegridad);

		// For the time validity guarantee icon, it sets the icon and adds the text
		// status and its attributes.
		Image imageValidezTiempo;
		try (InputStream imagenUrlValidezTiempo = statusIconStream(elResumen.validityOverTime)) {
			imageValidezTiempo = new Image(imagenUrlValidezTiempo);
		}
		boximageValidezEnElTiempo.setImage(imageValidezTiempo);

		lblValidezEnElTiempo.setText("Garantía de validez en el tiempo");
		lblValidezEnElTiempo.setAccessibleText(
				"Garantía de validez en el tiempo " +
						elTextoDeGarantiaDeValidezEnElTiempo);

		// Time validity guarantee Label - Tooltip.
		String elTextoDelTooltipValidezEnElTiempo = "Garantía de validez en el tiempo\n"
				+ "El documento contiene todos los elementos que \n"
				+ "aseguran la validez de las firmas atravéz del \n"
				+ "del tiempo";

		Tooltip tooltipValidezEnElTiempo = new Tooltip(elTextoDelTooltipValidezEnElTiempo);
		tooltipValidezEnElTiempo.setStyle(elEstiloDelTooltip);
		lblValidezEnElTiempo.setTooltip(tooltipValidezEnElTiempo);

		return flowPane;

	}
	
	/**
	 * Validity text.
	 * Method that returns a string with the validation result to assign it to a
	 * screen reader.
	 * @param esValido : boolean with the validation result.
	 * @return string with the validation result.
	 */
	private String validityText (Boolean esValido)
	{
		String elTextoAccesibilidad =	"";				
		
		// Unboxing a null argument throws NullPointerException.
		if (esValido) {
			elTextoAccesibilidad = "Con éxito";				
	    } else {
	    	elTextoAccesibilidad = "Con error";
	    }
		
		return elTextoAccesibilidad;		
	}

	/**
	 * Status icon stream.
	 *
	 * @param esExitoso : boolean status: true if the integrity or time 
	 * validity of the document was successful, the exito.png 
	 * image will be shown. If the integrity or time validity of the 
	 * document was not successful the error.png image will be shown.
	 * @return the image of the validation result.
	 */
	private InputStream statusIconStream(boolean esExitoso) {

		// Every call opens a new stream, so each Image reads its own. The result is null when the
		// resource is missing.
		InputStream elIconoAMostrar;

		if (esExitoso) {
			elIconoAMostrar = this.getClass().getClassLoader().getResourceAsStream(EXITO);
		} else {
			elIconoAMostrar = this.getClass().getClassLoader().getResourceAsStream(ERROR);
		}

		return elIconoAMostrar;

	}

}
