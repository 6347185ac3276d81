/*
 * Shows the modal window for an authentication on a mobile device. It presents the verification
 * code and document summary from a signing response, then polls a query service until the holder
 * finishes or rejects the operation, the signing time runs out, or the user cancels. The public
 * constructor copies the response into static fields and hands control to one shared instance,
 * whose run opens the JavaFX stage. Loading the FXML calls initialize, which picks the error or
 * waiting view; the waiting view starts two one-second timelines, one counting down the signing
 * time and one counting down the wait before each query. Queries and cancellation run in
 * SwingWorkers; a successful result records the session in AppState, closes the window and opens
 * the pending form, while cancel or close resets the authentication session and reopens the
 * options form.
 */
package Tray.Opciones.Autenticacion;

import Contenedores.responses.IdentityResponse;
import Contenedores.responses.SignatureResponse;

import Mapeo.SessionResetter;
import Mapeo.TokenSetter;

import Tray.ConnectionTray;
import Tray.ConsolaControlador;
import Tray.Opciones.FirmarDocumentos.FormularioDeCarga.FormularioFirmaCargaDeParametroControlador;
import Tray.Opciones.ValidadorDocumentos.FormularioDeCarga.FormularioValidacionCargaDeParametroControlador;
import Tray.SessionValidatorThread;

import actualizador.vista.ProgressPanel;

import app.session.AppState;
import app.system.AppPaths;

import consultas.ConsultaServicio;

import Estados.ConnectionState2;
import Estados.SignerDeviceType;
import Codigos.ErrorCategory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

import javax.swing.SwingWorker;

/**
 * Acts as the JavaFX Application whose start builds the window, as the Runnable that schedules
 * that start on the JavaFX thread, and as the FXML controller, since start registers this object
 * with the loader.
 */
public class FormularioDeAutenticacionControlador extends Application implements Runnable {
	/**
	 * Shared instance that owns the window, timelines and workers; it is created on first use and
	 * reused by every later construction, so each new request rebinds its FXML fields and gets a
	 * new stage on it.
	 */
	private static FormularioDeAutenticacionControlador laInstancia;
	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private HTMLEditor mensaje;
	@FXML
	private Hyperlink hyperlink;
	private HostServices hostServices;
	@FXML
	private Button btnCancelar;
	@FXML
	private TextField txtMensajeAccesibilidad;

	/**
	 * Request data is held in static fields because the object built by the public constructor is
	 * not the one that shows the window; the shared instance reads these values in initialize and
	 * in the timer handlers.
	 */
	private static String laIdentificacion;
	private static boolean fueExitoso;
	private static boolean debeMostrarError;
	private static String laDescripcionDelError;

	private static String elCodigoDeVerificacion;
	private static String elResumen;
	/**
	 * Seconds left for the holder to sign, decremented once per tick of timeline.
	 */
	private static int losSegundosRestantes;
	/**
	 * Seconds left before the next status query; reset to the configured wait after every query
	 * that reports the operation still pending.
	 */
	private static int losSegundosRestantesDeEsperaParaConsultar;
	private static int elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
	/**
	 * Set by the tick handlers when a countdown reaches zero and checked in the same tick to stop
	 * the timers.
	 */
	private static boolean tiempoExpirado;
	private static boolean tiempoExpiradoParaConsultarFirma;

	private static String elTokenDeAutenticacion;
	private static Date laFechaDeExpiracionDelToken;

	/**
	 * While true, incoming query results are ignored, so a query that finishes after Cancelar was
	 * pressed cannot close the window or record a session.
	 */
	private static boolean estaCancelando;

	/**
	 * Created in start only for a successful response with no error to show, so it stays null on
	 * the error views and is checked before use there.
	 */
	private ProgressPanel elIndicadorDeProgresoUI;

