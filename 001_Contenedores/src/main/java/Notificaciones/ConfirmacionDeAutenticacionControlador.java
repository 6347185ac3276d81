/*
 * Shows an undecorated, always-on-top JavaFX dialog in the bottom-right corner of the screen that
 * asks the user to confirm an authentication request. It can first show a warning page, then a
 * page where the user picks one of three verification codes and types the card PIN. The
 * three-argument constructor stores the request, logo and requester in static fields and launches
 * a fresh controller on the JavaFX thread; that controller loads the FXML, builds the window and
 * starts a one-second countdown. Signing runs through FirmaDeSolicitud and outcomes are sent
 * through SigningService. The paths that close the window (success, general failure, reject or
 * close) notify threads waiting on the static laInstancia monitor before hiding it.
 */
package Notificaciones;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;

import Valvavo.Pkcs11Impl;

import app.session.AppState;
import app.signing.service.SigningService;
import app.system.AppPaths;
import app.system.CountdownTimer;
import Estados.SigningOutcome;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.EventObject;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Rectangle2D;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Acts both as the launcher and as the FXML controller. laInstancia only starts dialogs and serves
 * as a lock, while each displayed dialog is a separate instance created in run, so instance fields
 * start fresh per dialog and static fields are shared across dialogs.
 */
public class ConfirmacionDeAutenticacionControlador extends Application implements Runnable {

	@FXML
	private ImageView boximageBanner;

	@FXML
	private ImageView boximageLogo;

	@FXML
	private TitledPane titlePane;

	@FXML
	private FlowPane flowPane;

	@FXML
	private Button buttonFirmar;

	@FXML
	private Button buttonRechazar;

	@FXML
	HTMLEditor instrucciones;

	@FXML
	HTMLEditor advertencia;

	@FXML
	TextArea lblAdvertenciaVencimiento;

	@FXML
	TextArea textarea;

	@FXML
	private PasswordField passwordField;

	@FXML
	TextArea mensajeError;

	@FXML
	Label lblTextoTiempo;

	@FXML
	TextField elTiempoRestante;

	@FXML
	private Button btnCodigo1;

	@FXML
	private Button btnCodigo2;

	@FXML
	private Button btnCodigo3;

	@FXML
	private Button btnContinuar;

	@FXML
	TextField lblDigiteElPin;

	@FXML
	TextField lblSeleccioneElCodigo;

	@FXML
	private TextField txtAdvertenciaHTML;

	@FXML
	private TextField txtInstruccionesHTML;

	Timeline timeline;

	/**
	 * Created once by the first three-argument constructor call and reused afterwards; its monitor
	 * is the one that waiting threads are woken through by notify.
	 */
	public static ConfirmacionDeAutenticacionControlador laInstancia;
	public static Scene scene;
	/**
	 * Replaced by every new request. Methods that read it directly see the latest request, while
	 * the countdown handler and laSolicitudDelDialogo keep the value they captured.
	 */
	public static Solicitud laSolicitud;
	public static NotificadorDeAutenticacion elSolicitanteDeAutenticacion;
	private static byte[] elLogoDeLaEntidad;
	/**
	 * Empty until a code button is pressed; it is passed to every signing attempt and to every
	 * result that is sent.
	 */
	private String elCodigoDeVerificacion = "";
	/**
	 * Pointer position inside the scene at the moment of the last mouse press, used to keep the
	 * grabbed point under the cursor while dragging.
	 */
	private double xOffset = 0;
	private double yOffset = 0;
	private FirmaDeSolicitud elAyudanteDeFirma;
	private static SigningService elCoordinadorDeFirma;
	/**
	 * Holds the last count read from the card reader; -1 is treated by the caller as an unknown
	 * count.
	 */
	private int intentosRestantes;
	private boolean aunHayTiempo = true;
	private boolean aunHayTiempoDeLaAdvertencia = true;
	/**
	 * Countdown state: minutes and seconds left, decremented once per timeline tick by
	 * ControleElTiempo.
	 */
	private int losMinutosRestantes;
	private int losSegundosRestantes;
	private int losSegundosRestantesDeLaAdvertencia;
	/**
	 * Set when signing reports a problem; afterwards, expiry and rejection send a problem result
	 * instead of a timeout or a rejection.
	 */
	private boolean ocurrioUnErrorAlFirmar;
	/**
	 * Raised by the countdown and read by the timeline handler, which then closes off the dialog.
	 */
	private boolean tiempoExpirado = false;
	/**
	 * Becomes false once the countdown reaches zero, after which ControleElTiempo only repeats the
	 * last display.
	 */
	private boolean aunQuedaTiempo = true;
	private boolean HayFirmaEnProceso = false;
	// The request this dialog was built for, since laSolicitud is static and a later request replaces it.
	private Solicitud laSolicitudDelDialogo = laSolicitud;

	/**
	 * The window that is actually shown, positioned and dragged.
	 */
	private Stage stage;

	/**
	 * Runs for each request: it overwrites the shared static state, recreates the signing service
	 * and then launches a new dialog through laInstancia.run.
	 */
	public ConfirmacionDeAutenticacionControlador(Solicitud laSolicitud, byte[] elLogoDeLaEntidad, NotificadorDeAutenticacion elSolicitanteDeAutenticacion) {
		ConfirmacionDeAutenticacionControlador.laSolicitud = laSolicitud;
		ConfirmacionDeAutenticacionControlador.elSolicitanteDeAutenticacion = elSolicitanteDeAutenticacion;
		ConfirmacionDeAutenticacionControlador.elLogoDeLaEntidad = elLogoDeLaEntidad;
		elCoordinadorDeFirma = new SigningService();
		if (laInstancia == null) {
			laInstancia = new ConfirmacionDeAutenticacionControlador();
		}
		laInstancia.run();
	}

