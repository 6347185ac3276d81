/*
 * Shows a modal JavaFX window where the card holder types the card PIN to sign an authentication
 * hash, counts down the allowed time, and reports the outcome of the request to SigningService.
 * Each constructor seeds static request state and calls run on one shared instance, which starts
 * the JavaFX toolkit and calls start on the FX thread. start loads the FXML with that instance as
 * controller, so initialize picks an error-only view (request id 0) or the signing view with its
 * one-second timeline. Signing attempts, expiry and the reject button each end by sending a
 * success or an error code for the request id. A successful authentication stores the returned
 * token and opens the configuration form.
 */
package Tray.Opciones.ConfiguracionMibedex;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.ResultadoDeFirma;
import Contenedores.signingresponse.AuthResponse;
import Contenedores.signingresponse.SignStartResponse;

import Valvavo.Pkcs11Impl;

import Notificaciones.FirmaDeSolicitud;
import Notificaciones.NotificadorDeFirma;

import Tray.ConsolaControlador;
import Tray.ConfigurationOption;

import Estados.ConnectionState2;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EventObject;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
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
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import Mapeo.TokenSetter;

import app.core.signing.SigningResults;

import app.session.AppState;

import app.system.AppPaths;

import Codigos.ClientErrorCode;

import signing.SigningService;

/**
 * Extends Application so that start and getHostServices are available. run drives it by calling
 * start on the shared instance itself.
 */
public class FormularioConfiguracionMibedexAutenticacionControlador extends Application implements Runnable
{

	// UI
	private static FormularioConfiguracionMibedexAutenticacionControlador laInstancia;
	@FXML
	private FlowPane flowPane;

	@FXML
	private ImageView boximageFooter;

	@FXML
	private TextField elTiempoRestante;

	@FXML
	private HTMLEditor mensaje;

	@FXML
	private Hyperlink hyperlink;

	/**
	 * Set only in handleSubmitButtonUrl, from this Application's getHostServices.
	 */
	private HostServices hostServices;

	@FXML
	private Label lblAdvertenciaVencimiento;

	@FXML
	private TextField lblMensajeError;

	@FXML
	private TextField lblDigiteElPin;

	@FXML
	private TextField lblMensajeHTML;

	@FXML
	private PasswordField passwordField;

	@FXML
	private Button buttonFirmar;

	@FXML
	private Button buttonRechazar;