	private Stage stage;
	/**
	 * Each worker is rebuilt right before every execute, because a SwingWorker instance can run
	 * only once.
	 */
	private SwingWorker elProceso;
	private SwingWorker elProcesoParaCancelar;
	Timeline timeline;
	Timeline timelineParaConsultarFirma;
	/**
	 * Scene coordinates of the last mouse press, used to drag the undecorated window.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	public FormularioDeAutenticacionControlador() {
		// Keeps the JavaFX runtime alive after this window is hidden, so later authentication
		// windows can still be opened.
		Platform.setImplicitExit(false);
	}

	/**
	 * Opens an authentication window for a signing response and holder identification; it returns
	 * as soon as the window is scheduled, and the window runs on the shared instance, not on the
	 * object created here.
	 */
	public FormularioDeAutenticacionControlador(SignatureResponse laRespuesta, String laIdentificacion) {
		if (laInstancia == null) {
			laInstancia = new FormularioDeAutenticacionControlador();
		}

		FormularioDeAutenticacionControlador.laIdentificacion = laIdentificacion;
		FormularioDeAutenticacionControlador.fueExitoso = laRespuesta.fueExitosa;
		FormularioDeAutenticacionControlador.debeMostrarError = laRespuesta.debeMostrarElError;
		FormularioDeAutenticacionControlador.laDescripcionDelError = laRespuesta.descripcionDelError;
		FormularioDeAutenticacionControlador.elCodigoDeVerificacion = laRespuesta.codigoDeVerificacion;
		FormularioDeAutenticacionControlador.elResumen = laRespuesta.resumenDelDocumento;
		// Example: with a signing time of 120 and a wait of 5, the first query starts on the sixth
		// tick and the signing time expires on tick 121.
		FormularioDeAutenticacionControlador.losSegundosRestantes = laRespuesta.tiempoMaximoDeFirmaEnSegundos;
		FormularioDeAutenticacionControlador.elTiempoDeEsperaParaConsultarLaFirmaEnSegundos = laRespuesta.tiempoDeEsperaEnSegundos;
		FormularioDeAutenticacionControlador.losSegundosRestantesDeEsperaParaConsultar = FormularioDeAutenticacionControlador.elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
		FormularioDeAutenticacionControlador.elTokenDeAutenticacion = laRespuesta.token;
		FormularioDeAutenticacionControlador.laFechaDeExpiracionDelToken = laRespuesta.fechaExpiracionDelToken;

		// Cleared for every request because the shared instance may still have them set from a
		// previous one.
		FormularioDeAutenticacionControlador.tiempoExpirado = false;
		FormularioDeAutenticacionControlador.tiempoExpiradoParaConsultarFirma = false;

		FormularioDeAutenticacionControlador.estaCancelando = false;

		// run only schedules start on the JavaFX thread, so none of the window exists yet when
		// this constructor returns.
		laInstancia.run();
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		Group root = new Group();
		root.setFocusTraversable(true);

		// Fixed 707 by 547 white scene; the footer image and separator below are placed at
		// absolute coordinates in it.
		Scene scene = new Scene(root, 707, 547, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		// With this object as controller, load injects the @FXML fields and calls initialize
		// during load, before the progress panel and stage below exist; the error views defer
		// their work with runLater, which runs after start returns.
		loader.setController(this);
		loader.setLocation(this.getClass().getClassLoader()
				.getResource("Recursos/Opciones/Autenticacion/FormularioDeAutenticacionFx.fxml"));

		flowPane = (FlowPane) loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText("Agente MIBEDEX Autenticación");

		// The stylesheet must be on the classpath, since the URL is used without a null check.
		URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);

		// try-with-resources closes the stream once Image has read it.
		javafx.scene.image.Image imageFooter;
		try (InputStream imagenUrlFooter = this.getClass().getClassLoader()
				.getResourceAsStream("Recursos/Logo-Firma-Digital.png")) {
			imageFooter = new javafx.scene.image.Image(imagenUrlFooter);
		}
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(642);
		boximageFooter.setLayoutY(20);
		root.getChildren().addAll(boximageFooter);
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(645);
		elSeparador.setMaxWidth(645);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);
		// The progress indicator appears only while waiting for the holder, that is, for a
		// successful response with nothing to report.
		if (fueExitoso && !debeMostrarError) {
			elIndicadorDeProgresoUI = new ProgressPanel();
			root.getChildren().add(elIndicadorDeProgresoUI.buildPanelAt(312, 378));
		}
		// Every start makes its own Stage; primaryStage is not used.
		this.stage = new Stage();

