package Tray.Opciones.ValidadorDocumentos.Paneles;

import Contenedores.validation.SignatureRow;
import Contenedores.validation.results.SignerSummary;
import Codigos.IdentificationType;
import Mapeo.FileFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * The Class SignersPanel.
 */
public class SignersPanel {

	/** The Constant PANEL_FIRMANTES. */
	private static final String PANEL_FIRMANTES = "Recursos/Opciones/ValidadorDocumentos/Paneles/PanelFirmantesFx.fxml";

	/** The Constant ERROR. */
	private static final String ERROR = "Recursos/ResultadoValidacion/error.png";

	/** The Constant EXITO. */
	private static final String EXITO = "Recursos/ResultadoValidacion/exito.png";

	/** The flow pane. */
	@FXML
	private FlowPane flowPane;

	/** The table view. */
	@FXML
	private TableView tableFirmantes;

	/**
	 * BuildPanel.
	 * Method that builds the signers panel to show signers, which in turn have
	 * certificate owner, signing date and integrity and time validity guarantees.
	 * @param elResumenDeFirmas : List of signers.
	 * @return panel showing the list of the signers with their information.
	 * @throws Exception
	 */
	public FlowPane buildPanel(List<SignerSummary> elResumenDeFirmas) throws Exception {

		// Loads the xml inflating the flow pane.
		FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader().getResource(PANEL_FIRMANTES));
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: black;");

		// Defines the styles of Tooptip and Label.
		String elEstiloDelTooltip = "-fx-background-color: #F4F4F4;" + "-fx-text-fill: black;" + "-fx-font-size: 14px;";
		String elEstiloDelLabel = "-fx-background-color: #F4F4F4;" + "-fx-text-fill: #274063;" + "-fx-font-size: 16px;";

		// We define the signer column.
		TableColumn<SignatureRow, String> columnaFirmante = new TableColumn("");
		columnaFirmante.setPrefWidth(273);
		// Cell values come from the observable properties of each SignatureRow, so cells follow
		// changes to a row.
		columnaFirmante.setCellValueFactory(data -> data.getValue().signerNameProperty());

		// Label and Tooltip of the signer colum.
		String elTextoDelTooltipFirmante = "Persona física o jurídica "
				+ "que realizó la firma digital.";

		Tooltip tooltipFirmante = new Tooltip(elTextoDelTooltipFirmante);
		tooltipFirmante.setStyle(elEstiloDelTooltip);

		Label lblFirmante = new Label("Firmante");
		lblFirmante.setStyle(elEstiloDelLabel);
		lblFirmante.setTooltip(tooltipFirmante);
		columnaFirmante.setGraphic(lblFirmante);

		// Assigns the table cell an identifier to the panel screen reader.
		columnaFirmante.setCellFactory(tc -> {
			TableCell<SignatureRow, String> cell = new TableCell<>();
			Text text = new Text();
			cell.setGraphic(text);
			cell.setPrefHeight(Control.USE_COMPUTED_SIZE);
			text.setFill(Color.rgb(39, 64, 99));
			// Binding the wrapping width to the column width rewraps the text when the column is
			// resized.
			text.wrappingWidthProperty().bind(columnaFirmante.widthProperty());
			text.textProperty().bind(cell.itemProperty());
			// Screen readers get the same fixed label for every cell, not the cell's content.
			cell.setAccessibleText("Firmante ");
			return cell;
		});

		// We define the signing date column
		TableColumn<SignatureRow, String> columnaFecha = new TableColumn("");
		columnaFecha.setPrefWidth(215);
		columnaFecha.setCellValueFactory(data -> data.getValue().signingDateProperty());
		columnaFecha.setStyle("-fx-alignment: CENTER-LEFT;");

		// The body of the table cell is assigned an identifier to the panel screen
		// reader.
		columnaFecha.setCellFactory(tc -> {
			TableCell<SignatureRow, String> cell = new TableCell<>();
			Text text = new Text();
			cell.setGraphic(text);
			text.textProperty().bind(cell.itemProperty());
			cell.setAccessibleText("Fecha oficial de la firma ");
			return cell;
		});

		// Label and Tooltip of the signer date colum.
		String elTextoDelTooltipFecha = "Fecha en que una autoridad competente ubica la firma en el tiempo.";

		Tooltip tooltipFecha = new Tooltip(elTextoDelTooltipFecha);
		tooltipFecha.setStyle(elEstiloDelTooltip);

		Label lblFecha = new Label("Fecha oficial de la firma");
		lblFecha.setStyle(elEstiloDelLabel);
		lblFecha.setTooltip(tooltipFecha);
		columnaFecha.setGraphic(lblFecha);

		// We define the integrity and authenticity guarantee column.
		TableColumn<SignatureRow, ImageView> columnaIntegridad = new TableColumn("");
		columnaIntegridad.setPrefWidth(140);
		columnaIntegridad.setCellValueFactory(data -> data.getValue().integrityImageProperty());
		columnaIntegridad.setStyle("-fx-alignment: CENTER;");