	/**
	 * Countdown state is static so each constructor can seed it before the shared instance's
	 * window reads it. ControleElTiempo decrements it once per timeline tick.
	 */
	private static int losMinutosRestantes;
	private static int losSegundosRestantes;
	/**
	 * The hash from the start response that FirmaDeSolicitud signs. The request id goes with every
	 * result reported to SigningService, and an id of 0 selects the error-only window in
	 * initialize.
	 */
	private static String elHashAFirmar;
	private static int elIdSolicitud;
	/**
	 * Once a signing attempt fails with a signing problem, later timeout and rejection reports
	 * send ProblemasAlFirmarEnElCliente instead of their own codes.
	 */
	private static boolean ocurrioUnErrorAlFirmar;
	private static boolean aunQuedaTiempo;
	/**
	 * aunQuedaTiempo stops the countdown once it reaches zero. tiempoExpirado is raised only while
	 * HayFirmaEnProceso is false, and it makes the timeline handler report expiry.
	 */
	private static boolean HayFirmaEnProceso;
	private static boolean tiempoExpirado;
	private Stage stage;
	/**
	 * Created in initialize for the current hash; validarElEventoDelPin classifies the results it
	 * returns.
	 */
	private FirmaDeSolicitud elAyudanteDeFirma;
	private String elCodigoDeVerificacion = "";
	Timeline timeline;
	/**
	 * The last count read from the card by obtenerLosIntentosDePinRestantes.
	 */
	private int intentosRestantes;
	/**
	 * The option passed to the configuration form that opens after a successful authentication.
	 */
	private static ConfigurationOption laOpcionConfigurar;
	/**
	 * Pointer position within the scene at press time, used to drag the undecorated window.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	public FormularioConfiguracionMibedexAutenticacionControlador()
	{
		// Keeps the JavaFX runtime alive after this window closes, so later requests can open new
		// windows in the same process.
		Platform.setImplicitExit(false);
	}

	@SuppressWarnings("static-access")
	public FormularioConfiguracionMibedexAutenticacionControlador(ConfigurationOption opcion)
	{

		// Only the first call creates the shared instance. The object being constructed just seeds
		// the static state and then shows the window through laInstancia.
		if (laInstancia == null)
		{
			laInstancia = new FormularioConfiguracionMibedexAutenticacionControlador();
		}
		// A request id of 0 makes initialize show the configuration error message with the PIN
		// field disabled.
		elIdSolicitud = 0;
		laOpcionConfigurar = opcion;
		laInstancia.run();
	}

	@SuppressWarnings("static-access")
	public FormularioConfiguracionMibedexAutenticacionControlador(SignStartResponse laRespuestaAlSolicitar,
	        ConfigurationOption opcion)
	{
		if (laInstancia == null)
		{
			laInstancia = new FormularioConfiguracionMibedexAutenticacionControlador();
		}

		// maxSigningTime is in seconds. Whole hours are dropped and the remainder is split: 125
		// gives 2 minutes 5 seconds, and 3725 also gives 2 minutes 5 seconds.
		losMinutosRestantes = laRespuestaAlSolicitar.maxSigningTime % 3600 / 60;
		losSegundosRestantes = laRespuestaAlSolicitar.maxSigningTime % 3600 % 60;
		// Every flag is reset so a new request does not inherit expiry or error state from the
		// previous window.
		ocurrioUnErrorAlFirmar = false;
		elHashAFirmar = laRespuestaAlSolicitar.hashToSign;
		elIdSolicitud = laRespuestaAlSolicitar.requestId;
		aunQuedaTiempo = true;
		HayFirmaEnProceso = false;
		tiempoExpirado = false;
		laOpcionConfigurar = opcion;
		laInstancia.run();
	}

	@SuppressWarnings("static-access")
	@Override
	public void start(Stage primaryStage) throws Exception
	{
		// Builds the window from the FXML form inside a fixed 587 by 402 group, adds the
		// stylesheet, footer logo and separator, and shows it on a new stage.
		Group root = new Group();

		root.setFocusTraversable(true);
		Scene scene = new Scene(root, 587, 402, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		// Using this instance as controller injects the FXML fields into it and makes the loader
		// call initialize during load, before the stage below exists.
		loader.setController(this);
		loader.setLocation(getClass().getClassLoader().getResource(
		        "Recursos/Opciones/ConfiguracionMibedex/FormularioConfiguracionMibedexAutenticacionFx.fxml"));
		flowPane = loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText("Agente MIBEDEX Solicitud de autenticación");

		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

		root.getChildren().add(flowPane);

		// The Image is built from the stream before the stream is closed. The footer logo is a new
		// ImageView placed at fixed coordinates, not the one injected from the FXML.
		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		javafx.scene.image.Image imageFooter = new javafx.scene.image.Image(imagenUrlFooter);
		imagenUrlFooter.close();
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(522);
		boximageFooter.setLayoutY(20);

		root.getChildren().addAll(boximageFooter);

		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(525);
		elSeparador.setMaxWidth(525);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);

		root.getChildren().add(elSeparador);
		// ----------- Fin de agregue los todos los detalles de la ventana ---------
		stage = new Stage();

		// The window is undecorated, so dragging anywhere on the root moves it. The press offset
		// keeps the grabbed point under the cursor.
		root.setOnMousePressed((event) -> {
			xOffset = event.getSceneX();
			yOffset = event.getSceneY();
		});

		root.setOnMouseDragged((event) -> {

			stage.setX(event.getScreenX() - xOffset);
			stage.setY(event.getScreenY() - yOffset);

		});

		// Pressing Tab makes the read-only text fields focus-traversable, so keyboard and
		// screen-reader users can reach the timer and the messages.
		passwordField.addEventFilter(KeyEvent.KEY_PRESSED, (event) -> {

			if (event.getCode().equals(KeyCode.TAB))
			{

				elTiempoRestante.setFocusTraversable(true);
				lblDigiteElPin.setFocusTraversable(true);
				lblMensajeHTML.setFocusTraversable(true);
			}

		});

		stage.setScene(scene);
		stage.setTitle("Agente MIBEDEX Solicitud de autenticación");
		// Replaces the title set on the previous line, adding the holder name and the PIN prompt.
		stage.titleProperty()
		        .set("Agente MIBEDEX Solicitud de autenticación " + AppState.getInstance().holderName
		                + ", Usted cuenta con 2 minutos para realizar esta acción. Digite el PIN de su tarjeta:");
		// initStyle and initModality must be called before show, or JavaFX throws
		// IllegalStateException.
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);

		// The read-only fields get the text-field role so assistive technology reads their
		// content.
		lblMensajeError.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		elTiempoRestante.setAccessibleRole(AccessibleRole.TEXT_FIELD);

		lblMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);

		lblDigiteElPin.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		passwordField.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		mensaje.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		lblDigiteElPin.setAccessibleText("Digite el PIN de su tarjeta:");

		stage.show();

	}

	/**
	 * Called by the FXMLLoader inside start. An id of 0 means there is no signing request: the
	 * error text is shown and the reject button becomes a close button. Otherwise it wires PIN
	 * validation, prepares the signer, shows the holder name and starts the one-second countdown.
	 */
	public void initialize()
	{

		if (elIdSolicitud == 0)
		{
			AgregueElTextoDeError();
			passwordField.setDisable(true);
			buttonRechazar.setText("Cerrar");
		} else
		{
			validarElCampoPin();
			elAyudanteDeFirma = new FirmaDeSolicitud(elHashAFirmar);
			hyperlink.setVisible(false);
			AgregueElTexto();
			AgregueElEventoAlTimeline();
			timeline.play();
		}
		// Firmar stays disabled until the PIN listener sees at least four characters.
		buttonFirmar.setDisable(true);
		passwordField.requestFocus();
	}

