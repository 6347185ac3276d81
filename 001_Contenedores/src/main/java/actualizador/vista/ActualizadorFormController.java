/*
 * Shows a small undecorated, always-on-top window with a progress indicator, a message field and a
 * cancel button. The window is built from an FXML layout, and a footer logo is added in code. The
 * int constructor opens it at once: MuestreLaVentana starts the JavaFX toolkit and builds the
 * stage on the FX thread. FXMLLoader then calls initialize, which copies the injected message
 * field and button into static fields, so MuestreLaPantallaDeServicioNoDisponible can update them
 * from any instance. Pressing cancel, or any failure while building the window, ends the process.
 */
package actualizador.vista;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ActualizadorFormController {

	@FXML
	private FlowPane flowPane;

	@FXML
	private TextField labelMensaje;

	@FXML
	private ImageView boximageFooter;

	@FXML
	private Button btnCancelar;

	/**
	 * Static copies of the injected controls, assigned in initialize; they stay null until a
	 * window has loaded, so the unavailable-service screen depends on MuestreLaVentana having run
	 * first.
	 */
	private static TextField etiquetaMensaje;
	private static Button botonCancelar;

	private static Stage stage;
	private ProgressPanel elIndicadorDeProgresoUI;

	public ActualizadorFormController() {

	}

	/**
	 * The int value is ignored; it only selects this constructor, which shows the window, over the
	 * no-argument one.
	 */
	public ActualizadorFormController(int sobrecarga) {
		// Sobrecarga para mostrar la ventana.
		MuestreLaVentana();
	}

	public void MuestreLaVentana() {
		// Inicializa el toolkit de JavaFX
		new JFXPanel();
		// The JFXPanel created just before this starts the JavaFX runtime, which runLater needs;
		// all scene work below then runs on the FX application thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					Group root = new Group();

					Scene scene = new Scene(root, 360, 208, Color.WHITE);

					elIndicadorDeProgresoUI = new ProgressPanel();

					FXMLLoader loader = new FXMLLoader();
					// With this instance as the controller, FXMLLoader injects the @FXML fields
					// here and calls initialize on it, which fills the static fields.
					loader.setController(ActualizadorFormController.this);
					loader.setLocation(
							getClass().getClassLoader().getResource("Recursos/ActualizadorForm.fxml"));
					flowPane = (FlowPane) loader.load();
					flowPane.setStyle("-fx-border-color: #334261;");

					URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
					scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

					root.getChildren().add(flowPane);

					InputStream imagenUrlFooter = getClass().getClassLoader()
							.getResourceAsStream("Recursos/Logo-Firma-Digital.png");
					Image imageFooter = new Image(imagenUrlFooter);
					imagenUrlFooter.close();
					boximageFooter = new ImageView();
					boximageFooter.setImage(imageFooter);
					boximageFooter.setFitWidth(33);
					boximageFooter.setFitHeight(33);
					// 310 - 15 puts the logo at x 295, so its 33-pixel width ends at 328, inside
					// the 360-pixel-wide scene.
					boximageFooter.setLayoutX(310 - 15);
					boximageFooter.setLayoutY(20);
					root.getChildren().addAll(boximageFooter);

					// Added after the FXML pane and the logo, so the indicator is drawn above
					// them, at the panel's fixed offset of 130 by 60.
					root.getChildren().add(elIndicadorDeProgresoUI.buildPanel());

					stage = new Stage(StageStyle.UNDECORATED);

					InputStream laDireccionDeImagen = getClass().getClassLoader()
							.getResourceAsStream("Recursos/ClienteMultiplataforma.png");
					Image laImagenDeAplicacion = new Image(laDireccionDeImagen);
					laDireccionDeImagen.close();
					stage.getIcons().add(laImagenDeAplicacion);
					stage.titleProperty().set("Actualizador");
					stage.setScene(scene);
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

	public void initialize() {
		etiquetaMensaje = labelMensaje;
		botonCancelar = btnCancelar;
	}

	@FXML
	protected void handleSubmitbuttonCancelar(ActionEvent event) {
		FinaliceElServicioActualizadorBCCR();
	}

	public void MuestreLaPantallaDeServicioNoDisponible() {
		// Control changes must happen on the FX thread, and callers may be on any thread, so the
		// update is queued rather than run directly.
		Platform.runLater(() -> {
			MuestreLaPantallaDeServicioNoDisponibleRunLater();
		});
	}

	private void MuestreLaPantallaDeServicioNoDisponibleRunLater() {

		etiquetaMensaje.setText("Servicio Firmador no disponible");
		botonCancelar.setVisible(true);

	}

	/**
	 * Exits the JVM with status 0 on both cancel and error paths.
	 */
	private void FinaliceElServicioActualizadorBCCR() {
		System.exit(0);
	}
}
