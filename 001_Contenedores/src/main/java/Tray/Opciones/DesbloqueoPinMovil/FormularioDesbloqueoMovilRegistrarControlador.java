/*
 * Shows an undecorated, modal, always-on-top JavaFX window with a QR code that a phone scans to
 * unlock its PIN, and renews that code whenever its countdown runs out. The response-taking
 * constructor stores the response and seconds in static fields and calls run, which starts the
 * toolkit and then start on the FX thread; loading the FXML calls initialize, which starts the
 * once-per-second timeline. On expiry the timeline stops and, if the pending token is still valid,
 * a SwingWorker asks for a new code off the FX thread. Its result either closes the window, shows
 * the new code and restarts the countdown, or shows an error.
 */
package Tray.Opciones.DesbloqueoPinMovil;

import Contenedores.Respuestas.QrCodeResponse;
import Contenedores.Respuestas.QrValidationResponse;

import Tray.ConsolaControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeAutenticacionControlador;

import Coordinacion.SignatureService;

import Estados.ConnectionState2;

import Mapeo.TokenValidator;

import app.session.AppState;

import app.system.AppPaths;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Also runnable so that one shared instance can be opened from outside the JavaFX launcher.
 */
public class FormularioDesbloqueoMovilRegistrarControlador extends Application implements Runnable {
	
	final static Logger logger = Logger.getLogger(FormularioDesbloqueoMovilRegistrarControlador.class);
	/**
	 * Shared instance created by the first response-taking constructor; every later one reuses it,
	 * so start rebinds its FXML fields for each new window.
	 */
	private static FormularioDesbloqueoMovilRegistrarControlador laInstancia;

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
	
	private HostServices hostServices;
	
	@FXML
	private ImageView boximageQR;
	
	@FXML
	private Button btnCerrar;
	
	/**
	 * Response given to the latest constructor call; both start and the countdown reset read its
	 * code and refresh time.
	 */
	private static QrCodeResponse laRespuesta;
	
	/**
	 * Seconds left before a renewal, counted down by the timeline on the FX thread.
	 */
	private static int losSegundosRestantes;
	
	/**
	 * Set once the countdown has reached zero; the timeline handler reads it right after each
	 * tick.
	 */
	private static boolean tiempoExpiradoParaConsultar;
	
	private Stage stage;
	
	/**
	 * Built anew for each renewal, because a SwingWorker can execute only once.
	 */
	private SwingWorker elProceso;
	
	Timeline timelineParaConsultar;
	
	public FormularioDesbloqueoMovilRegistrarControlador() {
		
		// Keeps the JavaFX runtime alive after the last window is hidden, so the form can be
		// opened again later.
		Platform.setImplicitExit(false);
		
	}
	