		// Label and Tooltip of the integrity guarantee column.
		String elTextoDelTooltipIntegridad = "El documento no ha "
				+ "sido modificado después de ser firmado.\n"
				+ "Las firmas fueron realizadas con certificados "
				+ "digitales de la jerarquía nacional.";

		Tooltip tooltipIntegridad = new Tooltip(elTextoDelTooltipIntegridad);
		tooltipIntegridad.setStyle(elEstiloDelTooltip);

		Label lblIntegridad = new Label("Garantía de "
				+ "\nintegridad y "
				+ "\nautenticidad");
		lblIntegridad.setStyle(elEstiloDelLabel);
		lblIntegridad.setTooltip(tooltipIntegridad);
		columnaIntegridad.setGraphic(lblIntegridad);

		// We define the time validity guarantee column.
		TableColumn<SignatureRow, ImageView> columnaValidezEnElTiempo = new TableColumn("");
		columnaValidezEnElTiempo.setPrefWidth(140);
		columnaValidezEnElTiempo.setCellValueFactory(data -> data.getValue().validityImageProperty());
		columnaValidezEnElTiempo.setStyle("-fx-alignment: CENTER;");

		// Label and Tooltip of the time validity guarantee column.
		String elTextoDelTooltipValidezEnElTiempo = "El documento contiene todos los elementos\n"
				+ "que aseguran la validez de las firmas a través del tiempo.";

		Tooltip tooltipValidezEnElTiempo = new Tooltip(elTextoDelTooltipValidezEnElTiempo);
		tooltipValidezEnElTiempo.setStyle(elEstiloDelTooltip);

		Label lblValidezEnElTiempo = new Label("Garantía de "
				+ "\nvalidez en "
				+ "\nel tiempo");
		lblValidezEnElTiempo.setStyle(elEstiloDelLabel);
		lblValidezEnElTiempo.setTooltip(tooltipValidezEnElTiempo);
		columnaValidezEnElTiempo.setGraphic(lblValidezEnElTiempo);

		// The order of these calls is the column order on screen.
		tableFirmantes.getColumns().add(columnaFirmante);
		tableFirmantes.getColumns().add(columnaFecha);
		tableFirmantes.getColumns().add(columnaIntegridad);
		tableFirmantes.getColumns().add(columnaValidezEnElTiempo);

		// Counts the rows added in this loop. getCellData reads the row with this index, which
		// must be the row just added for the accessible text to reach the right icons.
		int elIndiceDeLaTablaView = 0;

		// We add the signers and the information of each one to the table.
		for (SignerSummary elResumenDeFirma : elResumenDeFirmas) {

			String elFirmanteAMostrar =  signerText(elResumenDeFirma);
			String laFechaOficialDeLaFirmaAMostrar =  signingDateText(elResumenDeFirma);
						
			// A new ImageView is built for each row and column, because a node can be shown in
			// only one cell.
			ImageView laGarantiaDeIntegridadYAutenticidadAMostrar = statusIcon(elResumenDeFirma.integrityAndAuthenticity);
			ImageView laGarantiaDeValidezEnElTiempoAMostrar = statusIcon(elResumenDeFirma.validityOverTime);
			
			String elTextoDeGarantiaDeIntegridad = validityText(elResumenDeFirma.integrityAndAuthenticity);			
			String elTextoDeGarantiaDeValidezEnElTiempo = validityText(elResumenDeFirma.validityOverTime);			

			tableFirmantes.getItems().add(new SignatureRow(
					elFirmanteAMostrar, 
					laFechaOficialDeLaFirmaAMostrar, 
					laGarantiaDeIntegridadYAutenticidadAMostrar,
					laGarantiaDeValidezEnElTiempoAMostrar));

			// Each signer adds to the table's preferred height: 32 with no identification (one
			// line); otherwise 83 for names over 60 characters, 63 over 30, and 46 up to 30. For
			// example, a 40-character name with identification followed by a signer without one
			// adds 63 + 32 = 95. signer must be non-null whenever identification is not empty.
			double elTamanoDeLaTabla = 0;

			// The row height depends on the number of lines of the signer text.
			if ("".equals(elResumenDeFirma.identification)) {								
				elTamanoDeLaTabla = tableFirmantes
						.getPrefHeight() + 32;				
			} else if (elResumenDeFirma.signer.length() > 60) {				
				elTamanoDeLaTabla = tableFirmantes
						.getPrefHeight() + 83;				
			} else if (elResumenDeFirma.signer.length() > 30) {				
				elTamanoDeLaTabla = tableFirmantes
						.getPrefHeight() + 63;				
			} else {				
				elTamanoDeLaTabla = tableFirmantes
						.getPrefHeight() + 46;				
			}

			// We assign an identifier to the content of the two columns of the panel screen
			// reader.
			((ImageView) columnaIntegridad
					.getCellData(elIndiceDeLaTablaView)).setAccessibleText("Garantía de integridad y autenticidad "
							+ elTextoDeGarantiaDeIntegridad);
			((ImageView) columnaValidezEnElTiempo
					.getCellData(elIndiceDeLaTablaView)).setAccessibleText("Garantía de validez en el tiempo "
							+ elTextoDeGarantiaDeValidezEnElTiempo);

			// The height is applied at once, so the next signer's step adds on top of it.
			tableFirmantes.setPrefHeight(elTamanoDeLaTabla);
			elIndiceDeLaTablaView++;
		}

