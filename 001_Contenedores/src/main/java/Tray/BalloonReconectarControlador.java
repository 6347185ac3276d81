/*
 * Shows a top-right notification with Cancel and Reconnect buttons that hides itself after 60
 * seconds. The constructor stores the message and the SessionView in static fields, reuses one
 * instance and calls run(). Unlike BalloonControlador, the delay runs on a daemon Timer, so the
 * constructor returns right away. Reconnect clears the certificate-choice cancel flag in AppState
 * and starts a HiloConexion thread with the stored view.
 */
package Tray;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import Sesiones.SessionView;
import app.session.AppState;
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

public class BalloonReconectarControlador extends Application implements Runnable {

	public static BalloonReconectarControlador laInstancia;
	@FXML
	private FlowPane flowPane;

	Integer sleep = 0;
	@FXML
	Label mensaje;
	public static String mensajeCliente;
	public static Scene scene;
	/**
	 * Static so that Conecte(), which runs on the shared instance, can reach the view passed to
	 * the constructor.
	 */
	private static SessionView laVista;

	@FXML private TextField txtMensaje;
	
	public BalloonReconectarControlador(String mensajeCliente, SessionView laVista) {
		BalloonReconectarControlador.mensajeCliente = mensajeCliente;
		BalloonReconectarControlador.laVista = laVista;

		if (laInstancia == null) {
			laInstancia = new BalloonReconectarControlador();
		}

		laInstancia.run();
	}

	public BalloonReconectarControlador() {
		Platform.setImplicitExit(false);
	}

	public void initialize() {
		mensaje.setText(mensajeCliente);
		txtMensaje.setAccessibleText(mensajeCliente);
	}

	@Override
	public void run() {

		new JFXPanel();

		// A one-element array lets the anonymous Runnable store the Stage it creates later on the
		// FX thread, so the timer hides that exact stage.
		final Stage[] ventana = new Stage[1];

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					ventana[0] = new Stage();
					laInstancia.start(ventana[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// A daemon timer does not keep the JVM alive; cancelling inside the task ends the timer's
		// thread after its single run.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Platform.runLater(() -> {
					synchronized (laInstancia) {
						laInstancia.notify();
						ventana[0].hide();
					}
				});

			}
		},
				// Tiempo de retardo en milisegundos
				60000);

	}

	@Override
	public void start(Stage primaryStage) throws Exception {

		final Group root = new Group();
		// This scene is 120 px tall, leaving room for the two buttons.
		scene = new Scene(root, 370, 120, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();

		loader.setController(this);

		loader.setLocation(getClass().getClassLoader().getResource("Recursos/BalloonReconectarFx.fxml"));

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

		primaryStage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
		primaryStage.setY(45);

		primaryStage.setTitle("Notificación de inicio de sesion");
		// Both calls set the same property, so this second value is the title that stays.
		primaryStage.titleProperty().set("Notificación de inicio de sesión");
		
		txtMensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		primaryStage.show();
	}

	@FXML
	protected void handleSubmitButtonCancelar(ActionEvent event) {
		synchronized (laInstancia) {
			laInstancia.notify();
			((Node) event.getSource()).getScene().getWindow().hide();
		}
	}

	@FXML
	protected void handleSubmitButtonReconectar(ActionEvent event) {
		// Notifies any waiter, starts the connection, and then hides the window; the 60-second
		// timer still fires later.
		synchronized (laInstancia) {
			laInstancia.notify();
			Conecte();
			((Node) event.getSource()).getScene().getWindow().hide();
		}
	}

	/**
	 * Returns as soon as the thread has started; the connection proceeds on HiloConexion's own
	 * thread.
	 */
	private void Conecte() {

		// Cleared before the thread starts, so the connection thread sees certificateChoiceCancelled as false.
		AppState.getInstance().certificateChoiceCancelled = false;
	
		HiloConexion elHilo = new HiloConexion(laVista);

			elHilo.start();
		
	}

	/**
	 * Passes the static laVista, which is null unless an earlier constructor call has set it.
	 */
	public static void main(String[] args) {
		new BalloonReconectarControlador("mensaje", laVista);
	}

}
