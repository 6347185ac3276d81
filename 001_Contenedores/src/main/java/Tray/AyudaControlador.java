package Tray;

import Contenedores.InformacionDeVersion;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import app.session.AppState;
import app.system.AppPaths;
import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AyudaControlador extends Application implements Runnable {

	/**
	 * Created once and reused by every later Boolean-constructor call, so each opening reloads the
	 * FXML into the same controller object with a new Stage.
	 */
	private static AyudaControlador laInstancia;
	private boolean EsLinux = false;
	// Define a variable to store the screen (window)'s X and Y offsets
	private double xOffset = 0;
	private double yOffset = 0;
	/**
	 * Replaced by the root node that loader.load() returns in start().
	 */
	@FXML
	private FlowPane flowPane;

	/**
	 * start() assigns a new ImageView here, so the node shown is the one built in code, not any
	 * node the FXML injected.
	 */
	@FXML
	private ImageView boximageFooter;

	@FXML
	private TextArea lblAtajos;
	@FXML
	private TextArea lblSoporte;
	@FXML
	private Hyperlink hyperlink;
	@FXML
	private Hyperlink hyperlinkAyudaEnLinea;
	/**
	 * Filled only through setHostServices, which the link handlers call just before showDocument.
	 */
	private HostServices hostServices;
	@FXML
	private TextArea lblAcercaDe;
	@FXML
	private TextField lblCopyright;
	@FXML
	private Button btnCerrar;

	/**
	 * Turning implicit exit off keeps the FX runtime alive after this window hides, so it can be
	 * shown again later.
	 */
	public AyudaControlador() {
		Platform.setImplicitExit(false);
	}

	/**
	 * The object built here only launches the window; the state and the window go to laInstancia,
	 * and run() executes on the caller's thread.
	 */
	public AyudaControlador(Boolean esLinux) {
		if (laInstancia == null) {
			laInstancia = new AyudaControlador();
		}
		laInstancia.EsLinux = esLinux;
		laInstancia.run();
	}

	@Override
	public void run() {
		// Building a JFXPanel starts the JavaFX toolkit if it is not running yet, so that runLater
		// and new Stage work when called from a non-FX thread.
		new JFXPanel();

		// Stages must be created and shown on the FX application thread, hence runLater.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void start(final Stage primaryStage) throws Exception {

		final Group root = new Group();
		final Scene scene = new Scene(root, 702, 617, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();

		// Binds the @FXML fields and handlers to this instance rather than letting the loader
		// create a controller.
		loader.setController(this);

		loader.setLocation(getClass().getClassLoader().getResource("Recursos/FormularioAyudaFx.fxml"));

		// load() injects the fields and runs initialize() before it returns, so the text areas
		// already hold their text after this line.
		flowPane = loader.load();

		flowPane.setStyle("-fx-border-color: #334261;");

		// Carga Hoja de estilos
		URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		// getResource returns null for a missing resource, and this line would then throw; the
		// exception ends start() and is printed by the runLater catch.
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);

		// Header Image
		InputStream imagenUrl = this.getClass().getClassLoader()
				.getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image image = new Image(imagenUrl);
		// Image(InputStream) reads the stream while it is being constructed, so the stream can be
		// closed right after.
		imagenUrl.close();
		this.boximageFooter = new ImageView();
		boximageFooter.setImage(image);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		// The logo is 33 px wide at x 637, so its right edge is at 670, matching the separator's
		// right edge (30 + 640).
		boximageFooter.setLayoutX(637);
		boximageFooter.setLayoutY(20);
		root.getChildren().add(boximageFooter);

		// Separador inferior
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(640);
		elSeparador.setMaxWidth(640);
		elSeparador.setLayoutX(30);
		// At y 65 the separator sits below the logo, whose bottom edge is at 20 + 33 = 53.
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);

		// Press stores where the pointer sits inside the scene, and drag places the stage so that
		// point stays under the pointer; for example, a press at scene (100, 40) followed by a
		// pointer at screen (500, 300) puts the stage at (400, 260).
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});
		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				primaryStage.setX(event.getScreenX() - xOffset);
				primaryStage.setY(event.getScreenY() - yOffset);
			}
		});

		primaryStage.setScene(scene);
		primaryStage.setTitle("Ayuda Agente MIBEDEX");
		primaryStage.titleProperty().set("Ayuda Agente MIBEDEX");
		// The stage has no title bar, so the drag handlers are the way to move it; initStyle and
		// initModality must run before the stage is first shown.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setAlwaysOnTop(true);
		primaryStage.setResizable(false);
		primaryStage.initModality(Modality.APPLICATION_MODAL);

		// Gives the read-only text controls a text-field role for screen readers.
		lblAtajos.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblSoporte.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblAcercaDe.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblCopyright.setAccessibleRole(AccessibleRole.TEXT_FIELD);

		primaryStage.show();
	}

	public void initialize() {
		AgregueElTextoDeLosAtajos();
		AgregueElTextoDeSoporte();
		AgregueElTextoDeAcercaDe();
		AgregueElTextoDelCopyright();
	}

	private void AgregueElTextoDeLosAtajos() {
		String elTextoAMostrar = "Abrir la Consola: \t\t\t\t\tControl + Option + A.\n"
				+ "Conectar el Agente MIBEDEX: \t\t\tControl + Option + C.\n"
				+ "Desconectar el Agente MIBEDEX: \t\tControl + Option + D.\n"
				+ "Abrir la opción Firmar: \t\t\t\tControl + Option + F.\n"
				+ "Abrir la opción Validar Documento: \tControl + Option + V.\n"
				+ "Abrir la opción Emitir desde el Móvil: \tControl + Option + R.\n"
				+ "Abrir la opción Olvidé el PIN Móvil: \tControl + Option + P.";
		lblAtajos.setText(elTextoAMostrar);
		lblAtajos.setAccessibleText("Atajos del teclado: " + elTextoAMostrar);
	}

	private void AgregueElTextoDeSoporte() {
		String elTextoAMostrar = "Centro de Soporte de Firma Digital:\nTeléfono: +000 5555 0100\nEnlace:\nAyuda en línea:";
		lblSoporte.setText(elTextoAMostrar);
		// The spoken text includes the two link targets, which the visible text leaves out.
		lblSoporte.setAccessibleText("Soporte: Centro de Soporte de Firma Digital:"
				+ "\nTeléfono: +000 5555 0100"
				+ "\nEnlace: http://soporte.example/"
				+ "\nAyuda en línea: https://ayuda.example/");
	}

	private void AgregueElTextoDeAcercaDe() {
		// ".0" is appended after the version, and the current AppState currentYear goes at the end
		// of the text.
		String elTextoAMostrar = "Versión " + InformacionDeVersion.VERSION + ".0\nTodos los derechos reservados. "
				+ AppState.getInstance().currentYear;
		// With a VERSION of 2.1 the text reads "Versión 2.1.0" followed by the year on the next
		// line.
		lblAcercaDe.setText(elTextoAMostrar);
		lblAcercaDe.setAccessibleText("Acerca de MIBEDEX: " + elTextoAMostrar);
	}

	private void AgregueElTextoDelCopyright() {
		String elTextoAMostrar = "© Empresa Ejemplo.";
		// Only the visible text is set here; the accessible role is set in start().
		lblCopyright.setText(elTextoAMostrar);
	}

	public void setHostServices(HostServices hostServices) {

		this.hostServices = hostServices;

	}

	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();

			if (sistemaOperativo.toLowerCase().contains("os x")) // Es Macintosh
			{

				Desktop.getDesktop().browse(new URL("https://soporte.example/").toURI());
			} else // Linux Windows
			{

				// The Hyperlink here only holds the URL string passed to showDocument; it replaces
				// the injected field.
				hyperlink = new Hyperlink();
				hyperlink.setText("https://soporte.example/");

				this.setHostServices(this.getHostServices());
				hostServices.showDocument(hyperlink.getText());

			}

		} catch (MalformedURLException e1) {
			// Errors are only printed, and the help window stays open.
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}

	@FXML
	protected void handleSubmitButtonUrlAyudaEnLinea(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();

			if (sistemaOperativo.toLowerCase().contains("os x")) // Es Macintosh
			{
				Desktop.getDesktop().browse(new URL(
						"https://ayuda.example/ucontent/e3c3843e3abf47a1be84cce8b455b98e_es-ES/course/html/course.htm")
						.toURI());
			} else // Linux Windows
			{

				hyperlinkAyudaEnLinea = new Hyperlink();
				hyperlinkAyudaEnLinea
						.setText("https://ayuda.example/ucontent/e3c3843e3abf47a1be84cce8b455b98e_es-ES/course/html/course.htm");
				this.setHostServices(this.getHostServices());
				hostServices.showDocument(hyperlinkAyudaEnLinea.getText());
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Captura la acción del botón Cerrar.
	 */
	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event) {
		// Hiding rather than closing leaves laInstancia in place for reuse; if the console call
		// throws, the hide is skipped and the window stays open.
		try {
			ConsolaControlador.Instancia().HabiliteLaOpcionAyuda();
			((Node) event.getSource()).getScene().getWindow().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