		// After the loop, 1.5 is added for each signer beyond the first; for example, 3 signers
		// add 3.0. An empty list gives -1.5. The pane is kept 70 taller than the table.
		double elTamanoAAgregar = 1.5 * (elResumenDeFirmas.size() - 1);
		double elTamanoDelPanel = tableFirmantes.getPrefHeight() + elTamanoAAgregar;
		tableFirmantes.setPrefHeight(elTamanoDelPanel);
		flowPane.setPrefHeight(elTamanoDelPanel + 70);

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
		
		// Unboxing a null argument here throws NullPointerException.
		if (esValido) {
			elTextoAccesibilidad = "Con éxito";				
	    } else {
	    	elTextoAccesibilidad = "Con error";
	    }
		
		return elTextoAccesibilidad;		
	}

	/**
	 * Builds the text of the signer column.
	 *
	 * @param elResumenDeFirma : the signer with name and identification or not.
	 * @return string with the signer name and identification or not.
	 */
	private String signerText (SignerSummary elResumenDeFirma)
	{
		String elTextoAMostrar =	"";				
		
		// Anything but the empty string, null included, adds a second line of the form "type:
		// identification".
		if (!"".equals(elResumenDeFirma.identification)) {	
			// An unknown type gives an empty name, so the second line starts with ": ".
			String elTipoDeIdentificacion =  identifierTypeName(elResumenDeFirma.identificationType);
			elTextoAMostrar = elResumenDeFirma.signer + '\n' + elTipoDeIdentificacion + ": " + 
						elResumenDeFirma.identification;
		} else {
			elTextoAMostrar = elResumenDeFirma.signer;
		}
		
		return elTextoAMostrar;		
	}


	/**
	 * Returns the name of the identifier type of the signers presented in the
	 * certificate.
	 *
	 * @param elEnumerado : type of the identifier see enumerator documentation.
	 * @return name of the type of identificador person obtained from the
	 *         certificate.
	 */
	private String identifierTypeName(int elEnumerado) {

		// Values that match none of the four types fall through every check and return the empty
		// string.
		String laDescripcion = "";

		if (elEnumerado == IdentificationType.Nacional.getValue()) {
			laDescripcion = IdentificationType.Nacional.getDescription();
		} else {
			if (elEnumerado == IdentificationType.DIDI.getValue()) {
				laDescripcion = IdentificationType.DIDI.getDescription();
			} else {
				if (elEnumerado == IdentificationType.DIMEX.getValue()) {
					laDescripcion = IdentificationType.DIMEX.getDescription();
				} else {
					if (elEnumerado == IdentificationType.Entidad.getValue()) {
						laDescripcion = IdentificationType.Entidad.getDescription();
					}
				}
			}
		}

		return laDescripcion;
	}

	/**
	 * Builds the text of the signing date column. If the signature has no
	 * timestamp, "Sin fecha" is shown; otherwise the timestamp date is formatted.
	 * @param elResumenDeFirma : the signer with the signing date.
	 * @return string with the date of the signature or not available date.
	 * @see Mapeo.FileFormatter#formatDate
	 */
	private String signingDateText(SignerSummary elResumenDeFirma) {
		String elTextoAMostrar = "";

		// Without a timestamp the column shows "Sin fecha", and timestampDate is not read.
		if (elResumenDeFirma.hasTimestampDate) {
			FileFormatter losCalculos = new FileFormatter();
			elTextoAMostrar = losCalculos.formatDate (elResumenDeFirma.timestampDate);
		} else {
			elTextoAMostrar = "Sin fecha";
		}

		return elTextoAMostrar;
	}

	/**
	 * Status icon.
	 *
	 * @param esExitoso - boolean status: true if the integrity or time
	 *                  validity of the document was successful, the exito.png
	 *                  image will be shown. If the integrity or time validity of
	 *                  the document was not successful the error.png image will
	 *                  be shown.
	 * @return image of the validation result.
	 */
	private ImageView statusIcon(boolean esExitoso) {

		InputStream elIcono;

		if (esExitoso) {
			elIcono = this.getClass().getClassLoader().getResourceAsStream(EXITO);
		} else {
			elIcono = this.getClass().getClassLoader().getResourceAsStream(ERROR);
		}

		// A missing resource gives a null stream, and the Image constructor then throws.
		Image elIconoEnImage;
		try (InputStream elFlujo = elIcono) {
			elIconoEnImage = new Image(elFlujo);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ImageView elIconoAMostrar = new ImageView(elIconoEnImage);
		// Icons are scaled to 24 by 24 regardless of the image's own size.
		elIconoAMostrar.setFitHeight(24);
		elIconoAMostrar.setFitWidth(24);

		return elIconoAMostrar;
	}

}
