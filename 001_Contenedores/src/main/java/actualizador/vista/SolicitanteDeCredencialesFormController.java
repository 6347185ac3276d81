/*
 * Asks for a password in an undecorated, draggable, always-on-top window, and blocks the calling
 * thread until a correct one is entered. The constructor that takes a ValidadorContrasena keeps
 * one shared instance in laInstancia and calls its run. run starts JavaFX, schedules start on the
 * FX thread, then waits on laInstancia's monitor. ActualiceConCredenciales checks the trimmed
 * password with the validator. A correct one notifies that monitor, which frees the waiting
 * thread, and hides the window; a wrong one shows an error. Cancel, or an exception during the
 * check, exits the process.
 */
package actualizador.vista;

import actualizador.ValidadorContrasena;

import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SolicitanteDeCredencialesFormController extends Application implements Runnable {

	@FXML private FlowPane flowPane;

	@FXML private ImageView boxImagenFooter;

	@FXML private ImageView boxImagenBanner;

	@FXML private PasswordField txtContrasena;	

	@FXML private Button btnActualizar;

	@FXML private Button btnCancelar;

	@FXML private TextField lblMensajeDeError;

	/**
	 * Static so ActualiceConCredenciales can reach the window to hide it; each call to start
	 * replaces it.
	 */
	public static Scene scene;	

	/**
	 * Set only when laInstancia is first created, so later constructions keep using the first
	 * validator.
	 */
	private static ValidadorContrasena elActualizadorConCredenciales;
	/**
	 * Scene coordinates of the last mouse press, used to move the undecorated window while
	 * dragging.
	 */
	private double xOffset = 0;
	private double yOffset = 0;
	/**
	 * Shared instance: start, the FXML handlers, the wait and the notify all act on it, not on the
	 * object built by the argument constructor.
	 */
	public static SolicitanteDeCredencialesFormController laInstancia = null;

	public SolicitanteDeCredencialesFormController(ValidadorContrasena elIActualizadorConCredenciales) {

		if (SolicitanteDeCredencialesFormController.laInstancia == null) {
			SolicitanteDeCredencialesFormController.laInstancia = new SolicitanteDeCredencialesFormController();
			elActualizadorConCredenciales = elIActualizadorConCredenciales;
		}
		// Runs on the constructing thread and blocks in run until a correct password arrives, so
		// the constructor does not return before then.
		SolicitanteDeCredencialesFormController.laInstancia.run();
	}

	public SolicitanteDeCredencialesFormController() {
		// With implicit exit off, the JavaFX runtime keeps running after this window is hidden
		// instead of shutting down with its last window.
		Platform.setImplicitExit(false);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);		

		scene = new Scene(root, 542, 374, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		loader.setLocation(getClass()
				.getClassLoader()
				.getResource("Recursos/SolicitanteDeCredencialesForm.fxml"));
		flowPane = (FlowPane) loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");	
		flowPane.setAccessibleText("Credenciales de actualización");
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(flowPane);		

		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imagenFooter = new Image(imagenUrlFooter);
		imagenUrlFooter.close();
		boxImagenFooter = new ImageView();
		boxImagenFooter.setImage(imagenFooter);
		boxImagenFooter.setFitWidth(33);
		boxImagenFooter.setFitHeight(33);
		// 510 - 33 gives x 477, so the logo ends at 510, matching the separator's right edge (30 +
		// 480).
		boxImagenFooter.setLayoutX(510 - 33);
		boxImagenFooter.setLayoutY(20);
		root.getChildren().addAll(boxImagenFooter);

		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(480);
		elSeparador.setMaxWidth(480);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);    	
		root.getChildren().add(elSeparador);

		InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/LogoBCCR.png");
		Image imagenBanner = new Image(imagenUrl);
		imagenUrl.close();
		boxImagenBanner = new ImageView();
		boxImagenBanner.setImage(imagenBanner);
		boxImagenBanner.setFitWidth(150);
		boxImagenBanner.setFitHeight(90);
		boxImagenBanner.setLayoutX(200);
		boxImagenBanner.setLayoutY(75);
		root.getChildren().add(boxImagenBanner);

		// Pressing records where in the scene the pointer grabbed the window; dragging keeps that
		// point under the pointer. For example, a press at scene 100,20 followed by a drag to
		// screen 700,400 moves the stage to 600,380.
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
		InputStream laDireccionDeImagen = getClass().getClassLoader().getResourceAsStream("Recursos/ClienteMultiplataforma.png");
		Image laImagenDeAplicacion = new Image(laDireccionDeImagen);
		laDireccionDeImagen.close();
		primaryStage.getIcons().add(laImagenDeAplicacion);
		primaryStage.titleProperty().set("Actualizador");
		primaryStage.setTitle("Credenciales de actualización");		
		// initStyle only works on a stage that has not yet been shown, so it must stay before
		// show.
		primaryStage.initStyle(StageStyle.UNDECORATED);		
		primaryStage.setAlwaysOnTop(true);
		primaryStage.setResizable(false);
		lblMensajeDeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		primaryStage.show();
	}

	@FXML
	protected void handleSubmitButtonCancelar(ActionEvent event) {
		FinaliceElServicioActualizadorBCCR();		
	}

	@FXML
	protected void handleSubmitButtonActualizar(ActionEvent event) {
		ActualiceConCredenciales();
	}

	public void ActualiceConCredenciales() {
		try {
			// Trimming means surrounding spaces are not part of the checked password, and a
			// spaces-only entry becomes empty.
			String laContrasenaIngresada = txtContrasena.getText().trim();
			Boolean laContrasenaEsCorrecta = elActualizadorConCredenciales.validarContrasena(laContrasenaIngresada);

			if (laContrasenaEsCorrecta) {
				// notify has to hold the monitor of the same object run waits on; it wakes the
				// thread blocked there so the caller can continue.
				synchronized (SolicitanteDeCredencialesFormController.laInstancia) {
					SolicitanteDeCredencialesFormController.laInstancia.notify();
				}
				scene.getWindow().hide();
			} else {
				lblMensajeDeError.setText("Contraseña incorrecta.");
				lblMensajeDeError.setAccessibleText("Contraseña incorrecta.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			FinaliceElServicioActualizadorBCCR();
		}
	}

	@FXML
	protected void handleSubmitContrasenia(KeyEvent evento) {
		// Each key event clears the previous error message before the field is checked again.
		lblMensajeDeError.setText("");

		// Actualizar is enabled only while the trimmed text is non-empty, and ENTER then submits
		// through the same path as the button.
		if (!txtContrasena.getText().trim().equals("")) {
			btnActualizar.setDisable(false);
			if (evento.getCode().toString().equals("ENTER")) {
				ActualiceConCredenciales();
			}
		} else {
			btnActualizar.setDisable(true);
		}
	}

	private void FinaliceElServicioActualizadorBCCR() {
		System.exit(0);
	}

	@Override
	public void run() {
		// Inicializa el toolkit de JavaFX
		new JFXPanel();
		// Application.launch is not used, so start is called directly on the shared instance with
		// a new Stage, on the FX thread. This thread goes on to the wait below.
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

		// Wait until the password has been validated before letting the thread finish.
		synchronized (SolicitanteDeCredencialesFormController.laInstancia) {
			try {
				// Blocks until ActualiceConCredenciales calls notify; an interrupt also ends the
				// wait, after printing its trace.
				SolicitanteDeCredencialesFormController.laInstancia.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