	private void AgregueElTexto()
	{

		String elTextoDeInformacion = "<html><head></head>"
		        + "<body style=\"font-family:Arial;" + "font-size:15.2pt;" + "border-color: transparent;"
		        + "color: #274063;" + "margin: 0px;" + "text-align:center;\" " + "contentEditable=\"false\"><br><b>"
		        + AppState.getInstance().holderName + "</b></body></html>";

		// The toolbars are hidden and unmanaged so they take no layout space. The editor is
		// disabled so the HTML is display-only.
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);

		mensaje.setPadding(new Insets(0, 0, 0, 0));
		mensaje.setHtmlText(elTextoDeInformacion);
		// The holder name is also set as the accessible text of lblMensajeHTML, one of the fields
		// that Tab makes reachable.
		lblMensajeHTML.setAccessibleText(AppState.getInstance().holderName);
		mensaje.setVisible(true);
	}

	private void AgregueElTextoDeError()
	{

		// Posted with runLater, so it runs after the current FX event. Any exception inside is
		// printed and does not reach the caller.
		Platform.runLater(() -> {
			try
			{
				String elTextoDeError = "<html><head></head>"
				        + "<body style=\"font-family:Arial;" + "font-size:14.2pt;" + "border-color: transparent;"
				        + "color: #ED1C24;" + "margin: 0px;" + "text-align:center;\" " + "contentEditable=\"false\">"
				        + "No es posible configurar el Agente MIBEDEX, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +000 0000 0000 o al siguiente enlace:</body></html>";

				//comentar si se quiere mostrar la barra de opciones
				mensaje.lookup(".top-toolbar").setManaged(false);
				mensaje.lookup(".top-toolbar").setVisible(false);
				mensaje.lookup(".bottom-toolbar").setManaged(false);
				mensaje.lookup(".bottom-toolbar").setVisible(false);
				mensaje.setDisable(true);

				mensaje.setPadding(new Insets(0, 0, 0, 0));
				mensaje.setHtmlText(elTextoDeError);
				lblMensajeHTML.setAccessibleText(
				        "No es posible configurar el Agente MIBEDEX, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al teléfono +000 0000 0000 o al siguiente enlace: http://www.ayuda.example/");
				lblMensajeHTML.requestFocus();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		});
	}

	/**
	 * Uses a new SigningService on every call. Only the success path in validarElEventoDelPin
	 * inspects the returned response; the other callers ignore it.
	 */
	private AuthResponse CompleteLaAutenticacion(ResultadoFirmaSolicitud losDatos)
	{

		SigningService elCoordinador = new SigningService();

		return elCoordinador.completeAuthentication(losDatos);

	}

	/**
	 * Each one-second tick refreshes the displayed time. Once ControleElTiempo flags expiry, the
	 * handler locks the window and reports the request as timed out, or as a signing problem if
	 * one occurred earlier.
	 */
	private void AgregueElEventoAlTimeline()
	{

		timeline = new Timeline(

		        new KeyFrame(Duration.seconds(1), event -> {

			        elTiempoRestante.setText(ControleElTiempo());

			        if (tiempoExpirado)
			        {

				        CambieAEstadoFinal();

				        lblMensajeError.setText("El tiempo para realizar la firma ha expirado. Operación cancelada.");
				        lblMensajeError.setFocusTraversable(true);
				        lblMensajeError.requestFocus();

				        SigningResults elMapeador = new SigningResults();
				        ResultadoFirmaSolicitud losDatos;

				        if (ocurrioUnErrorAlFirmar)
				        {
					        int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
					        losDatos = elMapeador.signedError(elCodigoDeError, elIdSolicitud);
				        } else
				        {
					        int elCodigoDeError = ClientErrorCode.TiempoDeFirmaExpiradoEnElCliente.getValue();
					        losDatos = elMapeador.signedError(elCodigoDeError, elIdSolicitud);
				        }

				        CompleteLaAutenticacion(losDatos);
			        }
		        })
		);
		timeline.setCycleCount(Timeline.INDEFINITE); // Makes the Timeline go
													 // indefinitely (instead
													 // of 1 second)
	}

	/**
	 * Text listener. Blank input disables Firmar. More than 14 characters are cut back to 14,
	 * which fires this listener again with the shorter text. Four or more characters enable
	 * Firmar, and any typing clears the error message. For example, 123 disables the button and
	 * 1234 enables it.
	 */
	public void validarElCampoPin()
	{

		passwordField.textProperty().addListener((ov, oldValue, newValue) -> {

			if (passwordField.getText().trim().isEmpty())
			{
				buttonFirmar.setDisable(true);

			} else
			{

				if (passwordField.getText().length() > 14)
				{
					String pinRecortado = passwordField.getText().substring(0, 14);
					passwordField.setText(pinRecortado);

				}

				if (passwordField.getText().length() >= 4)
				{
					buttonFirmar.setDisable(false);
				} else
				{
					buttonFirmar.setDisable(true);
				}

				lblMensajeError.setText("");
				lblMensajeError.setFocusTraversable(false);

			}

		});

	}

	/**
	 * Signs the hash with the typed PIN and handles each kind of result. Success completes the
	 * authentication. An incorrect PIN shows the remaining attempts. A blocked PIN or an unknown
	 * failure locks the window and reports an error code. A signing problem keeps the form open
	 * for another attempt.
	 */
	public void validarElEventoDelPin(EventObject event)
	{

		ResultadoDeFirma elResultado = elAyudanteDeFirma.firmarYVerificar(passwordField.getText().toCharArray(),
		        this.elCodigoDeVerificacion);

		if (elAyudanteDeFirma.esSinErrores(elResultado))
		{

			// The timeline is stopped first so it cannot report expiry while the success is being
			// reported.
			synchronized (laInstancia)
			{
				timeline.stop();
				SigningResults elMapeador = new SigningResults();
				ResultadoFirmaSolicitud losDatos = elMapeador.signedSuccess(elResultado.HashFirmadoDocumento, elIdSolicitud);
				AuthResponse elResultadoAlCompletar = CompleteLaAutenticacion(losDatos);

				if (elResultadoAlCompletar.succeeded)
				{
					TokenSetter elMapeadorToken = new TokenSetter();
					// The token and its expiry are stored before the window closes and the
					// configuration form opens with the saved option.
					elMapeadorToken.setCancelToken(elResultadoAlCompletar.token, elResultadoAlCompletar.tokenExpiration);
					((Node) event.getSource()).getScene().getWindow().hide();

					new FormularioDeConfiguracionControlador(laOpcionConfigurar);
				} else
				{
					AgregueElTextoDeError();
					CambieAEstadoFinal();
				}
			}
		} else if (elAyudanteDeFirma.esPinIncorrecto(elResultado))
		{
			if (QuedaTiempo())
			{

				// A value of -1 means no count was returned, so the message leaves out the number.
				int intentos = obtenerLosIntentosDePinRestantes();

				if (intentos != -1)
				{
					lblMensajeError
					        .setText("PIN de tarjeta incorrecto. Número de intentos restantes: " + intentos + ".");
					lblMensajeError.setFocusTraversable(true);
					lblMensajeError.requestFocus();

				} else
				{

					lblMensajeError.setText("PIN de tarjeta incorrecto.");
					lblMensajeError.setFocusTraversable(true);
					lblMensajeError.requestFocus();
				}

			} else
			{

				lblMensajeError.setText("PIN de tarjeta incorrecto.");
				lblMensajeError.setFocusTraversable(true);
				lblMensajeError.requestFocus();
			}

		} else if (elAyudanteDeFirma.esPinBloqueado(elResultado))
		{

			// If time had already run out, the window was locked on expiry, so here it is locked
			// only while time remains.
			if (QuedaTiempo())
			{
				CambieAEstadoFinal();
			}

			lblMensajeError.setText(
			        "El PIN parece estar bloqueado. Reinserte la tarjeta e intente nuevamente. Si el problema persiste, solicite una cita en la oficina de su preferencia.");
			lblMensajeError.setFocusTraversable(true);
			lblMensajeError.requestFocus();

			int elCodigoDeError = ClientErrorCode.PinBloqueadoEnElCliente.getValue();
			SigningResults elMapeador = new SigningResults();
			ResultadoFirmaSolicitud losDatos = elMapeador.signedError(elCodigoDeError, elIdSolicitud);

			CompleteLaAutenticacion(losDatos);

		} else if (elAyudanteDeFirma.esProblemaAlFirmar(elResultado))
		{
			// Recorded so that a later timeout or rejection reports a signing problem. The field
			// and button stay enabled for another attempt.
			ocurrioUnErrorAlFirmar = true;
			passwordField.setDisable(false);
			buttonFirmar.setDisable(false);

			synchronized (laInstancia)
			{
				NotificadorDeFirma.getInstancia().mostrarErrorFirma();
			}

		} else
		{

			CambieAEstadoFinal();

			lblMensajeError.setText("Ocurrió un problema al firmar.");
			lblMensajeError.setFocusTraversable(true);
			lblMensajeError.requestFocus();

			synchronized (laInstancia)
			{
				int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
				SigningResults elMapeador = new SigningResults();
				ResultadoFirmaSolicitud losDatos = elMapeador.signedError(elCodigoDeError, elIdSolicitud);
				CompleteLaAutenticacion(losDatos);
				// notify requires holding laInstancia's monitor, which the synchronized block
				// provides; without it notify throws IllegalMonitorStateException.
				laInstancia.notify();
				((Node) event.getSource()).getScene().getWindow().hide();
				NotificadorDeFirma.getInstancia().mostrarErrorFirma();
			}
		}

	}

	/**
	 * Reads the remaining user-PIN attempts through PKCS#11 for the card reader slot and keeps the
	 * value in intentosRestantes.
	 */
	public int obtenerLosIntentosDePinRestantes()
	{
		Pkcs11Impl pkcs11Impl = new Pkcs11Impl();

		// The slot number is AppState's readerSlotId truncated to int.
		int slot = (int) AppState.getInstance().readerSlotId;
		intentosRestantes = pkcs11Impl.obtenerInformacionDePinDeUsuario(slot);

		return intentosRestantes;
	}

	/**
	 * Advances the countdown by one second per call. Starting from 2:00, the minute rolls down to
	 * 1 with seconds set to 60, then seconds drop to 59, showing 01:59. At 00:01 the next call
	 * shows 00:00. The call after that finds no time left, raises tiempoExpirado, stops further
	 * counting and still shows 00:00.
	 */
	private String ControleElTiempo()
	{

		String elTiempoAMostrar;

		if (aunQuedaTiempo)
		{

			if (HayCambioDeMinuto())
			{
				losMinutosRestantes--;
				// Set to 60 rather than 59 because the else branch below subtracts one in this
				// same call.
				losSegundosRestantes = 60;
			}

			if (!QuedaTiempo())
			{
				if (!HayFirmaEnProceso)
				{
					tiempoExpirado = true;
				}

				aunQuedaTiempo = false;
			} else
			{
				losSegundosRestantes--;
			}

			elTiempoAMostrar = MuestreElTiempoActual();

		} else
		{
			elTiempoAMostrar = MuestreElTiempoActual();

		}

		return elTiempoAMostrar;

	}

	private String MuestreElTiempoActual()
	{

		String losMinutosAMostrar = CalculeElTiempoAMostrar(losMinutosRestantes);
		String losSegundosAMostrar = CalculeElTiempoAMostrar(losSegundosRestantes);
		// Also updates the accessible countdown text each time the time is displayed.
		GenereLaAccesibilidadDelTiempo(losMinutosAMostrar, losSegundosAMostrar);

		return losMinutosAMostrar + ":" + losSegundosAMostrar;

	}

	/**
	 * Parses the padded strings back to numbers to choose singular or plural wording. For example,
	 * 01 and 05 give Tiempo restante: un minuto y 05 segundos, and 00 and 00 give El tiempo ha
	 * finalizado.
	 */
	private void GenereLaAccesibilidadDelTiempo(String losMinutosAMostrar, String losSegundosAMostrar)
	{

		String elTextoDeAccesibilidad = "";
		int losMinutosAMostrarNumerico = 0;
		int losSegundosAMostrarNumerico = 0;

		losMinutosAMostrarNumerico = Integer.parseInt(losMinutosAMostrar);
		losSegundosAMostrarNumerico = Integer.parseInt(losSegundosAMostrar);

		if (losMinutosAMostrarNumerico >= 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: "
			        + (losMinutosAMostrarNumerico == 1 ? "un minuto" : losMinutosAMostrarNumerico + " minutos")
			        + " y " + losSegundosAMostrar + " segundos";
		} else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico > 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: " + losSegundosAMostrar + " segundos";
		} else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico == 1)
		{
			elTextoDeAccesibilidad = "Tiempo restante: un segundo";
		} else if (losMinutosAMostrarNumerico < 1 && losSegundosAMostrarNumerico < 1)
		{
			elTextoDeAccesibilidad = "El tiempo ha finalizado";
		}

		elTiempoRestante.setAccessibleText(elTextoDeAccesibilidad);

	}

	/**
	 * Pads to two digits: 5 becomes 05 and 12 stays 12.
	 */
	private String CalculeElTiempoAMostrar(int elTiempo)
	{

		String elTiempoAMostrar;

		if (elTiempo > 9)
		{
			elTiempoAMostrar = String.valueOf(elTiempo);
		} else
		{
			elTiempoAMostrar = "0" + String.valueOf(elTiempo);
		}

		return elTiempoAMostrar;
	}

	/**
	 * True when a whole minute must be borrowed, meaning seconds are at 0 and minutes remain, as
	 * at 2:00 or 1:00.
	 */
	private boolean HayCambioDeMinuto()
	{

		boolean hayCambio;

		if (losSegundosRestantes == 0 && losMinutosRestantes > 0)
		{
			hayCambio = true;
		} else
		{
			hayCambio = false;
		}

		return hayCambio;
	}

	/**
	 * Time remains unless both counters are at or below zero.
	 */
	private boolean QuedaTiempo()
	{

		boolean aunHayTiempo;

		if (losMinutosRestantes <= 0 && losSegundosRestantes <= 0)
		{
			aunHayTiempo = false;
		} else
		{
			aunHayTiempo = true;
		}

		return aunHayTiempo;

	}

	/**
	 * Locks the window: stops the countdown, disables PIN entry and Firmar, and relabels the
	 * reject button Cerrar. After that, handleSubmitButtonRechazar only closes the window and
	 * reports no rejection. Posted with runLater so it can be called from any handler path.
	 */
	private void CambieAEstadoFinal()
	{

		Platform.runLater(() -> {

			try
			{

				timeline.stop();
				passwordField.setDisable(true);
				buttonFirmar.setDisable(true);
				buttonRechazar.setText("Cerrar");
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		});

	}

	public void setHostServices(HostServices hostServices)
	{
		this.hostServices = hostServices;
	}

	/**
	 * Opens the help page, through AWT Desktop on macOS and through the Application's HostServices
	 * elsewhere. Failures are only printed.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event)
	{
		try
		{
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("os x"))
			{
				Desktop.getDesktop().browse(new URL("https://www.ayuda.example/").toURI());
			} else
			{
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.ayuda.example/");

				setHostServices(this.getHostServices());
				hostServices.showDocument(hyperlink.getText());
			}

		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		} catch (URISyntaxException e1)
		{
			e1.printStackTrace();
		}

	}

	/**
	 * Enter submits only while Firmar is enabled, so the same length rules apply as for the
	 * button.
	 */
	@FXML
	protected void handleReleasedPasswordFieldAction(javafx.scene.input.KeyEvent event)
	{

		if (event.getCode().toString().equals("ENTER") && !buttonFirmar.isDisabled())
		{
			validarElEventoDelPin(event);
		}
	}

	@FXML
	protected void handleSubmitButtonFirmar(ActionEvent event)
	{
		try
		{
			validarElEventoDelPin(event);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * When the label reads Rechazar, it stops the countdown and reports a rejection, or a signing
	 * problem if one occurred, before closing. With any other label, as after CambieAEstadoFinal,
	 * it only closes. In both cases notifications are closed, and when the connection state is
	 * Conectado the console's configuration option is enabled again.
	 */
	@FXML
	protected void handleSubmitButtonRechazar(ActionEvent event)
	{
		try
		{
			synchronized (laInstancia)
			{

				if (buttonRechazar.getText().trim().equalsIgnoreCase("Rechazar"))
				{

					buttonRechazar.setDisable(true);
					timeline.stop();
					SigningResults elMapeador = new SigningResults();
					ResultadoFirmaSolicitud losDatos;

					if (ocurrioUnErrorAlFirmar)
					{
						int elCodigoDeError = ClientErrorCode.ProblemasAlFirmarEnElCliente.getValue();
						losDatos = elMapeador.signedError(elCodigoDeError, elIdSolicitud);
					} else
					{
						int elCodigoDeError = ClientErrorCode.RechazadaEnElCliente.getValue();
						losDatos = elMapeador.signedError(elCodigoDeError, elIdSolicitud);
					}

					CompleteLaAutenticacion(losDatos);
					laInstancia.notify();
					((Node) event.getSource()).getScene().getWindow().hide();

				} else
				{

					laInstancia.notify();
					((Node) event.getSource()).getScene().getWindow().hide();

				}

				NotificadorDeFirma.getInstancia().cerrarNotificaciones();
				
				if (AppState.getInstance().state == ConnectionState2.Conectado)
				{
					ConsolaControlador.Instancia().HabiliteLaOpcionConfiguracion();

				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public void run()
	{
		// Creating a JFXPanel starts the JavaFX toolkit if it is not already running, which
		// Platform.runLater needs. The window is then built on the FX thread by calling start on
		// the shared instance with a new Stage.
		new JFXPanel();
		Platform.runLater(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					FormularioConfiguracionMibedexAutenticacionControlador.laInstancia.start(new Stage()); // AGREGA
																											 // LA
																											 // UI
																											 // DEL
																											 // FORMULARIO
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

}