		// An undecorated stage has no title bar, so pressing and dragging anywhere moves the
		// window. Example: a press at scene point (100, 20) dragged to screen point (600, 300)
		// puts the stage at (500, 280), keeping the grabbed point under the cursor.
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
		stage.setTitle("Agente MIBEDEX Autenticación");
		stage.titleProperty().set("Agente MIBEDEX Autenticación");
		// Style and modality are set before show, because JavaFX rejects initStyle and
		// initModality on a stage that has been shown.
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);
		txtMensajeAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		stage.show();
	}

	/**
	 * Esta rutina inicializa el formulario con la información del resultado de la
	 * autenticación.
	 * 
	 */
	public void initialize() {
		// Only the generic error view makes the help link visible.
		hyperlink.setVisible(false);
		// Three views: a failed response without its own message gets the generic error, any
		// response carrying a message to show gets that message, and only a success with nothing
		// to show starts the waiting flow.
		if (!fueExitoso && !debeMostrarError) {
			AgregueElTextoDeError();
		} else {
			if (debeMostrarError) {
				AgregueElTextoDeErrorObtenido(laDescripcionDelError);
			} else {
				AgregueElTexto();
				// Stores the token and its expiry from the signing response; cancellation uses the
				// static copy of the token instead.
				TokenSetter elMapeador = new TokenSetter();
				elMapeador.setAuthToken(elTokenDeAutenticacion, laFechaDeExpiracionDelToken);
				// Both timelines are built before either plays because their handlers stop each
				// other; the first ticks come one second later.
				AgregueElEventoAlTimeline();
				timeline.play();
				AgregueElEventoAlTimelineParaConsultarFirma();
				timelineParaConsultarFirma.play();
			}
		}
	}

	/**
	 * Esta rutina agrega el texto con la información a mostrar.
	 * 
	 */
	private void AgregueElTexto() {
		// Combines the coloured code characters, a legend for the two colours and the summary,
		// which is inserted as it arrives without escaping.
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\"><p style=\"margin: 0;text-align: center;\">Código de verificación en MIBEDEX</p><br>"
				+ AsigneElCodigoDeVerificacion()
				+ "<br><div style=\"display: inline-flex;justify-content: center;width: 100%;\"><p style=\"margin: 0;color: #69B14E;\">Letra</p><p style=\"margin: 0;\">&nbsp;| Número</p></div><br><br><p style=\"margin: 0;text-align: center;\"><b>Resumen</b></p>"
				+ elResumen + "</body></html>";
		// Toolbars are hidden and taken out of layout, and the editor is disabled, so it serves as
		// a read-only HTML view.
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);

		mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));

		mensaje.setHtmlText(elTextoDeInformacion);
		// The same content as plain text, so screen readers can announce the code and the summary.
		txtMensajeAccesibilidad.setAccessibleText(
				"Código de verificación en MIBEDEX " + AsigneElCodigoDeVerificacionAccesibilidad() + ", Resumen " + elResumen);
	}

	/**
	 * Esta rutina arma el código de verificación en HTML, con un color para los
	 * números y otro para las letras.
	 * 
	 */
	private String AsigneElCodigoDeVerificacion() {
		String elCodigoAMostrar = "";

		// Each character becomes its own paragraph, laid out in one row by the inline-flex div.
		// Example: for A7, A gets the letter colour and 7 the number colour.
		for (int elIndiceDelTexto = 0; elIndiceDelTexto < elCodigoDeVerificacion.length(); elIndiceDelTexto++) {
			String elValor = elCodigoDeVerificacion.substring(elIndiceDelTexto, elIndiceDelTexto + 1);
			// Each substring has length one, so this matches exactly when the character is a digit
			// 0 to 9.
			if (elValor.matches("\\d*")) {
				{
					// Número
					elCodigoAMostrar += "<p style=\"font-size:38.2pt;color: #274063;margin: 0;\">" + elValor + "</p>";
				}
			} else {
				// Letra
				elCodigoAMostrar += "<p style=\"font-size:38.2pt;color: #69B14E;margin: 0;\">" + elValor + "</p>";
			}
		}

		String elTextoAMostrar = "<div style=\"display: inline-flex;justify-content: center;width: 100%;\">"
				+ elCodigoAMostrar + "</div>";
		return elTextoAMostrar;
	}

	/**
	 * Esta rutina arma el código de verificación como texto plano para la
	 * accesibilidad.
	 * 
	 */
	private String AsigneElCodigoDeVerificacionAccesibilidad() {
		String elCodigoAMostrar = "";

		// Both branches append the character, so the result has the code's characters in order; A7
		// stays A7.
		for (int elIndiceDelTexto = 0; elIndiceDelTexto < elCodigoDeVerificacion.length(); elIndiceDelTexto++) {
			String elValor = elCodigoDeVerificacion.substring(elIndiceDelTexto, elIndiceDelTexto + 1);
			if (elValor.matches("\\d*")) {
				{
					// Número
					elCodigoAMostrar += elValor;
				}
			} else {
				// Letra
				elCodigoAMostrar += elValor;
			}
		}

		String elTextoAMostrar = elCodigoAMostrar;
		return elTextoAMostrar;
	}

	/***
	 * Esta rutina agrega el texto con la información a mostrar cuando ocurre un
	 * error.
	 * 
	 * @param elMensajeDeError Es el mensaje del error a mostrar.
	 */
	private void AgregueElTextoDeErrorObtenido(String elMensajeDeError) {
		// Deferred to the JavaFX thread because callers include initialize before the progress
		// panel exists and a worker's done on the Swing event thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;\" contentEditable=\"false\"><br>"
							+ elMensajeDeError + "</body></html>";

					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);

					mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));

					mensaje.setHtmlText(elTextoDeError);
					txtMensajeAccesibilidad
							.setAccessibleText(elMensajeDeError + ", http://www.ayuda-agente.example/");
					// Null when the window was opened for an error response.
					if (elIndicadorDeProgresoUI != null) {
						elIndicadorDeProgresoUI.hide();
					}
					// For the message about a request already in progress the button keeps its
					// Cancelar text, so pressing it still sends a cancel request; any other
					// message turns it into Cerrar, which only closes the window.
					if (elMensajeDeError.contains("Existe una solicitud de firma en proceso")) {
					} else {
						btnCancelar.setText("Cerrar");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Esta rutina agrega el texto con la información a mostrar cuando ocurre un
	 * error.
	 * 
	 */
	private void AgregueElTextoDeError() {
		// Deferred to the JavaFX thread for the same reasons as the other error view, since it is
		// also called from initialize and from workers.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;\" contentEditable=\"false\">No es posible autenticarse, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +000 0000 0000 o al siguiente enlace:</body></html>";

					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);

					mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));

					mensaje.setHtmlText(elTextoDeError);
					txtMensajeAccesibilidad.setAccessibleText(
							"No es posible autenticarse, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +000 0000 0000 o al siguiente enlace: http://www.ayuda-agente.example/");
					// Only this view exposes the help link, whose click reaches
					// handleSubmitButtonUrl.
					hyperlink.setVisible(true);
					if (elIndicadorDeProgresoUI != null) {
						elIndicadorDeProgresoUI.hide();
					}
					btnCancelar.setText("Cerrar");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Esta rutina envía la solicitud para consultar firma.
	 *
	 */
	private IdentityResponse ConsulteLaSolicitud() {
		// Runs on the worker thread with the identification from the latest constructor call.
		ConsultaServicio elCoordinador = new ConsultaServicio();
		return elCoordinador.queryFullData(laIdentificacion);
	}

	/**
	 * Esta rutina envía la solicitud para cancelar la operación de autenticación.
	 *
	 */
	private boolean CanceleLaSolicitud() {
		// Cancels with the token from the signing response kept in the static field.
		ConsultaServicio elCoordinador = new ConsultaServicio();
		return elCoordinador.cancelRequest(elTokenDeAutenticacion);
	}

	/**
	 * Esta rutina implementa la lógica del proceso.
	 * 
	 */
	private void AgregueLaImplementacionAlProceso() {
		// doInBackground runs the query off the JavaFX and Swing threads; done runs on the Swing
		// event thread and passes the result on.
		elProceso = new SwingWorker() {
			@Override
			protected IdentityResponse doInBackground() throws Exception {
				return ejecuteLaConsulta();
			}

			protected IdentityResponse ejecuteLaConsulta() {
				IdentityResponse laRespuesta = ConsulteLaSolicitud();
				return laRespuesta;
			}

			@Override
			protected void done() {
				// If the query throws or is interrupted, this response built with false is passed
				// on instead of the exception.
				IdentityResponse laRespuesta = new IdentityResponse(false);
				try {
					laRespuesta = (IdentityResponse) get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				MuestreElResultadoObtenido(laRespuesta);
			}
		};

	}

	/**
	 * Esta rutina implementa la lógica del proceso para cuando se cancela el
	 * formulario.
	 * 
	 */
	private void AgregueLaImplementacionAlProcesoParaCancelar() {
		// Same pattern as the query worker: cancelRequest runs in the background and done hands
		// the boolean to MuestreElResultadoObtenidoAlCancelar on the Swing thread.
		elProcesoParaCancelar = new SwingWorker() {
			@Override
			protected Boolean doInBackground() throws Exception {
				return ejecuteLaCancelacion();
			}

			protected Boolean ejecuteLaCancelacion() {
				return CanceleLaSolicitud();
			}

			@Override
			protected void done() {
				// Any failure of the cancel call leaves false, which shows the generic error and
				// re-enables the button.
				boolean seCancelo = false;
				try {
					seCancelo = (boolean) get();

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				MuestreElResultadoObtenidoAlCancelar(seCancelo);
			}
		};

	}

	/***
	 * Esta rutina muestra el resultado del proceso.
	 * 
	 * @param laRespuesta Es la respuesta del servicio web al solicitar información
	 *                    completa.
	 */
	private void MuestreElResultadoObtenido(IdentityResponse laRespuesta) {
		// seRealizo separates a finished operation from one still pending; only a finished one
		// stops the signing countdown.
		if (!estaCancelando) {
			if (laRespuesta.seRealizo) {
				// done runs on the Swing thread, so the stop is posted to the JavaFX thread.
				Platform.runLater(() -> timeline.stop());

				if (laRespuesta.fueExitosa) {
					TokenSetter elMapeador = new TokenSetter();
					elMapeador.setAuthTokenOnly(laRespuesta.tokenDeAutenticacion);
					
					//Consulto cual opción se selecionó antes de autenticarse.
					ErrorCategory laOpcionSelecionada = AppState.getInstance().pendingOption;

					// SE GUARDO EL NOMBRE DE USUARIO, EL DISPOSITIVO Y SERVIDOR QUE SE USO PORQUE ES EXITOSO
                    AppState.getInstance().holderId = laRespuesta.identificacion;
                    // The holder's identification and name and the mobile device type are recorded
                    // in the shared AppState along with the connected state.
                    AppState.getInstance().holderName = laRespuesta.nombreCompleto;
                    AppState.getInstance().signerDeviceType = SignerDeviceType.Movil;
                    AppState.getInstance().state = ConnectionState2.Conectado;
					
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							try {
								stage.hide();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					//Reseteo la opción selecionada.
					AppState.getInstance().pendingOption = ErrorCategory.NINGUNA;
					
					// The option was captured before pendingOption was reset to NINGUNA above,
					// so the form chosen before authenticating still opens.
					if (laOpcionSelecionada==ErrorCategory.VALIDACION) {
						// The option saved before authenticating decides what opens next:
						// validation opens the validation form, signing opens the signing form,
						// and any other value opens neither.
						AppState.getInstance().canOpenSign = true;
						new FormularioValidacionCargaDeParametroControlador(true);
					}else if (laOpcionSelecionada==ErrorCategory.FIRMA) {
						AppState.getInstance().canOpenValidate = true;
						new FormularioFirmaCargaDeParametroControlador(true);
					}
					
					Platform.runLater(() -> {
						// Se actualiza el estado del agente en la consola y en la bandeja
						ConsolaControlador
								.Instancia().VerifiqueElEstadoDelAgente(ConnectionState2.Conectado);
						ConnectionTray.getInstance().showConnectedMobile();
					});

					// Se crea e inicia el hilo
					SessionValidatorThread elHilo = new SessionValidatorThread();
					// A new SessionValidatorThread is started on every successful result.
					elHilo.start();

				} else {
					// A finished but failed authentication clears the session first; the window
					// then stays open with the error.
					SessionResetter elEliminador = new SessionResetter();
					elEliminador.resetAuthSession();

					if (laRespuesta.debeMostrarElError) {
						AgregueElTextoDeErrorObtenido(laRespuesta.descripcionDelError);
					} else {
						AgregueElTextoDeError();
					}
				}
			} else {
				// Still pending: the wait restarts from the configured value, giving a loop of
				// wait, query, wait until the operation finishes, the signing time expires or the
				// user cancels.
				losSegundosRestantesDeEsperaParaConsultar = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
				tiempoExpiradoParaConsultarFirma = false;
				timelineParaConsultarFirma.playFromStart();
			}
		}
	}

	/**
	 * Esta rutina ejecuta el proceso para cancelar el formulario.
	 * 
	 */
	private void MuestreElResultadoObtenidoAlCancelar(boolean seCancelo) {
		// A true result comes from cancelRequest on the stored token.
		if (seCancelo) {
			// CIERRO EL FORMULARIO
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						stage.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// MUESTRO EL FORMULARIO DE OPCIONES
			new FormularioDeIngresoOpcionesControlador(true);
		} else {
			// A failed cancel shows the generic error, which turns the button into Cerrar, and
			// re-enables it so the window can be closed.
			AgregueElTextoDeError();
			Platform.runLater(() -> btnCancelar.setDisable(false));
		}
	}

	/**
	 * Esta rutina agrega el evento del timeline.
	 */
	private void AgregueElEventoAlTimeline() {
		// Ticks every second; on expiry it stops both countdowns, so no further query starts, and
		// shows the expiry message.
		timeline = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ControleElTiempo();
				if (tiempoExpirado) {
					timeline.stop();
					timelineParaConsultarFirma.stop();
					AgregueElTextoDeErrorObtenido(
							"El tiempo para realizar la firma en el dispositivo móvil ha expirado. Operación cancelada.");
					elIndicadorDeProgresoUI.hide();
				}

			}
		}));
		// Indefinite cycles: the timeline runs until a handler or the cancel button stops it.
		timeline.setCycleCount(Timeline.INDEFINITE);
	}

	/**
	 * Esta rutina agrega el evento del timeline para consultar firma.
	 */
	private void AgregueElEventoAlTimelineParaConsultarFirma() {
		// Ticks every second; when the wait runs out it stops itself and starts a fresh query
		// worker, and the query result decides whether the wait starts again.
		timelineParaConsultarFirma = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ControleElTiempoParaConsultarFirma();
				if (tiempoExpiradoParaConsultarFirma) {
					timelineParaConsultarFirma.stop();
					AgregueLaImplementacionAlProceso();
					elProceso.execute();
				}
			}
		}));
		timelineParaConsultarFirma.setCycleCount(Timeline.INDEFINITE);
	}

	/**
	 * Esta rutina controla el tiempo para ejecutar el proceso.
	 */
	private void ControleElTiempo() {
		// The counter is decremented first and expiry is flagged only on a later tick: from 2 the
		// ticks give 1, 0, then expired.
		if (!QuedaTiempo()) {
			tiempoExpirado = true;
		} else {
			losSegundosRestantes--;
		}
	}

	/**
	 * Esta rutina controla el tiempo para consultar la firma.
	 */
	private void ControleElTiempoParaConsultarFirma() {
		if (!QuedaTiempoParaConsultarFirma()) {
			tiempoExpiradoParaConsultarFirma = true;
		} else {
			losSegundosRestantesDeEsperaParaConsultar--;
		}
	}

	/**
	 * Esta rutina valida que aún queda tiempo para firmar.
	 * 
	 * @return True: Indica que aún hay tiempo para firmar. False: Indica que el
	 *         tiempo expiró.
	 */
	private boolean QuedaTiempo() {
		boolean aunHayTiempo;
		// Zero or negative means no time left, so a non-positive signing time expires on the first
		// tick.
		if (losSegundosRestantes <= 0) {
			aunHayTiempo = false;
		} else {
			aunHayTiempo = true;
		}
		return aunHayTiempo;
	}

	/**
	 * Esta rutina valida que aún queda tiempo para consultar la firma.
	 * 
	 * @return True: Indica que aún hay tiempo para consultar. False: Indica que no
	 *         hay tiempo para consultar.
	 */
	private boolean QuedaTiempoParaConsultarFirma() {
		boolean aunHayTiempo;
		// A wait of zero or less makes the first tick start a query.
		if (losSegundosRestantesDeEsperaParaConsultar <= 0) {
			aunHayTiempo = false;
		} else {
			aunHayTiempo = true;
		}
		return aunHayTiempo;
	}

	/***
	 * Esta rutina asigna los servicios del host usados para abrir un hipervinculo.
	 */
	public void setHostServices(HostServices hostServices) {
		this.hostServices = hostServices;
	}

	/***
	 * Esta rutina controla el clic en el hipervinculo.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();
			// On macOS the page opens through AWT Desktop; on other systems through the
			// HostServices of this Application.
			if (sistemaOperativo.toLowerCase().contains("os x")) {
				java.awt.Desktop.getDesktop().browse(new java.net.URL("https://www.ayuda-agente.example/").toURI());
			} else {
				// This new Hyperlink only carries the address text passed to showDocument.
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.ayuda-agente.example/");
				setHostServices(getHostServices());
				hostServices.showDocument(hyperlink.getText());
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
	 * Esta rutina controla el evento clic en el botón Cancelar.
	 */
	@FXML
	protected void handleSubmitButtonCancelar(ActionEvent event) {
		try {
			// Both countdowns are stopped first, whichever branch follows, so no new query starts
			// while the window is cancelled or closed.
			if (timeline != null && timelineParaConsultarFirma != null) {
				timeline.stop();
				timelineParaConsultarFirma.stop();
			}
			// The button text picks the action: Cancelar while waiting or after the in-progress
			// message, Cerrar after any other error.
			if (btnCancelar.getText().trim().equalsIgnoreCase("Cancelar")) {
				// Set before the worker starts, so a query already under way is ignored when it
				// returns.
				estaCancelando = true;
				if (elIndicadorDeProgresoUI != null) {
					elIndicadorDeProgresoUI.show();
				}
				// Disabled so a second cancel request cannot be sent; re-enabled only if
				// cancellation fails.
				btnCancelar.setDisable(true);
				AgregueLaImplementacionAlProcesoParaCancelar();
				elProcesoParaCancelar.execute();
			} else {
				// Hides the window that owns the button, which is the stage created in start.
				Node source = (Node) event.getSource();
				Window laVentana = source.getScene().getWindow();
				laVentana.hide();

				// Se lanza el formulario de opciones
				new FormularioDeIngresoOpcionesControlador(true);
			}

			// Runs in both branches; in the cancel branch it runs right after the worker starts,
			// before the cancel result arrives.
			SessionResetter elEliminador = new SessionResetter();
			elEliminador.resetAuthSession();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		// Creating a JFXPanel starts the JavaFX toolkit if it is not yet running, which
		// Platform.runLater needs.
		final JFXPanel fxPanel = new JFXPanel();
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Always starts the shared instance, so the window and its controller are that
					// object, whichever instance run was called on.
					laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