	public ConfirmacionDeAutenticacionControlador() {
	}

	@Override
	public void run() {

		// Creating a JFXPanel starts the JavaFX runtime when it is not already running, which
		// Platform.runLater needs when called from outside the JavaFX thread.
		new JFXPanel();

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// A new controller per dialog, started on the JavaFX thread so that every
					// scene-graph call below runs there.
					new ConfirmacionDeAutenticacionControlador().start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the scene and the window around the FXML content, shows the window and, for trusted
	 * requests, skips the warning page. FXML injection and initialize happen inside loader.load,
	 * before the banner, logo and stage exist.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {

		Group root = new Group();
		scene = new Scene(root, 710, 530, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		// Binds the @FXML fields and handler methods to this instance instead of to a controller
		// the loader would create.
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader().getResource("Recursos/ConfirmacionDeAutenticacionFx.fxml"));
		// Injects the @FXML fields and then calls initialize on this instance.
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: #FFFFFF;");

		URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(flowPane);

		// The banner image is loaded from the classpath and sits over the top 97 pixels of the 710
		// by 530 scene.
		InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream("Recursos/Banners/Banner(710x97).png");
		Image imageFooter = new Image(imagenUrlFooter);
		// Image reads the stream while it is being constructed, so the stream can be closed here.
		imagenUrlFooter.close();
		boximageBanner = new ImageView();
		boximageBanner.setImage(imageFooter);
		boximageBanner.setFitWidth(710);
		boximageBanner.setFitHeight(97);
		boximageBanner.setLayoutX(0);
		boximageBanner.setLayoutY(0);
		root.getChildren().addAll(boximageBanner);

		// A 670-pixel line at x 20 leaves equal 20-pixel margins (20 + 670 + 20 = 710) and sits 15
		// pixels below the banner (97 + 15 = 112).
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(670);
		elSeparador.setMaxWidth(670);
		elSeparador.setLayoutX(20);
		elSeparador.setLayoutY(112);

		root.getChildren().add(elSeparador);

		this.stage = new Stage();

		// The logo is decoded from the bytes passed to the constructor; x 263 centres it, since
		// (710 - 184) / 2 = 263. It stays hidden until MostrarControlesAutenticacion runs.
		boximageLogo = new ImageView();
		boximageLogo.setImage(new Image(new ByteArrayInputStream(elLogoDeLaEntidad)));
		boximageLogo.setFitWidth(184);
		boximageLogo.setFitHeight(84);
		boximageLogo.setLayoutX(263);
		boximageLogo.setLayoutY(200);
		boximageLogo.setVisible(false);
		root.getChildren().add(boximageLogo);

		// Tab in the warning text makes the remaining-time field focusable, so keyboard and
		// screen-reader users can move on to it.
		txtAdvertenciaHTML.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode().equals(KeyCode.TAB)) {
				elTiempoRestante.setFocusTraversable(true);
			}
		});

		// Pressing and dragging anywhere on the root moves the undecorated window, which has no
		// title bar to grab.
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
				stage.setX(event.getScreenX() - xOffset);
				stage.setY(event.getScreenY() - yOffset);
			}
		});

		stage.setScene(scene);
		stage.setOnHidden(e -> timeline.stop()); //Una ventana cerrada (firmada en el móvil, desconexión) no envía el tiempo vencido
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false); // make it a fixed dimension and not allow to maximize
		// Visual bounds exclude areas such as taskbars. For example, with visible bounds ending at
		// 1920 by 1040, the window is placed at x 1210 and y 510.
		Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
		stage.setX(primaryScreenBounds.getMaxX() - scene.getWidth());
		stage.setY(primaryScreenBounds.getMaxY() - scene.getHeight());
		stage.toFront();
		stage.titleProperty().set("Agente MIBEDEX");
		// The second assignment replaces the first, so only the title that mentions the time limit
		// remains.
		stage.titleProperty().set("Agente MIBEDEX, Usted cuenta con 2 minutos para realizar esta acción.");

		// Gives these read-only texts a text-field role so that screen readers announce their
		// content when focused.
		lblAdvertenciaVencimiento.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		txtAdvertenciaHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		txtInstruccionesHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		mensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);

		stage.show();

		// When the risk engine marks both the business as known and the device as secure, the
		// warning page is skipped and the same steps as the Continuar button run at once. Here &
		// evaluates both operands but yields the same result as &&.
		if (laSolicitud.UtilizaMotorDeRiesgos && (laSolicitud.ResultadoValidacionMotor.NegocioConocido & laSolicitud.ResultadoValidacionMotor.DispositivoSeguro)) {
			OcultarControlesDeLaAdvertencia();
			MostrarControlesAutenticacion();
			MostrarAdvertenciaSiDebeInformarVencimiento();
			HabilitarAccesibilidadAlContinuar();
		}

	}

	/**
	 * Called by FXMLLoader after injection. It fills the texts, selects the warning, wires the PIN
	 * field and starts the countdown. It must not touch boximageLogo or stage, which start creates
	 * only after the load.
	 */
	public void initialize() {

		String elSistemaOperativo = DetermineElSistemaOperativo();

		// Uses the os.name property, not AppPaths, to decide this layout shift.
		if (elSistemaOperativo.toLowerCase().contains("linux")) {
			// En Linux el mensaje Tiempo se posiciona a la derecha de su campo
			// correspondiente
			lblTextoTiempo.setLayoutX(518);
		}

		btnCodigo1.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo2.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo3.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");

		String laInstruccion = "";
		String laInstruccionDeLaAdvertencia = "";

		String laRazonSocialAMostrar = "";
		// Long names are cut before escaping, so an entity such as &amp; is never split. For
		// example, 120 characters become the first 95 plus "...", 98 characters in all.
		if (laSolicitud.RazonSocial.trim().length() > 95) {
			laRazonSocialAMostrar = laSolicitud.RazonSocial.trim().substring(0, 95) + "...";
		} else {
			laRazonSocialAMostrar = laSolicitud.RazonSocial.trim();
		}

		String laIdentidadDeMarcaAMostrar = "";
		if (laSolicitud.IdentidadDeMarca.trim().length() > 95) {
			laIdentidadDeMarcaAMostrar = laSolicitud.IdentidadDeMarca.trim().substring(0, 95) + "...";
		} else {
			laIdentidadDeMarcaAMostrar = laSolicitud.IdentidadDeMarca.trim();
		}

		// The three variants differ only in font size. If no platform matches, the instruction
		// stays empty.
		if (AppPaths.isMacOs()) {
			laInstruccion = "<html><head></head><body style=\"font-family:Arial; font-size:11.8pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\"> <b></b>Usted está tratando de ingresar a <b>"
					+ escaparHtml(laRazonSocialAMostrar) + "</b> a través de <b>" + escaparHtml(laIdentidadDeMarcaAMostrar) + "</b>, para autorizar este ingreso: </body></html>";
		} else if (AppPaths.isWindows()) {
			laInstruccion = "<html><head></head><body style=\"font-family:Arial; font-size:12.2pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\"> <b></b>Usted está tratando de ingresar a <b>"
					+ escaparHtml(laRazonSocialAMostrar) + "</b> a través de <b>" + escaparHtml(laIdentidadDeMarcaAMostrar) + "</b>, para autorizar este ingreso: </body></html>";
		} else if (AppPaths.isLinux()) {
			laInstruccion = "<html><head></head><body style=\"font-family:Arial; font-size:10.5pt;border-color: transparent;color: #274063;margin: 0px;\" contentEditable=\"false\"> <b></b>Usted está tratando de ingresar a <b>"
					+ escaparHtml(laRazonSocialAMostrar) + "</b> a través de <b>" + escaparHtml(laIdentidadDeMarcaAMostrar) + "</b>, para autorizar este ingreso: </body></html>";
		}
		// The accessible text uses the raw names because it is not HTML.
		txtInstruccionesHTML.setAccessibleText("Usted está tratando de ingresar a " + laRazonSocialAMostrar + " a través de " + laIdentidadDeMarcaAMostrar + ", para autorizar este ingreso: ");

		// With the risk engine, an unknown device takes precedence over an unknown business. When
		// both checks pass the warning stays empty, which matches start skipping that page.
		// Without the risk engine, the general fraud warning is shown.
		if (laSolicitud.UtilizaMotorDeRiesgos) {
			if (!laSolicitud.ResultadoValidacionMotor.NegocioConocido & !laSolicitud.ResultadoValidacionMotor.DispositivoSeguro) {
				laInstruccionDeLaAdvertencia = CargueLaAdvertenciaDispostivoDesconocido();			
			} else if (!laSolicitud.ResultadoValidacionMotor.NegocioConocido) {
				laInstruccionDeLaAdvertencia = CargueLaAdvertenciaNegocioDesconocido();
			} else if (!laSolicitud.ResultadoValidacionMotor.DispositivoSeguro) {
				laInstruccionDeLaAdvertencia = CargueLaAdvertenciaDispostivoDesconocido();
			}
		} else {
			laInstruccionDeLaAdvertencia = CargueLaAdvertencia();
		}

		MuestreLosCodigosDeVerificacion();
		validarElCampoPin();

		// The dialog opens on the warning page: the authentication controls are hidden until
		// Continuar is pressed.
		OcultarControlesAutenticacion();
		MostrarControlesDeLaAdvertencia();

		// The editor toolbars are found by style class and removed from layout so they take no
		// space. Disabling the editor keeps the HTML read-only.
		instrucciones.lookup(".top-toolbar").setManaged(false);
		instrucciones.lookup(".top-toolbar").setVisible(false);
		instrucciones.lookup(".bottom-toolbar").setManaged(false);
		instrucciones.lookup(".bottom-toolbar").setVisible(false);
		instrucciones.setDisable(true);
		instrucciones.setPadding(new Insets(0.0, 0.0, 0.0, -7.0));
		instrucciones.setHtmlText(laInstruccion);

		advertencia.lookup(".top-toolbar").setManaged(false);
		advertencia.lookup(".top-toolbar").setVisible(false);
		advertencia.lookup(".bottom-toolbar").setManaged(false);
		advertencia.lookup(".bottom-toolbar").setVisible(false);
		advertencia.setDisable(true);
		advertencia.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));

		advertencia.setHtmlText(laInstruccionDeLaAdvertencia);
		advertencia.setVisible(true);

		btnContinuar.setText("Continuar");

		// Placeholder heading; MostrarAdvertenciaSiDebeInformarVencimiento replaces it when the
		// authentication page is shown.
		lblAdvertenciaVencimiento.setText("ATENCIÓN");
		lblAdvertenciaVencimiento.setFont(new Font("Arial", 18));
		CountdownTimer controlDeTiempo = new CountdownTimer();
		buttonFirmar.setDisable(true);

		// Whole hours are dropped. For example, a 125-second timeout gives 2 minutes and 5
		// seconds, and 3725 seconds gives the same, since 3725 % 3600 = 125.
		losMinutosRestantes = laSolicitud.TimeoutEnSegundos % 3600 / 60;
		losSegundosRestantes = laSolicitud.TimeoutEnSegundos % 3600 % 60;

		losSegundosRestantesDeLaAdvertencia = 4;

		elAyudanteDeFirma = new FirmaDeSolicitud(laSolicitud);
		titlePane = new TitledPane();
		// The PIN cannot be typed until habilitarCampoDelPin runs after a code button is pressed.
		passwordField.setEditable(false);
		controlDeTiempo.setWarningSeconds(losSegundosRestantesDeLaAdvertencia);

		// The first tick comes one second after play, so the time field keeps its FXML text until
		// then.
		timeline = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {
			// Captures the request current at creation, so a timeout is reported for this dialog's
			// request even if a later one replaces the static field.
			Solicitud laSolicitudActual = laSolicitud;

			@Override
			public void handle(ActionEvent event) {
				elTiempoRestante.setText(Inicie());
				if (tiempoExpirado) {
					passwordField.setDisable(true);
					buttonFirmar.setDisable(true);
					btnCodigo1.setDisable(true);
					btnCodigo2.setDisable(true);
					btnCodigo3.setDisable(true);
					// Once time runs out every input is disabled. Renaming Rechazar to Cerrar
					// makes the cancel handler just close, without sending a rejection.
					mensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");
					mensajeError.setFocusTraversable(true);
					mensajeError.requestFocus();
					btnContinuar.setDisable(true);
					buttonRechazar.setText("Cerrar");
					// After a signing problem, expiry reports a problem result; otherwise it sends
					// the timeout error response.
					if (ocurrioUnErrorAlFirmar) {
						ResultadoDeFirma elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudActual, elCodigoDeVerificacion);
						elCoordinadorDeFirma.sendResult(elResultado);
					} else {
						notifiqueAlHubElTiempoExpirado(laSolicitudActual);
					}
					timeline.stop();
				}
			}
		}));
		// Runs until stopped explicitly: on expiry, success, blocked PIN, general failure,
		// rejection, or when the window is hidden.
		timeline.setCycleCount(Timeline.INDEFINITE);
		timeline.play();

	}

	public String Inicie() {

		return ControleElTiempo();

	}

	/**
	 * Advances the countdown one second per call. Starting from 02:00 it shows 01:59, and from
	 * 01:00 it shows 00:59. After 00:00 is displayed, the next call flags expiry, so the user sees
	 * 00:00 for one tick. A zero timeout expires on the first tick.
	 */
	private String ControleElTiempo() {
		if (aunQuedaTiempo) {
			if (HayCambioDeMinuto()) {
				losMinutosRestantes--;
				// Borrowing a minute sets seconds to 60, and the decrement below immediately turns
				// that into 59, so 60 is never displayed.
				losSegundosRestantes = 60;
			}
			if (!QuedaTiempo()) {
				// Expiry is only flagged while HayFirmaEnProceso is false; the countdown stops
				// either way.
				if (!HayFirmaEnProceso) {
					ControleElTiempoExpirado();
				}
				aunQuedaTiempo = false;
			} else {
				losSegundosRestantes--;
			}
			return MuestreElTiempoActual();
		} else {
			return MuestreElTiempoActual();
		}
	}

	/**
	 * Pads to two digits: 5 becomes "05" and 12 stays "12".
	 */
	private String CalculeElTiempoAMostrar(int elTiempo) {
		String elTiempoAMostrar;
		if (elTiempo > 9) {
			elTiempoAMostrar = String.valueOf(elTiempo);
		} else {
			elTiempoAMostrar = "0" + String.valueOf(elTiempo);
		}
		return elTiempoAMostrar;
	}

	/**
	 * Besides returning the mm:ss text, it refreshes the spoken time on the time field each tick.
	 */
	private String MuestreElTiempoActual() {
		String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
		String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);
		GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);
		return losMinutosAMostrar + ":" + losSegundosAMostrar;
	}

	private void ControleElTiempoExpirado() {
		tiempoExpirado = true;
	}

	/**
	 * A minute is borrowed only when seconds have reached 0 and at least one minute is left.
	 */
	private boolean HayCambioDeMinuto() {
		boolean hayCambio;

		if (losSegundosRestantes == 0 && losMinutosRestantes > 0) {
			hayCambio = true;
		} else {
			hayCambio = false;
		}
		return hayCambio;
	}

	/**
	 * Time is over only when both counters are at or below zero; 00:01 still counts as time left.
	 */
	private boolean QuedaTiempo() {
		boolean aunHayTiempo;

		if (losMinutosRestantes <= 0 && losSegundosRestantes <= 0) {
			aunHayTiempo = false;
		} else {
			aunHayTiempo = true;
		}
		return aunHayTiempo;
	}

	/**
	 * Builds the general fraud warning with a platform-specific font size; it returns an empty
	 * string on a platform not covered. It also sets the spoken version of the text and makes the
	 * warning focusable.
	 */
	public String CargueLaAdvertencia() {
		String laInstruccionDeLaAdvertencia = "";

		if (AppPaths.isMacOs()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:15.8pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">"
					+ "<br>Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra persona, ya que podría estar siendo víctima de FRAUDE." + "<br><br><b>En dicho caso seleccione rechazar.</b></body></html>";
		} else if (AppPaths.isWindows()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:16.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">"
					+ "<br>Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra persona, ya que podría estar siendo víctima de FRAUDE." + "<br><br><b>En dicho caso seleccione rechazar.</b></body></html>";
		} else if (AppPaths.isLinux()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:14.5pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">"
					+ "<br>Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra persona, ya que podría estar siendo víctima de FRAUDE." + "<br><br><b>En dicho caso seleccione rechazar.</b></body></html>";
		}
		txtAdvertenciaHTML.setAccessibleText("ATENCIÓN. Nunca debe recibir el código de verificación por medio de una llamada telefónica o un mensaje de texto de parte de otra persona, ya que podría estar siendo víctima de FRAUDE. En dicho caso seleccione rechazar.");
		txtAdvertenciaHTML.setFocusTraversable(true);
		return laInstruccionDeLaAdvertencia;
	}

	/**
	 * Lists the device, operating system and browser reported by the risk engine. Every value is
	 * escaped for the HTML and left raw for the spoken text. Unlike the instruction, the names are
	 * not truncated.
	 */
	public String CargueLaAdvertenciaDispostivoDesconocido() {
		String laInstruccionDeLaAdvertencia = "";

		if (AppPaths.isMacOs()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:15.8pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">" + "<br>La autenticación en <b>" + escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + escaparHtml(laSolicitud.RazonSocial) + "</b> se inició desde un dispositivo desconocido: <br><br>"
					+ " Dispositivo: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.Dispositivo) + "</b><br>" + " Sistema Operativo: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.SistemaOperativo) + "</b><br>" + " Navegador: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.Navegador) + "</b><br><br>"
					+ "<b>¿Desea continuar?</b></body></html>";
		} else if (AppPaths.isWindows()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:16.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">" + "<br>La autenticación en <b>" + escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + escaparHtml(laSolicitud.RazonSocial) + "</b> se inició desde un dispositivo desconocido: <br><br>"
					+ " Dispositivo: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.Dispositivo) + "</b><br>" + " Sistema Operativo: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.SistemaOperativo) + "</b><br>" + " Navegador: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.Navegador) + "</b><br><br>"
					+ "<b>¿Desea continuar?</b></body></html>";
		} else if (AppPaths.isLinux()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:14.5pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">" + "<br>La autenticación en <b>" + escaparHtml(laSolicitud.IdentidadDeMarca) + "</b> de la entidad <b>" + escaparHtml(laSolicitud.RazonSocial) + "</b> se inició desde un dispositivo desconocido: <br><br>"
					+ " Dispositivo: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.Dispositivo) + "</b><br>" + " Sistema Operativo: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.SistemaOperativo) + "</b><br>" + " Navegador: <b>" + escaparHtml(laSolicitud.ResultadoValidacionMotor.Navegador) + "</b><br><br>"
					+ "<b>¿Desea continuar?</b></body></html>";
		}
		txtAdvertenciaHTML.setAccessibleText("La autenticación en " + laSolicitud.IdentidadDeMarca + " de la entidad " + laSolicitud.RazonSocial + " se inició desde un dispositivo desconocido: \n" + "Dispositivo: " + laSolicitud.ResultadoValidacionMotor.Dispositivo + " \n"
				+ "Sistema Operativo: " + laSolicitud.ResultadoValidacionMotor.SistemaOperativo + " \n" + "Navegador: " + laSolicitud.ResultadoValidacionMotor.Navegador + " ¿Desea continuar?");
		txtAdvertenciaHTML.setFocusTraversable(true);
		return laInstruccionDeLaAdvertencia;
	}

	/**
	 * Warns that this is the first authentication at the business. The same font sizes are used as
	 * in the other warnings, and the returned string is empty on an uncovered platform.
	 */
	public String CargueLaAdvertenciaNegocioDesconocido() {
		String laInstruccionDeLaAdvertencia = "";

		if (AppPaths.isMacOs()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:15.8pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">"
					+ "<br>La autenticación se está realizando por primera vez en " + ("<b>" + escaparHtml(laSolicitud.IdentidadDeMarca) + "</b>" + " de la entidad " + "<b>" + escaparHtml(laSolicitud.RazonSocial) + "</b><br><br>" + "<b>¿Desea continuar?</b></body></html>");
		} else if (AppPaths.isWindows()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:16.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">"
					+ "<br>La autenticación se está realizando por primera vez en " + ("<b>" + escaparHtml(laSolicitud.IdentidadDeMarca) + "</b>" + " de la entidad " + "<b>" + escaparHtml(laSolicitud.RazonSocial) + "</b><br><br>" + "<b>¿Desea continuar?</b></body></html>");
		} else if (AppPaths.isLinux()) {
			laInstruccionDeLaAdvertencia = "<html><head></head><body style=\"font-family:Arial; font-size:14.5pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">"
					+ "<br>La autenticación se está realizando por primera vez en " + ("<b>" + escaparHtml(laSolicitud.IdentidadDeMarca) + "</b>" + " de la entidad " + "<b>" + escaparHtml(laSolicitud.RazonSocial) + "</b><br><br>" + "<b>¿Desea continuar?</b></body></html>");
		}
		txtAdvertenciaHTML.setAccessibleText("La autenticación se está realizando por primera vez en  " + laSolicitud.IdentidadDeMarca + " de la entidad " + laSolicitud.RazonSocial + " ¿Desea continuar?");
		txtAdvertenciaHTML.setFocusTraversable(true);
		return laInstruccionDeLaAdvertencia;
	}

	private static String DetermineElSistemaOperativo() {
		String elSistemaOperativo = System.getProperty("os.name");
		return elSistemaOperativo;
	}

	/**
	 * Escapes the five HTML-significant characters before request data or a document name is placed
	 * in an HTMLEditor, so that data cannot add markup. For example, A&B <x> becomes
	 * A&amp;B &lt;x&gt;. A null input returns null, which string concatenation prints as "null".
	 * Accessible texts use the raw values because they are not HTML.
	 */
	public static String escaparHtml(String elTexto) {
		if (elTexto == null) {
			return null;
		}
		// The initial capacity fits unescaped input; the builder grows as entities are added.
		StringBuilder laCadena = new StringBuilder(elTexto.length());
		for (int i = 0; i < elTexto.length(); i++) {
			char elCaracter = elTexto.charAt(i);
			switch (elCaracter) {
			case '&':
				laCadena.append("&amp;");
				break;
			case '<':
				laCadena.append("&lt;");
				break;
			case '>':
				laCadena.append("&gt;");
				break;
			case '"':
				laCadena.append("&quot;");
				break;
			case '\'':
				laCadena.append("&#39;");
				break;
			default:
				laCadena.append(elCaracter);
			}
		}
		return laCadena.toString();
	}

	public void OcultarControlesDeLaAdvertencia() {
		btnContinuar.setVisible(false);
		advertencia.setVisible(false);
	}

	public void MostrarControlesDeLaAdvertencia() {
		btnContinuar.setVisible(true);
		advertencia.setVisible(true);
	}

	/**
	 * Shows the expiry notice when the request asks for it and gives it focus so it is read first;
	 * otherwise it clears the heading and focuses the instructions. Linux gets a smaller font, as
	 * in initialize.
	 */
	public void MostrarAdvertenciaSiDebeInformarVencimiento() {
		String laInstruccionDeLaAdvertenciaDeVencimiento = "";
		if (laSolicitud.DebeInformarVencimiento) {
			laInstruccionDeLaAdvertenciaDeVencimiento =  laSolicitud.TextoVencimiento.trim();
			lblAdvertenciaVencimiento.setAccessibleText(laInstruccionDeLaAdvertenciaDeVencimiento);
			lblAdvertenciaVencimiento.setFocusTraversable(true);
			lblAdvertenciaVencimiento.requestFocus();
		} else {
			laInstruccionDeLaAdvertenciaDeVencimiento = "";
			lblAdvertenciaVencimiento.setFocusTraversable(false);
			txtInstruccionesHTML.requestFocus();
		}
		lblAdvertenciaVencimiento.setText(laInstruccionDeLaAdvertenciaDeVencimiento);
		
		String elSistemaOperativo = DetermineElSistemaOperativo();
		if (elSistemaOperativo.toLowerCase().contains("linux")) 
			lblAdvertenciaVencimiento.setFont(new Font("Arial", 14));
		else
			lblAdvertenciaVencimiento.setFont(new Font("Arial", 16));
	}

	/**
	 * Leaves the logo as it is; the logo starts hidden in start.
	 */
	public void OcultarControlesAutenticacion() {
		buttonFirmar.setVisible(false);
		lblSeleccioneElCodigo.setVisible(false);
		lblDigiteElPin.setVisible(false);
		btnCodigo1.setVisible(false);
		btnCodigo2.setVisible(false);
		btnCodigo3.setVisible(false);
		passwordField.setVisible(false);
		instrucciones.setVisible(false);
	}

	/**
	 * Relies on boximageLogo having been created in start, which holds for both callers: start
	 * itself and the Continuar handler.
	 */
	public void MostrarControlesAutenticacion() {
		buttonFirmar.setVisible(true);
		lblSeleccioneElCodigo.setVisible(true);
		lblDigiteElPin.setVisible(true);
		btnCodigo1.setVisible(true);
		btnCodigo2.setVisible(true);
		btnCodigo3.setVisible(true);
		passwordField.setVisible(true);
		instrucciones.setVisible(true);
		boximageLogo.setVisible(true);

	}

	public void MuestreLosCodigosDeVerificacion() {

		// muestra en los botones los códigos de verificación de la solicitud
		btnCodigo1.setText(laSolicitud.Codigo1);
		btnCodigo2.setText(laSolicitud.Codigo2);
		btnCodigo3.setText(laSolicitud.Codigo3);

	}

	/**
	 * Re-checks the PIN on every change. Blank or whitespace-only input disables Firmar, 1 to 3
	 * characters keep it disabled, and 4 to 14 enable it. Input over 14 characters is cut to 14;
	 * that setText fires this listener again with the shortened value. The length checks do not
	 * trim, so "  1 " counts as four characters.
	 */
	public void validarElCampoPin() {
		passwordField.textProperty().addListener((ov, oldValue, newValue) -> {

			if (passwordField.getText().trim().isEmpty()) {
				buttonFirmar.setDisable(true);
			} else {
				if (passwordField.getText().length() > 14) {
					String pinRecortado = passwordField.getText().substring(0, 14);
					passwordField.setText(pinRecortado);
				}
				if (passwordField.getText().length() >= 4) {
					buttonFirmar.setDisable(false);
				} else {
					buttonFirmar.setDisable(true);
				}
				mensajeError.setText("");
				mensajeError.setFocusTraversable(false);
			}
		});
	}

	private void limpiarCampoDelPin() {
		passwordField.setText("");
		buttonFirmar.setDisable(true);
		passwordField.setEditable(false);
	}

	/**
	 * Called by the three code buttons; pressing another code keeps the PIN already typed.
	 */
	private void habilitarCampoDelPin() {
		passwordField.setEditable(true);
		mensajeError.setText("");
		passwordField.requestFocus();
	}

	/**
	 * Signs with the typed PIN and the chosen code, then branches on how FirmaDeSolicitud
	 * classifies the result. Success sends it and closes. A wrong PIN shows the remaining
	 * attempts. A blocked PIN reports and locks the dialog. A signing problem only records the
	 * flag and informs the requester. Any other outcome sends a problem result and closes.
	 */
	public void validarElEventoDelPin(EventObject event) {
		ResultadoDeFirma elResultado = elAyudanteDeFirma.firmar(this.passwordField.getText().toCharArray(), elCodigoDeVerificacion);
		if (elAyudanteDeFirma.esSinErrores(elResultado)) {
			// notify must be called while holding laInstancia's monitor, or it throws
			// IllegalMonitorStateException; hence the synchronized block.
			synchronized (laInstancia) {
				notifiqueAlHubResultadoPin(elResultado);
				this.timeline.stop();
				laInstancia.notify();
				((Node) event.getSource()).getScene().getWindow().hide();
			}
		} else if (elAyudanteDeFirma.esPinIncorrecto(elResultado)) {
			if (aunHayTiempo) {
				elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
				// The remaining count is read from the card reader; -1 means it could not be read,
				// so the message leaves the number out.
				int intentos = obtenerLosIntentosDePinRestantes();
				if (intentos != -1) {
					mensajeError.setText("PIN de tarjeta incorrecto. Número de intentos restantes: " + intentos + ".");
					mensajeError.setFocusTraversable(true);
					mensajeError.requestFocus();
				} else {
					mensajeError.setText("PIN de tarjeta incorrecto.");
					mensajeError.setFocusTraversable(true);
					mensajeError.requestFocus();
				}
			} else {
				mensajeError.setText("PIN de tarjeta incorrecto.");
				mensajeError.setFocusTraversable(true);
				mensajeError.requestFocus();
			}
		} else if (elAyudanteDeFirma.esPinBloqueado(elResultado)) {
			if (aunHayTiempo) {
				elResultado = elCoordinadorDeFirma.buildPinBlockedResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
				notifiqueAlHubResultadoPin(elResultado);
				mensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
				mensajeError.setFocusTraversable(true);
				mensajeError.requestFocus();
				passwordField.setDisable(true);
				buttonFirmar.setDisable(true);
				btnCodigo1.setDisable(true);
				btnCodigo2.setDisable(true);
				btnCodigo3.setDisable(true);
				// After a blocked PIN, the cancel button only closes the window, because the
				// result has already been sent.
				buttonRechazar.setText("Cerrar");
				this.timeline.stop();
			} else {
				mensajeError.setText("El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
				mensajeError.setFocusTraversable(true);
				mensajeError.requestFocus();
				elCoordinadorDeFirma.sendErrorResponse(laSolicitudDelDialogo, elCodigoDeVerificacion);
			}
		} else if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado)) {
			elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
			// The window stays open; later expiry or rejection will report ProblemasAlFirmar
			// instead of a timeout or a plain rejection.
			ocurrioUnErrorAlFirmar = true;
			synchronized (laInstancia) {
				elSolicitanteDeAutenticacion.mostrarErrorFirma();
			}
		} else {
			elResultado = elCoordinadorDeFirma.buildProblemResult(laSolicitudDelDialogo, elCodigoDeVerificacion);
			notifiqueAlHubResultadoPin(elResultado);
			this.timeline.stop();
			mensajeError.setText("Ocurrió un problema al firmar.");
			mensajeError.setFocusTraversable(true);
			mensajeError.requestFocus();
			buttonRechazar.setText("Cerrar");
			buttonFirmar.setDisable(true);
			passwordField.setDisable(true);
			btnCodigo1.setDisable(true);
			btnCodigo2.setDisable(true);
			btnCodigo3.setDisable(true);
			synchronized (laInstancia) {
				laInstancia.notify();
				((Node) event.getSource()).getScene().getWindow().hide();
				elSolicitanteDeAutenticacion.mostrarErrorFirma();
			}
		}
	}

	private void notifiqueAlHubElTiempoExpirado(Solicitud laSolicitudActual) {
		elCoordinadorDeFirma.sendErrorResponse(laSolicitudActual, elCodigoDeVerificacion);
	}

	private void notifiqueAlHubResultadoPin(ResultadoDeFirma elResultado) {
		elCoordinadorDeFirma.sendResult(elResultado);
	}

	/**
	 * Asks the card through Pkcs11Impl for the user PIN attempts left, on the reader slot stored
	 * in AppState narrowed to int.
	 */
	public int obtenerLosIntentosDePinRestantes() {
		Pkcs11Impl pkcs11Impl = new Pkcs11Impl();
		int slot = (int) AppState.getInstance().readerSlotId;
		intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);
		return intentosRestantes;
	}

	/**
	 * Records where in the scene the press happened, so dragging keeps that point under the
	 * cursor.
	 */
	@FXML
	protected void handleMoverPantalla(MouseEvent event) {
		this.xOffset = event.getSceneX();
		this.yOffset = event.getSceneY();
	}

	/**
	 * For example, a press at scene point (100, 20) followed by a drag to screen point (900, 500)
	 * moves the window to (800, 480).
	 */
	@FXML
	protected void handleMoverPantallaDragged(MouseEvent event) {
		((Node) (event.getSource())).getScene().getWindow().setX(event.getScreenX() - xOffset);
		((Node) (event.getSource())).getScene().getWindow().setY(event.getScreenY() - yOffset);
	}

	@FXML
	protected void handleSubmitButtonConfirmar(ActionEvent event) {
		validarElEventoDelPin(event);
	}

	/**
	 * Continuar: leaves the warning page for the PIN page, with the same four steps start runs for
	 * trusted requests.
	 */
	@FXML
	protected void handleSubmitConfirmar(ActionEvent event) {
		OcultarControlesDeLaAdvertencia();
		MostrarControlesAutenticacion();
		MostrarAdvertenciaSiDebeInformarVencimiento();
		HabilitarAccesibilidadAlContinuar();


	}

	/**
	 * Moves the keyboard and screen-reader path from the warning texts to the instructions, the
	 * code and PIN labels, the PIN field and the time field.
	 */
	public void HabilitarAccesibilidadAlContinuar() {
		txtInstruccionesHTML.setFocusTraversable(true);
		lblSeleccioneElCodigo.setFocusTraversable(true);
		lblDigiteElPin.setFocusTraversable(true);
		passwordField.setFocusTraversable(true);
		txtInstruccionesHTML.setFocusTraversable(true);
		txtAdvertenciaHTML.setFocusTraversable(false);
		lblAdvertenciaVencimiento.setFocusTraversable(false);
		elTiempoRestante.setFocusTraversable(true);
	}
	/**
	 * The button text doubles as state. While it reads Rechazar, a result has not been sent yet,
	 * so a rejection is sent (ProblemasAlFirmar after a signing problem, RechazoDelSuscriptor
	 * otherwise). Once it reads Cerrar, the outcome was already reported and the window just
	 * closes. Either way, waiters are notified and the requester's notifications are closed.
	 */
	@FXML
	protected void handleSubmitButtonCancelar(ActionEvent event) {
		synchronized (laInstancia) {
			if (buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar")) {
				
				ResultadoDeFirma elResultado = null;
				if (ocurrioUnErrorAlFirmar) {
					elResultado = elCoordinadorDeFirma.buildErrorResult(laSolicitudDelDialogo, elCodigoDeVerificacion, SigningOutcome.ProblemasAlFirmar.getValue());
				} else {
					elResultado = elCoordinadorDeFirma.buildErrorResult(laSolicitudDelDialogo, elCodigoDeVerificacion, SigningOutcome.RechazoDelSuscriptor.getValue());
				}
				
				this.timeline.stop();
				elCoordinadorDeFirma.sendResult(elResultado);								
				laInstancia.notify();
				((Node) event.getSource()).getScene().getWindow().hide();
				
			} else {
				laInstancia.notify();
				((Node) event.getSource()).getScene().getWindow().hide();
			}
			elSolicitanteDeAutenticacion.cerrarNotificaciones();

		}
	}

	/**
	 * The button text becomes the chosen code; the chosen button is drawn with inverted colours
	 * and the other two are reset, so only one looks selected.
	 */
	@FXML
	protected void handleSubmitButtonCodigo1(ActionEvent event) {
		elCodigoDeVerificacion = btnCodigo1.getText();
		btnCodigo1.setStyle("-fx-background-color: #274063; " + "-fx-text-fill: #FFFFFF; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo2.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo3.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		habilitarCampoDelPin();
	}

	@FXML
	protected void handleSubmitButtonCodigo2(ActionEvent event) {
		elCodigoDeVerificacion = btnCodigo2.getText();
		btnCodigo2.setStyle("-fx-background-color: #274063; " + "-fx-text-fill: #FFFFFF; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo1.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo3.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		habilitarCampoDelPin();
	}

	@FXML
	protected void handleSubmitButtonCodigo3(ActionEvent event) {
		elCodigoDeVerificacion = btnCodigo3.getText();
		btnCodigo3.setStyle("-fx-background-color: #274063; " + "-fx-text-fill: #FFFFFF; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo1.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		btnCodigo2.setStyle("-fx-background-color: #FFFFFF; " + "-fx-text-fill: #274063; " + "-fx-border-color: #274063; -fx-font: " + "26px \"Arial\";");
		habilitarCampoDelPin();
	}

	/**
	 * Pressing Enter in the PIN field runs the same validation as the Firmar button, only while Firmar
	 * is enabled.
	 */
	@FXML
	protected void handleReleasedPasswordFieldAction(KeyEvent event) {
		// valida si se presiona la tecla Enter al digitar el PIN del certificado

		if (event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisable()) {
			// KeyCode.toString gives the enum name, so "ENTER" matches only the Enter key.
			validarElEventoDelPin(event);
		}
	}

	private String ObtengaElTexto(TextFlow elTexto) {
		StringBuilder laCadena = new StringBuilder();
		for (Node elNodo : elTexto.getChildren()) {
			if (elNodo instanceof Text) {
				laCadena.append(((Text) elNodo).getText());
			}
		}
		return laCadena.toString();
	}

	/**
	 * Builds the spoken countdown from the displayed values. For example, 01:05 reads "un minuto y
	 * 05 segundos", 00:30 reads "30 segundos", 00:01 reads "un segundo" and 00:00 announces the
	 * end. Two or more minutes are read with their number, e.g. 02:05 reads "2 minutos y 05 segundos".
	 */
	private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar,String losSegundosAMostrar) {
		String elTextoDeAccesibilidad = "";
		
		int losMinutosAMostrarNumerico = 0;
		int losSegundosAMostrarNumerico = 0;
		
		// The inputs always come from CalculeElTiempoAMostrar, so parsing two-digit text such as
		// "05" yields 5.
		losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
		losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);
		
		if (losMinutosAMostrarNumerico>=1) 
				elTextoDeAccesibilidad = "Tiempo restante: " + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos") + " y "+losSegundosAMostrar +" segundos";
		  else
			if (losMinutosAMostrarNumerico<1 && losSegundosAMostrarNumerico>1 )
				elTextoDeAccesibilidad = "Tiempo restante: "+losSegundosAMostrar +" segundos";
			else
				if (losMinutosAMostrarNumerico<1 && losSegundosAMostrarNumerico==1 )
					elTextoDeAccesibilidad = "Tiempo restante: un segundo" ;
				else
					if (losMinutosAMostrarNumerico<1 && losSegundosAMostrarNumerico<1 )
						elTextoDeAccesibilidad =  "El tiempo ha finalizado";		

		// Refreshed on every tick, so a screen reader focused on the field hears the current
		// remaining time.
		elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);

	}
	
}
