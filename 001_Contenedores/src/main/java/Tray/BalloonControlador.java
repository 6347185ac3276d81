/*
 * Shows a small undecorated, always-on-top notification with a text message at the top-right
 * corner of the primary screen and hides it after four seconds. The String constructor stores the
 * message in a static field, reuses a single instance, and calls run(). That order matters because
 * initialize() reads the static field while start() loads the FXML. run() starts the toolkit,
 * schedules start() on the FX thread, then blocks the caller for four seconds before scheduling
 * the hide through the static scene.
 */
package Tray;

import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class BalloonControlador extends Application implements Runnable {

	public static BalloonControlador laInstancia;
	@FXML
	private FlowPane flowPane;

	Integer sleep = 0;
	@FXML
	Label mensaje;
	@FXML
	private TextField txtMensaje;
	/**
	 * Static so the reused instance's initialize() shows the message from the latest constructor
	 * call.
	 */
	public static String mensajeCliente;
	/**
	 * Overwritten by each start(), so the timed hide closes the window of the most recent
	 * notification.
	 */
	public static Scene scene;

	public BalloonControlador(String mensajeCliente) {
		BalloonControlador.mensajeCliente = mensajeCliente;

		if (laInstancia == null) {
			laInstancia = new BalloonControlador();
		}

		laInstancia.run();
	}

	public BalloonControlador() {
		Platform.setImplicitExit(false);
	}

	public void initialize() {
		mensaje.setText(mensajeCliente);
		txtMensaje.setAccessibleText(mensajeCliente);
	}

	@Override
	public void run() {
		new JFXPanel();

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

		try {
			// The sleep runs on the caller's thread, so the constructor returns only after about
			// four seconds.
			Thread.sleep(4000);
			Platform.runLater(() -> {
				synchronized (laInstancia) {
					// notify requires holding laInstancia's monitor, hence the synchronized block;
					// it wakes one thread waiting on that object, if any.
					laInstancia.notify();
					scene.getWindow().hide();
				}
			});

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void start(Stage primaryStage) throws Exception {

		final Group root = new Group();
		scene = new Scene(root, 370, 80, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();

		loader.setController(this);

		loader.setLocation(getClass().getClassLoader().getResource("Recursos/BalloonFx.fxml"));

		flowPane = loader.load();

		flowPane.setStyle("-fx-border-color: #FFFFFF;");

		// Carga Hoja de estilos
		URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);

		primaryStage.setScene(scene);
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setAlwaysOnTop(true);
		primaryStage.setResizable(false);

		// Posiciona en la ventana
		Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

		// Aligns the window flush with the right edge of the usable screen area; with a visual
		// maximum X of 1920 and a 370 px scene, x is 1550.
		primaryStage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
		primaryStage.setY(45);

		primaryStage.setTitle("Notificación de inicio de sesión");
		primaryStage.titleProperty().set("Notificación de inicio de sesión");

		txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);

		primaryStage.show();
	}

	/**
	 * Captura la acción del botón Cancelar.
	 */
	@FXML
	protected void handleSubmitButtonCancelar(ActionEvent event) {
		// Hides the window early; the four-second hide scheduled in run() still runs afterwards.
		synchronized (laInstancia) {
			laInstancia.notify();
			((Node) event.getSource()).getScene().getWindow().hide();
		}
	}

	public static void main(String[] args) {
		new BalloonControlador("mensaje");
	}

}
