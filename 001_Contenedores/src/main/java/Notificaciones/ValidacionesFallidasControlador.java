/*
 * Shows an undecorated, always-on-top JavaFX window listing the failed environment checks, with
 * buttons to accept, open the support page or retry. The list constructor stores the checks
 * statically and builds a second instance as laInstancia. It then calls run, which queues start on
 * the JavaFX thread. Because start loads the FXML with that instance as controller, the @FXML
 * handlers run on it. Each handler notifies laInstancia's monitor to release a waiting thread.
 * While lasValidacionesSonCorrectas is false, the handlers also put the tray into its retry state.
 */
package Notificaciones;

import Configuracion.SeguimientoDelCliente;

import Sesiones.SessionConnector;
import Sesiones.SessionStarter;

import Tray.ConnectionTray;
import Tray.HiloConexion;

import app.environment.CheckResult;

import app.system.AppPaths;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class ValidacionesFallidasControlador extends Application implements Runnable {

	@FXML
	private ImageView boximageBanner;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private FlowPane flowPane;
	@FXML
	private Button buttonAceptar;
	@FXML
	private Button buttonReintentar;
	@FXML
	private Hyperlink hyperlink;
	@FXML
	private TextField txtMensajeError;
	@FXML
	private TextField txtMensajeContacteCentroSoporte;

	/**
	 * Points to the instance that actually builds the window. All handlers lock and notify on it.
	 */
	public static ValidacionesFallidasControlador laInstancia;

	private List<String> listaDeErrores = new ArrayList<>();
	/**
	 * Static so that the cell factory and the instance created in the constructor read the same
	 * list. A later constructor call replaces it.
	 */
	private static ArrayList<CheckResult> losRequisitos;
	/**
	 * Only ReintenteValidarRequisitos sets this to true. While it is false, closing, accepting or
	 * following the link sends the tray to retry.
	 */
	private boolean lasValidacionesSonCorrectas = false;
	private HostServices hostServices;
	public static Scene scene;
	private double xOffset = 0;
	private double yOffset = 0;
	private Group root;

	ListView<String> listaDeErroresView;

	/**
	 * Two objects result: the one being constructed only stores the checks, while a fresh no-arg
	 * instance becomes laInstancia and builds the window.
	 */
	public ValidacionesFallidasControlador(ArrayList<CheckResult> losRequisitos) {
		ValidacionesFallidasControlador.losRequisitos = losRequisitos;
		laInstancia = new ValidacionesFallidasControlador();
		laInstancia.run();
	}

	public ValidacionesFallidasControlador() {
		// Keeps the JavaFX runtime running when the last visible window is hidden.
		Platform.setImplicitExit(false);
	}

	@Override
	public void run() {

		// Creating a JFXPanel starts the JavaFX toolkit, which Platform.runLater needs. The panel
		// itself is not used.
		final JFXPanel panel = new JFXPanel();
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// A failure while building the window is only printed, so no window appears
					// and nothing is notified from here.
					laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void start(Stage primaryStage) throws Exception {

		this.root = new Group();
		this.scene = new Scene(root, 602, 502, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		loader.setLocation(
				this.getClass().getClassLoader().getResource("Recursos/ValidacionesFallidasFx.fxml"));
		// setController must come before load, so that the loader injects the @FXML fields and
		// binds the handlers on this instance. The loaded root replaces flowPane.
		flowPane = loader.<FlowPane>load();

		flowPane.setStyle("-fx-border-color: #334261;");

		java.net.URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);

		java.io.InputStream imagenUrlFooter = this.getClass().getClassLoader()
				.getResourceAsStream("Recursos/Logo-Firma-Digital.png");

		Image imageFooter = new Image(imagenUrlFooter);
		// An Image built from a stream loads synchronously, so the stream can be closed at once.
		imagenUrlFooter.close();
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33.00);
		boximageFooter.setFitHeight(33.00);
		boximageFooter.setLayoutX(537.0);
		boximageFooter.setLayoutY(20.0);

		root.getChildren().addAll(boximageFooter);

		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(540.0);
		elSeparador.setMaxWidth(540.0);
		elSeparador.setLayoutX(30.0);
		elSeparador.setLayoutY(65.0);

		root.getChildren().add(elSeparador);

		java.io.InputStream imagenUrl = this.getClass().getClassLoader()
				.getResourceAsStream("Recursos/alerta_roja.png");

		Image image = new Image(imagenUrl);
		imagenUrl.close();
		boximageBanner = new ImageView();
		boximageBanner.setImage(image);
		boximageBanner.setFitWidth(90.00);
		boximageBanner.setFitHeight(55.00);
		boximageBanner.setLayoutX(255.0);
		boximageBanner.setLayoutY(80.0);
		root.getChildren().add(boximageBanner);

		listaDeErroresView = new ListView<String>();
		// Only failed checks are listed. If every check passed, the view stays empty.
		for (CheckResult requisitos : losRequisitos) {
			if (!requisitos.passed)
				listaDeErrores.add(requisitos.message);
		}
		ObservableList<String> items = FXCollections.observableArrayList(listaDeErrores);
		// A close request from the window system behaves like the accept button, but it leaves the
		// Conectar menu item alone.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent we) {
				try {
					synchronized (laInstancia) {
						laInstancia.notify();
						if (!lasValidacionesSonCorrectas)
							ConnectionTray.getInstance().showRetry();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listaDeErroresView.setItems(items);

		listaDeErroresView.setPrefWidth(540.00);
		listaDeErroresView.setPrefHeight(110.00);
		listaDeErroresView.setLayoutX(30.0);
		listaDeErroresView.setLayoutY(200.0);
		listaDeErroresView
				.setStyle("-fx-background-insets: 0;" + "-fx-background-color: #FFFFFF;" + "-fx-cell-hover-color: #FFFFFF;");
		listaDeErroresView.setId("list-cell");
		// Each cell finds its check by a case-insensitive message match. When that check failed,
		// the cell shows the error icon beside the text.
		listaDeErroresView.setCellFactory(listView -> new ListCell<String>() {
			@Override
			public void updateItem(String name, boolean empty) {
				super.updateItem(name, empty);
				if (empty) {
					setText(null);
					setStyle("-fx-border-color: #FFFFFF;" + "-fx-background-color: #FFFFFF;");
					setGraphic(null);
				} else {

					for (CheckResult requisitos : losRequisitos) {
						if (requisitos.message.equalsIgnoreCase(name)) {
							ImageView imageView = new ImageView();
							if (!requisitos.passed) {
								try (java.io.InputStream imagenRequisitoIncorrecto = this.getClass().getClassLoader()
										.getResourceAsStream("Recursos/icono_error_elemento.png")) {

									Image imageRequisitoNoValido = new Image(imagenRequisitoIncorrecto);
									imageView.setImage(imageRequisitoNoValido);
								} catch (IOException e) {
									e.printStackTrace();
								}
								setText(name);
								setStyle("-fx-border-color: #FFFFFF;" + "-fx-background-color: #FFFFFF;");
								setGraphic(imageView);
							}
						}
					}
				}
			}
		});
		root.getChildren().add(listaDeErroresView);

		// Permite arrastrar la ventana sin decoraciones
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});

		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// The window origin is the screen position minus the grab offset. For example, a
				// press at 100,20 in the scene dragged to screen point 500,300 places the window
				// at 400,280.
				primaryStage.setX(event.getScreenX() - xOffset);
				primaryStage.setY(event.getScreenY() - yOffset);
			}
		});
		
		// The filter runs before the list handles Tab, so focus leaves the list for the support
		// text field, and that field and both buttons become focus-traversable.
		listaDeErroresView.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode().equals(KeyCode.TAB)) {
				txtMensajeContacteCentroSoporte.setFocusTraversable(true);
				buttonAceptar.setFocusTraversable(true);
				buttonReintentar.setFocusTraversable(true);
				txtMensajeContacteCentroSoporte.requestFocus();
			}
		});


		primaryStage.setScene(scene);
		// initStyle has to be called before show. Without a title bar, the root's mouse handlers
		// are what let the user move the window.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setAlwaysOnTop(true);
		primaryStage.setResizable(false);
		primaryStage.titleProperty().set("Validación de Requisitos");
		primaryStage.setTitle("Validación de Requisitos");
		primaryStage.show();
	}

	/**
	 * Wakes the waiting thread first. If the checks are still failing, it disables the tray's
	 * Conectar item and shows retry, then hides the window the button belongs to.
	 */
	@FXML
	protected void handleSubmitButtonAceptar(ActionEvent event) {
		try {
			synchronized (laInstancia) {
				laInstancia.notify();
				if (!lasValidacionesSonCorrectas) {
					ConnectionTray.getInstance().disableMenuItem("Conectar");
					ConnectionTray.getInstance().showRetry();
				}
			}
			((Node) (event.getSource())).getScene().getWindow().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the support page with java.awt.Desktop when the OS name contains "os x", and with
	 * JavaFX host services otherwise. Browse failures are only printed, and the window still
	 * closes afterwards.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {

		try {
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("os x")) {
				Desktop.getDesktop().browse(new URL("https://www.centro-ayuda.example/").toURI());
			} else {
				hyperlink = new javafx.scene.control.Hyperlink();
				hyperlink.setText("https://www.centro-ayuda.example/");
				setHostServices(this.getHostServices());
				hostServices.showDocument(hyperlink.getText());
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		try {
			if (!lasValidacionesSonCorrectas) {
				ConnectionTray.getInstance().disableMenuItem("Conectar");
				ConnectionTray.getInstance().showRetry();
			}
			synchronized (laInstancia) {
				laInstancia.notify();
			}
			((Node) (event.getSource())).getScene().getWindow().hide();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void setHostServices(HostServices hostServices) {
		this.hostServices = hostServices;
	}

	/**
	 * Runs the re-check while holding laInstancia's lock and notifies only when the checks were
	 * marked correct. Any Throwable is logged through SeguimientoDelCliente instead of
	 * propagating.
	 */
	@FXML
	protected void handleSubmitButtonReintentar(ActionEvent event) {
		try {
			synchronized (laInstancia) {
				try {
					ReintenteValidarRequisitos(event);
					if (lasValidacionesSonCorrectas)
						laInstancia.notify();
				} catch (Throwable e1) {
					SeguimientoDelCliente.Escriba("Ocurrió un problema al validar los requisitos.", Arrays.toString(e1.getStackTrace()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches fresh check results. When hasRequirementErrors returns true, it marks the checks
	 * correct, shows the connecting state, runs the connection task, hides this window and starts
	 * a HiloConexion on the tray's session handler. Otherwise it re-enables retry and opens a new
	 * window for the new results, which replaces the static check list and laInstancia, then hides
	 * this one.
	 */
	private void ReintenteValidarRequisitos(ActionEvent event) {
		SessionConnector elValidador = new SessionConnector();
		ArrayList<CheckResult> losRequisitos = elValidador.getValidationRequirements();
		if (elValidador.hasRequirementErrors(losRequisitos)) {
			lasValidacionesSonCorrectas = true;
			ConnectionTray.getInstance().showConnecting();
			SessionStarter elMonitor = new SessionStarter();
			elMonitor.runConnectionTask();
			((Node) (event.getSource())).getScene().getWindow().hide();
			ConnectionTray.getInstance();
			
			HiloConexion elHilo = new HiloConexion(ConnectionTray.sessionHandler);
			elHilo.start();
		} else {
			buttonReintentar.setDisable(false);
			new ValidacionesFallidasControlador(losRequisitos);
			((Node) (event.getSource())).getScene().getWindow().hide();

		}
	}

}