	/**
	 * The window comes from the shared instance, not from the object being constructed.
	 */
	public FormularioDesbloqueoMovilRegistrarControlador(QrCodeResponse laRespuesta) {
		
		if(laInstancia == null)
			laInstancia = new FormularioDesbloqueoMovilRegistrarControlador();
		
		FormularioDesbloqueoMovilRegistrarControlador.laRespuesta = laRespuesta;
		// The countdown must be set before run, since the timeline starts during FXML loading.
		losSegundosRestantes = laRespuesta.refreshTimeSeconds;
		tiempoExpiradoParaConsultar = false;
		laInstancia.run();
		
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		
		Group root = new Group();
		root.setFocusTraversable(true);
		
		// Fixed 752 by 522 white scene; the controls below are placed at absolute coordinates
		// inside it.
		Scene scene = new Scene(root, 752, 522, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();
		
		// With this as the controller, loading binds the @FXML fields to this instance and then
		// calls initialize.
		loader.setController(this);
		
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/DesbloqueoPinMovil/FormularioDesbloqueoMovilRegistrarFx.fxml"));
		
		flowPane = (FlowPane) loader.load();
		
		flowPane.setStyle("-fx-border-color: #334261;");
		
		// Accessible text for screen readers on the whole form.
		flowPane.setAccessibleText("Agente MIBEDEX Desbloqueo de PIN m\u00f3vil");
		
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		root.getChildren().add(flowPane);
		
		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imageFooter = new Image(imagenUrlFooter);
		// Image reads the stream fully in its constructor, so closing it straight away is fine.
		imagenUrlFooter.close();
		
		// A new view replaces any injected one; only this view is added to the root, at the
		// top-right corner.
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
		
		// A string that is not valid Base64 makes decode throw; the exception leaves start and is
		// printed by run.
		byte[] elCodigoQREnByte = Base64.getDecoder().decode(laRespuesta.qrCode);
		InputStream streamQR = new ByteArrayInputStream(elCodigoQREnByte);
		Image imageQR = new Image(streamQR);
		
		boximageQR = new ImageView();
		boximageQR.setImage(imageQR);
		boximageQR.setFitWidth(200);
		boximageQR.setFitHeight(200);
		boximageQR.setLayoutX(275);
		boximageQR.setLayoutY(290);
		root.getChildren().add(boximageQR);
		
		// The given primaryStage is not used; the form always gets its own Stage, which the drag
		// handler, timeline and result code later hide or move.
		stage = new Stage();
		
		// La ventana no tiene decoracion, se arrastra desde cualquier punto
		root.setOnMousePressed(new EventHandler<MouseEvent>() {

			// Stores the press point in scene coordinates so dragging keeps that point under the
			// cursor.
			public void rememberPressPoint(MouseEvent event) {
				
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
				
			}
			
			@Override
			public void handle(MouseEvent event) {
				
				rememberPressPoint(event);
				
			}
			
		});
		
		root.setOnMouseDragged(new EventHandler<MouseEvent>() {

			// Example: a press at scene (100, 40) and a drag to screen (600, 300) moves the stage
			// to (500, 260).
			public void dragWindow(MouseEvent event) {
				
				stage.setX(event.getScreenX() - xOffset);
				stage.setY(event.getScreenY() - yOffset);
				
			}
			
			@Override
			public void handle(MouseEvent event) {
				
				dragWindow(event);
				
			}
		
		});
		
		stage.setScene(scene);
		
		stage.setTitle("Agente MIBEDEX Desbloqueo de PIN m\u00f3vil");
		stage.titleProperty().set("Agente MIBEDEX Desbloqueo de PIN m\u00f3vil");
		
		// Style and modality must be set before show, or the stage throws.
		stage.initStyle(StageStyle.UNDECORATED);
		
		stage.setAlwaysOnTop(true);
		
		stage.setResizable(false);
		
		stage.initModality(Modality.APPLICATION_MODAL);
		
		txtMensajeHTML.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		
		stage.show();
		
	}
	
	/**
	 * FXMLLoader calls this during load, before start builds the QR view or the stage; the
	 * timeline's first tick fires later, after both exist.
	 */
	public void initialize() {
		
		hyperlink.setVisible(false);
		
		AgregueElTexto();
		
		AgregueElEventoAlTimelineParaConsultar();
		
		timelineParaConsultar.play();
		
	}
	
	/**
	 * Runs on the FX thread because it is reached from the SwingWorker's done method; if decoding
	 * fails, the old image stays and the error is printed.
	 */
	private void ActualiceElCodigoQR(String elCodigoQR) {
		
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					byte[] elCodigoQREnByte = Base64.getDecoder().decode(elCodigoQR);
					InputStream streamQR = new ByteArrayInputStream(elCodigoQREnByte);
					Image imageQR = new Image(streamQR);
					
					boximageQR.setImage(imageQR);
					boximageQR.setFitWidth(200);
					boximageQR.setFitHeight(200);
					boximageQR.setLayoutX(275);
					boximageQR.setLayoutY(290);
					
				} catch (Exception e) {
					
					e.printStackTrace();
				
				}
				
			}
			
		});
		
	}
	
	/**
	 * Hiding the toolbars with setManaged(false) frees their layout space; disabling the editor
	 * keeps the text read-only.
	 */
	private void AgregueElTexto() {
		
		String elTextoDeInformacion = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #274063;\" contentEditable=\"false\"><b style=\"color: #ED1C24;\">ATENCI\u00d3N:</b><br><br><b>Por favor nunca comparta este c\u00f3digo con otra persona.</b><br><br><b>Si alguien le solicita este c\u00f3digo podr\u00eda estar siendo v\u00edctima de una estafa.</b><br><br>Desde MIBEDEX M\u00f3vil, presione el b\u00f3ton Escanear c\u00f3digo QR.</body></html>";
		
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
		
		mensaje.setHtmlText(elTextoDeInformacion);
		
		String elTextoDeInformacionAccesibilidad = "Por favor nunca comparta este c\u00f3digo con otra persona.Si alguien le solicita este c\u00f3digo podr\u00eda estar siendo v\u00edctima de una estafa.Desde MIBEDEX M\u00f3vil, presione el b\u00f3ton Escanear c\u00f3digo QR.";
		
		// The HTML editor's text is not given to screen readers, so a plain copy goes on the text
		// field.
		txtMensajeHTML.setAccessibleText(elTextoDeInformacionAccesibilidad);
		
	}
	
	/**
	 * Called off the FX thread, so every control change is queued with runLater; focusing the
	 * field makes screen readers announce the error.
	 */
	private void AgregueElTextoDeError() {
		
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					String elTextoDeError = "<html><head></head><body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;color: #ED1C24;\" contentEditable=\"false\">No es posible desbloquear el PIN del dispositivo m\u00f3vil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al tel\u00e9fono +506 0000 0000 o al siguiente enlace:</body></html>";
					
					mensaje.lookup(".top-toolbar").setManaged(false);
					mensaje.lookup(".top-toolbar").setVisible(false);
					mensaje.lookup(".bottom-toolbar").setManaged(false);
					mensaje.lookup(".bottom-toolbar").setVisible(false);
					mensaje.setDisable(true);
					mensaje.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
					
					mensaje.setHtmlText(elTextoDeError);
					
					hyperlink.setVisible(true);
					
					txtMensajeHTML.setAccessibleText("No es posible desbloquear el PIN del dispositivo m\u00f3vil, por favor intente de nuevo. Si el problema persiste, contacte al Centro de Soporte de Firma Digital al tel\u00e9fono +506 0000 0000 o al siguiente enlace: http://www.help-center.example/");
					txtMensajeHTML.requestFocus();
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			}
			
		});
		
	}
	
	/**
	 * Blocking network work, so it is only called from doInBackground on a worker thread.
	 */
	private QrValidationResponse ObtengaElNuevoQr() {
		
		SignatureService elCoordinador = new SignatureService();
		
		return elCoordinador.renewQrCode();
	
	}
	
	// Cada segundo descuenta el tiempo restante; al agotarse solicita un nuevo codigo QR
	private void AgregueElEventoAlTimelineParaConsultar() {
		
		// Example: with 3 seconds left, ticks one to three count down to 0 and tick four sets the
		// flag, so renewal starts after about four seconds.
		timelineParaConsultar = new Timeline(new KeyFrame(
					Duration.seconds(1),
					new EventHandler<ActionEvent>() {

			public void onTimelineTick(ActionEvent event) {
						
				ControleElTiempoParaConsultarFirma();
				
				if(tiempoExpiradoParaConsultar)
				{
					
					// Stopped first so no further ticks run while the renewal is in progress or
					// the form is closing.
					timelineParaConsultar.stop();
					
					TokenValidator elValidadorDeToken = new TokenValidator();
					
					// With an invalid token no renewal is tried; the window is hidden and the
					// loading form opens instead.
					boolean elTokenEstaActivo = elValidadorDeToken.isPendingTokenValid();
					
					if(elTokenEstaActivo)
					{
						
						// A fresh worker must be built before execute.
						AgregueLaImplementacionAlProceso();
						
						elProceso.execute();
						
					}
					else
					{
						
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
					
						new FormularioDesbloqueoMovilCargaDeAutenticacionControlador(true);
										
					}
					
				}
						
			}

			@Override
			public void handle(ActionEvent event) {
				
				onTimelineTick(event);
				
			}

		}));
		
		// Runs until stopped on expiry or close; playFromStart restarts it after a renewal.
		timelineParaConsultar.setCycleCount(Timeline.INDEFINITE);
		
	}
	
	/**
	 * Zero is decremented from, not marked: the flag is set only on the tick after the count
	 * reaches zero.
	 */
	private void ControleElTiempoParaConsultarFirma() {
		
		if( ! QuedaTiempoParaConsultarFirma() )
			tiempoExpiradoParaConsultar = true;
		else
			losSegundosRestantes--;
		
	}
	
	/**
	 * True only for a positive count, so a refresh time of zero or below expires on the first
	 * tick.
	 */
	private boolean QuedaTiempoParaConsultarFirma() {
		
		boolean aunHayTiempo;
		
		if(losSegundosRestantes <= 0)
		{
			aunHayTiempo = false;
		}
		else
		{
			aunHayTiempo = true;
		}
		
		return aunHayTiempo;
		
	}
	
	private void AgregueLaImplementacionAlProceso() {
				
		elProceso = new SwingWorker() {
            
			protected QrValidationResponse fetchNewQr() {
                
				QrValidationResponse laRespuesta = ObtengaElNuevoQr();
				
				return laRespuesta;
            
			}

            // Runs on the Swing event thread; if get fails, the result is a response built with
            // false and the error is printed.
            @Override
            protected void done() {
                
            	QrValidationResponse laRespuesta = new QrValidationResponse(false);
            	
            	try {
            		
					laRespuesta = (QrValidationResponse) get();
					
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				
				} catch (ExecutionException e) {
					
					e.printStackTrace();
				
				}
            	
                MuestreElResultadoObtenido(laRespuesta);
            
            }

			@Override
			protected Object doInBackground() throws Exception {
				
				return fetchNewQr();
			
			}

        };
		
	}
	
	/**
	 * Called on the Swing event thread, so window and image changes go through runLater.
	 */
	private void MuestreElResultadoObtenido(QrValidationResponse laRespuestaAlRenovar) {
		
		if(laRespuestaAlRenovar.success)
		{
			
			// Code already scanned: the console option is enabled again and the window hidden on
			// the FX thread, then the console runs at once on this thread.
			if(laRespuestaAlRenovar.alreadyValidated)
			{
				
				Platform.runLater(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							
							ConsolaControlador.Instancia().HabiliteLaOpcionDesbloqueoMovil();
							
							stage.hide();
							
						} catch (Exception e) {
							
							e.printStackTrace();
						
						}
						
					}
					
				});
				
				if(ConsolaControlador.Instancia() != null)
					ConsolaControlador.Instancia().run();
				
			}
			else
			{
				
				ActualiceElCodigoQR(laRespuestaAlRenovar.qrCode);
				
				Platform.runLater(new Runnable() {
					
					@Override
					public void run() {
						
						// Resets the countdown to the refresh time of the stored constructor
						// response, then replays the timeline from its first frame.
						losSegundosRestantes = laRespuesta.refreshTimeSeconds;
						tiempoExpiradoParaConsultar = false;
						timelineParaConsultar.playFromStart();
						
					}
					
				});
				
			}
			
		}
		else
		{
			AgregueElTextoDeError();
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					
					// The QR is hidden so the error text and link stand alone.
					boximageQR.setVisible(false);
					
				}
				
			});
		}
		
	}
	
	public void setHostServices(HostServices hostServices) {
		
		this.hostServices = hostServices;
	
	}

	/**
	 * On an OS name containing os x in any case, AWT Desktop opens the help page; elsewhere
	 * HostServices does, with the hyperlink field replaced by a new one that only carries the
	 * address.
	 */
	@FXML
	protected void handleSubmitButtonUrl(MouseEvent event) {
		
		try {
			
			String sistemaOperativo = AppPaths.getOsName();
			
			if(sistemaOperativo.toLowerCase().contains("os x"))
			{
				
				Desktop.getDesktop().browse(new URL("https://www.help-center.example/").toURI());
			
			}
			else
			{
				
				hyperlink = new Hyperlink();
				hyperlink.setText("https://www.help-center.example/");
				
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
	
	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event) {
		
		try {
			
			// The console option is enabled again only while the connection state is connected.
			if(AppState.getInstance().state == ConnectionState2.Conectado)
				ConsolaControlador.Instancia().HabiliteLaOpcionDesbloqueoMovil();
			
			// Stopped so no renewal starts after the window is hidden.
			timelineParaConsultar.stop();
			
			((Node)(event.getSource())).getScene().getWindow().hide();
		
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
		
	}
	
	/**
	 * Scene offset of the last mouse press, shared by the press and drag handlers.
	 */
	private double xOffset = 0.0;
	private double yOffset = 0.0;
	
	@Override
	public void run() {
		
		// Creating a JFXPanel starts the JavaFX toolkit, which must be running before runLater and
		// new Stage can work.
		new JFXPanel();
		
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// The Stage has to be created on the FX thread, so it is built inside
					// runLater.
					laInstancia.start(new Stage());
					
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
			}
			
		});
		
	}
	
}
