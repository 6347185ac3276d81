/*
 * Shows an undecorated, always-on-top notice window of 602 by 492 pixels. It is built from an FXML
 * layout, with a footer logo, a separator and a banner image added in code. The String constructor
 * opens it at once: MuestreLaVentana starts the JavaFX toolkit through a JFXPanel and builds the
 * stage on the FX thread. The class extends Application so it can reach getHostServices to open a
 * help address; start does nothing, and the window comes only from MuestreLaVentana. The close
 * button ends the process, as does a link click once the address opens and any failure while
 * building.
 */
package actualizador.vista;

import actualizador.SistemaOperativo;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NotificadorAplicacionDesactualizadaFormController extends Application {
	// Ventana de la aplicacion

	@FXML
	private FlowPane flowPane;

	@FXML
	private ImageView boximageBanner;

	@FXML
	private ImageView boximageFooter;

	@FXML
	private Hyperlink hyperlink;

	/**
	 * Static, so it holds the most recently shown window across instances; only MuestreLaVentana
	 * assigns it.
	 */
	private static Stage stage;

	public NotificadorAplicacionDesactualizadaFormController() {

	}

	/**
	 * The String value is unused; it only selects the constructor that shows the window.
	 */
	public NotificadorAplicacionDesactualizadaFormController(String sobreCarga) {
		MuestreLaVentana();
	}

	public void MuestreLaVentana() {
		// Inicializa el toolkit de JavaFX
		new JFXPanel();
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				try {
					Group root = new Group();

					Scene scene = new Scene(root, 602, 492, Color.WHITE);

					FXMLLoader loader = new FXMLLoader();
					// Setting this instance as the controller lets the FXML inject flowPane and
					// route its button and link events to the handlers below.
					loader.setController(NotificadorAplicacionDesactualizadaFormController.this);
					loader.setLocation(getClass().getClassLoader()
							.getResource("Recursos/NotificadorAplicacionDesactualizadaForm.fxml"));
					flowPane = (FlowPane) loader.load();
					flowPane.setStyle("-fx-border-color: #334261;");

					URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
					scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

					root.getChildren().add(flowPane);

					InputStream imagenUrlFooter = getClass().getClassLoader()
							.getResourceAsStream("Recursos/Logo-Firma-Digital.png");
					Image imageFooter = new Image(imagenUrlFooter);
					boximageFooter = new ImageView();
					boximageFooter.setImage(imageFooter);
					boximageFooter.setFitWidth(33);
					boximageFooter.setFitHeight(33);
					// 565 - 28 gives x 537, and the 33-pixel logo then ends at 570, the same right
					// edge as the separator (30 + 540).
					boximageFooter.setLayoutX(565 - 28);
					boximageFooter.setLayoutY(20);
					root.getChildren().addAll(boximageFooter);

					Separator elSeparador = new Separator(Orientation.HORIZONTAL);
					// Equal minimum and maximum pin the line at 540 pixels, from x 30 to 570,
					// leaving about 30 pixels on each side of the 602-pixel scene.
					elSeparador.setMinWidth(540);
					elSeparador.setMaxWidth(540);
					elSeparador.setLayoutX(30);
					elSeparador.setLayoutY(65);
					root.getChildren().add(elSeparador);

					InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/banner.png");
					Image image = new Image(imagenUrl);
					boximageBanner = new ImageView();
					boximageBanner.setImage(image);
					boximageBanner.setFitWidth(220);
					boximageBanner.setFitHeight(55);
					// At x 190 with width 220, the banner spans 190 to 410, close to centred in
					// the 602-pixel scene.
					boximageBanner.setLayoutX(190);
					boximageBanner.setLayoutY(80);
					root.getChildren().add(boximageBanner);

					stage = new Stage(StageStyle.UNDECORATED);

					InputStream laDireccionDeImagen = getClass().getClassLoader()
							.getResourceAsStream("Recursos/ClienteMultiplataforma.png");
					Image laImagenDeAplicacion = new Image(laDireccionDeImagen);
					stage.getIcons().add(laImagenDeAplicacion);
					stage.titleProperty().set("Desactualizador");
					stage.setScene(scene);
					stage.initStyle(StageStyle.UNDECORATED);
					stage.setAlwaysOnTop(true);
					stage.setResizable(false);
					stage.show();
				} catch (Exception e) {
					e.printStackTrace();
					FinaliceElServicioActualizadorBCCR();
				}

			}
		});
	}

	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event) {
		FinaliceElServicioActualizadorBCCR();

	}

	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			// On mac the address opens through AWT Desktop; every other system goes through the
			// Application's HostServices. Both paths exit after opening it.
			switch (SistemaOperativo.actual) {
				case mac:
					Desktop.getDesktop().browse(new URL("https://www.ayuda.example/").toURI());
					FinaliceElServicioActualizadorBCCR();
					break;
				default:
					// A new Hyperlink replaces the injected field here and serves only to carry
					// the address text to showDocument.
					hyperlink = new Hyperlink();
					hyperlink.setText("https://www.ayuda.example/");
					getHostServices().showDocument(hyperlink.getText());
					FinaliceElServicioActualizadorBCCR();
					break;

			}
		} catch (Exception e) {
			// If opening the address throws, exit is skipped, so the process keeps running after
			// the trace is printed.
			e.printStackTrace();
		}
	}

	private void FinaliceElServicioActualizadorBCCR() {
		System.exit(0);
	}

	/**
	 * The stage is not created here; MuestreLaVentana builds and shows its own.
	 */
	@Override
	// Metodo para sobreescribir bajo la responsabilidad de Application
	public void start(Stage primaryStage) throws Exception {
	}
}
