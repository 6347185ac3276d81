/*
 * Shows an undecorated, modal, always-on-top JavaFX window where the holder confirms that they
 * hold a mobile device before it is registered for digital signing. The constructor that takes
 * data stores the registration result in a static field and calls run. run starts the JavaFX
 * toolkit and schedules start on the FX thread for one shared static instance. start loads the
 * FXML with that instance as controller, so FXMLLoader calls initialize during the load, which
 * picks the agreement or error text from the result's successful flag. The sign button then checks
 * the stored sign token and opens either the signature-request form or the authentication form.
 */
package Tray.Opciones.RegistrarMovil;

import Contenedores.Autenticacion.Dispositivo;
import Contenedores.Firma.DeviceRegistration;

import Tray.ConsolaControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeAutenticacionControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeSolicitudFirmaControlador;

import Estados.ConnectionState2;

import app.session.AppState;
import app.system.AppPaths;

import Mapeo.TokenSetter;
import Mapeo.TokenValidator;
import Mapeo.Datos.VerifyResults;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class FormularioRegistroMovilAcuerdoControlador extends Application implements Runnable {

	static final Logger logger = Logger
			.getLogger(FormularioRegistroMovilAcuerdoControlador.class);
	/**
	 * The shared instance that every window uses as its controller. It is created only on the
	 * first call to the data-taking constructor, so later calls reuse it.
	 */
	private static FormularioRegistroMovilAcuerdoControlador laInstancia;
	@FXML
	private FlowPane flowPane;
	@FXML
	private ImageView boximageFooter;
	@FXML
	private HTMLEditor mensaje;
	@FXML
	private TextField txtMensajeHTML;
	@FXML
	private Hyperlink hyperlink;
	/** Host services used to open the support link. **/
	private HostServices hostServices;
	@FXML
	private Button buttonFirmar;
	@FXML
	private Button btnCerrar;
	/**
	 * Static so the shared instance sees whatever data the most recent constructor call stored.
	 * initialize, AgregueElTexto and handleSubmitButtonFirmar all read it.
	 */
	private static DeviceRegistration losDatosParaMostrar;
	private Stage stage;
	/**
	 * Pointer position inside the scene at mouse press. The drag handler subtracts it from the
	 * screen position so the grabbed point stays under the pointer: a press at 100,20 then a drag
	 * to screen 500,300 puts the window at 400,280.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	public FormularioRegistroMovilAcuerdoControlador() {
		// With implicit exit off, the JavaFX runtime keeps running after this window is hidden, so
		// the process can open further windows later.
		Platform.setImplicitExit(false);
	}

	/**
	 * The object built here is never shown itself. It only hands the data to the shared instance
	 * and runs that instance.
	 */
	public FormularioRegistroMovilAcuerdoControlador(final DeviceRegistration elParametroDelCRI) {
		if (FormularioRegistroMovilAcuerdoControlador.laInstancia == null) {
			FormularioRegistroMovilAcuerdoControlador.laInstancia = new FormularioRegistroMovilAcuerdoControlador();
		}
		FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar = elParametroDelCRI;
		laInstancia.run();
	}

	/**
	 * Builds a 752 by 602 white scene: the FXML content, a 33-pixel logo at the top right and a
	 * separator at y 65 spanning x 30 to 720. It then shows the scene in its own stage.
	 */
	@Override
	public void start(final Stage primaryStage) throws Exception {
		javafx.scene.Group root = new javafx.scene.Group();
		root.setFocusTraversable(true);
		Scene scene = new Scene(root, 752, 602, Color.WHITE);

		FXMLLoader loader = new FXMLLoader();
		// The controller must be set before load so the @FXML fields are injected into this object
		// and initialize runs inside load. This is why txtMensajeHTML is already set when start
		// uses it further down.
		loader.setController(this);
		loader.setLocation(
				this.getClass().getClassLoader().getResource("Recursos/Opciones/RegistrarMovil/FormularioRegistroMovilAcuerdoFx.fxml"));
		flowPane = (FlowPane) loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText("Agente MIBEDEX Registro de dispositivo móvil");

		URL hojaDeEstilo = this.getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(flowPane);

		Image imageFooter;
		// try-with-resources closes the stream once the Image constructor has read it.
		try (InputStream imagenUrlFooter = this.getClass().getClassLoader().getResourceAsStream(
				"Recursos/Logo-Firma-Digital.png")) {
			imageFooter = new Image(imagenUrlFooter);
		}
		boximageFooter = new ImageView();
		boximageFooter.setImage(imageFooter);
		boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(687);
		boximageFooter.setLayoutY(20);
		root.getChildren().addAll(boximageFooter);

		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		elSeparador.setMinWidth(690);
		elSeparador.setMaxWidth(690);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);

		// The drag handlers move this stage, so it must exist before they run.
		stage = new Stage();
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
		stage.setTitle("Agente MIBEDEX Registro de dispositivo móvil");
		stage.titleProperty().set("Agente MIBEDEX Registro de dispositivo móvil");
		// Change style of the stage.
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);

		txtMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);

		stage.show();
	}

	/**
	 * On success it hides the support link, writes the agreement text and stores the received
	 * token through TokenSetter. On failure it writes the error text and disables the sign button,
	 * leaving only the close button.
	 */
	public void initialize() {
		if (FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.successful) {
			hyperlink.setVisible(false);
			this.AgregueElTexto();
			// Registra el token de firma recibido
			TokenSetter elMapeadorToken = new TokenSetter();
			elMapeadorToken.setSignTokenOnly(FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.newToken);
		} else {
			this.AgregueElTextoDeError();
			this.buttonFirmar.setDisable(true);
		}
	}

	/**
	 * Builds the agreement HTML from the holder name and id in AppState and the device brand,
	 * model and name, inserted into the markup as they are. The same sentences without markup
	 * become the accessible text of txtMensajeHTML.
	 */
	private void AgregueElTexto() {
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\">Este trámite permite activar la capacidad de Identidad y Firma Digital en un dispositivo móvil, <b>es un proceso estrictamente personal.</b>"
				+ "<br><br>Antes de iniciar este proceso de activación en su dispositivo móvil, es necesario que confirme:<br><br>"
				+ "<ol style=\"margin:0px;\"><li>Yo, <b>" + AppState.getInstance().holderName + "</b> con número de identificación <b>" + AppState.getInstance().holderId + "</b>,"
				+ " declaro que tengo en mis manos en este momento el dispositivo.<br><br>"
				+ "<ul><li>Marca <b>" + FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.brand + "</b>,"
				+ " Modelo <b>" + FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.model + "</b>,"
				+ " Nombre <b>" + FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.name + ".</b></li></ul></li>"
				+ "<br><li>El dispositivo anteriormente descrito se encuentra bajo mi posesión, control total y uso exclusivo.</li><br>"
				+ "<li>Entiendo que este trámite asignaría a este teléfono la capacidad de realizar firmas digitales a mi nombre.</li></ol></body>"
				+ "</html>";

		// Hiding both toolbars and removing them from layout leaves the editor showing only the
		// text. Disabling the editor makes that text read-only.
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0, 0, 0, 0));
		mensaje.setHtmlText(elTextoDeInformacion);
		String elTextoDeInformacionAccesibilidad = new String(
				"Este trámite permite activar la capacidad de Identidad y Firma Digital en un dispositivo móvil, es "
						+ "un proceso estrictamente personal."
						+ "Antes de iniciar este proceso de activación en su dispositivo móvil, es necesario que confirme: "
						+ "Yo, " + AppState.getInstance().holderName + " con número de identificación " + AppState.getInstance().holderId
						+ ", declaro que tengo en mis manos en este momento el dispositivo."
						+ "Marca " + FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.brand
						+ ", Modelo " + FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.model
						+ ", Nombre " + FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar.name
						+ " El dispositivo anteriormente descrito se encuentra bajo mi posesión, control total y uso exclusivo."
						+ " Entiendo que este trámite asignaría a este teléfono la capacidad de realizar firmas digitales a mi nombre.");
		txtMensajeHTML.setAccessibleText(elTextoDeInformacionAccesibilidad);
	}

	private void AgregueElTextoDeError() {
		// Deferred with runLater, so when initialize calls it during the FXML load the error text
		// is written only after start has finished. Any exception is printed and not passed on.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					String elTextoDeError = new String("<html><head></head><body style=\"font-family:Arial;"
							+ "font-size:14.2pt;border-color: transparent;color: #ED1C24;\""
							+ " contentEditable=\"false\">"
							+ "No es posible mostrar el documento, por favor intente de nuevo. Si el problema persiste, "
							+ "contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente enlace:</body></html>");
					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);
					mensaje.setPadding(new Insets(0, 0, 0, 0));
					mensaje.setHtmlText(elTextoDeError);
					hyperlink.setVisible(true);
					txtMensajeHTML.setAccessibleText("No es posible mostrar el documento, por favor intente de nuevo. "
							+ "Si el problema persiste, "
							+ "contacte al Centro de Soporte de Firma Digital al teléfono +506 0000 0000 o al siguiente "
							+ "enlace: http://www.ayuda-tecnica.example/");
					// Focus goes to the field that carries the accessible form of the error
					// message.
					txtMensajeHTML.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Service to get the URL Host.
	 *
	 * @param hostServices
	 *                     {@link HostServices}.
	 */
	public void setHostServices(final HostServices hostServices) {
		this.hostServices = hostServices;
	}

	/**
	 * Opens the support URL. If the OS name, in lower case, contains "os x", it uses AWT
	 * Desktop.browse. Otherwise it puts the URL in a new Hyperlink and opens its text through the
	 * Application's HostServices. Exceptions from either path are printed.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		try {
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("os x")) {
				Desktop.getDesktop()
						.browse(new URL("https://www.ayuda-tecnica.example/").toURI());
			} else {
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.ayuda-tecnica.example/");
				// Set the hostService when handle the click event.
				this.setHostServices(getHostServices());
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
	 * If TokenValidator reports the sign token valid, the stored registration is converted by
	 * VerifyResults into a Dispositivo and passed to the signature-request form. If not, the
	 * authentication form is opened with true. This window is hidden only after the next form's
	 * constructor returns; if anything throws, the trace is printed and this window stays open.
	 */
	@FXML
	protected void handleSubmitButtonFirmar(final ActionEvent event) {

		try {
			TokenValidator elValidadorDeToken = new TokenValidator();
			// Sign with the signing token only if it is valid.
			boolean elTokenEstaActivo = elValidadorDeToken.isSignTokenValid();
			if (elTokenEstaActivo) {
				VerifyResults elMapeador = new VerifyResults();
				Dispositivo losDatos = elMapeador.toResponse(
						FormularioRegistroMovilAcuerdoControlador.losDatosParaMostrar);
				new FormularioRegistroMovilCargaDeSolicitudFirmaControlador(losDatos);
			} else {
				new FormularioRegistroMovilCargaDeAutenticacionControlador(true);
			}
			// Close this window
			((Node) event.getSource()).getScene().getWindow().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The mobile-registration option in the console is re-enabled only when the session state is
	 * Conectado. The window is hidden in either case.
	 */
	@FXML
	protected void handleSubmitButtonCerrar(final ActionEvent event) {
		try {
			if (AppState.getInstance().state == ConnectionState2.Conectado)
				ConsolaControlador.Instancia().HabiliteLaOpcionRegistroMovil();
			// Close this window
			((Node) event.getSource()).getScene().getWindow().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		new JFXPanel(); // Inicializar el Platform, a fin de poder ver la GUI
		// Stage creation and FXML loading have to happen on the FX thread, so start is queued
		// there with a fresh Stage. It runs on the shared instance, which is this same object when
		// called from the constructor.
		Platform.runLater(new Runnable() {
			public void run() {
				try {
					FormularioRegistroMovilAcuerdoControlador.laInstancia.start(new Stage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
