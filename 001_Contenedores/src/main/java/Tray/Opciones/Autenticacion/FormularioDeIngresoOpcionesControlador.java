package Tray.Opciones.Autenticacion;

import Sesiones.CardSessionManager;

import Tray.ConsolaControlador;
import Tray.ConnectionTray;

import Codigos.ErrorCategory;
import Estados.ConnectionState2;

import app.session.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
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
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

/**
 * Clase encargada de controlar los eventos de la ventana de inicio de sesión de las opciones del menú de la consola
 */
public class FormularioDeIngresoOpcionesControlador extends Application implements Runnable
{
	static final Logger logger = Logger.getLogger(FormularioDeIngresoOpcionesControlador.class);
	
	//Instancia de la misma clase usada para invocar el start
	public static FormularioDeIngresoOpcionesControlador laInstancia;
	
	@FXML
	private FlowPane flowPane;
	
	@FXML
	private ImageView boximageFooter;
	
	@FXML
	private HTMLEditor mensaje;
	
	@FXML
	private TabPane tabIngreso;
	
	@FXML
	private Tab tabIngresoTarjeta;
	
	@FXML
    private Tab tabIngresoMovil;
	
	@FXML
    private TextField txtIdentificacion;
	
	@FXML
    private RadioButton rbNacional;
	
	@FXML
    private RadioButton rbExtranjero;
    
	@FXML
    private Button btnAutenticar;
	
	@FXML
	private Button btnCerrar;
	
	@FXML
    private TextField txtMensajeAccesibilidad;

	//Indica si el usuario está borrando la identificación
	private static boolean estaBorrando;
	
    public static Stage stage;
	private double xOffset = 0;
	private double yOffset = 0;
	
	public FormularioDeIngresoOpcionesControlador()
	{
		//Evita que JavaFX termine al cerrarse la última ventana
		Platform.setImplicitExit(false);
	}
	
	/**
	* Crea la instancia del formulario si no existe y lo muestra
	* @param seInvocoDesdeLaConsola Deja constancia de que fue llamado por la Consola, lo que lo distingue
	* de un llamado del primer constructor
	*/
	public FormularioDeIngresoOpcionesControlador(boolean seInvocoDesdeLaConsola)
	{
		if (laInstancia == null)
			laInstancia = new FormularioDeIngresoOpcionesControlador();
		
        // estaBorrando is static, so it is reset here and a new window does not inherit the state
        // from an earlier one.
        estaBorrando = false;
		
		// run() builds a new Stage and reloads the FXML on every call, even when laInstancia
		// already existed, so each invocation of this constructor opens a fresh window driven by
		// the same controller object.
		laInstancia.run();
	}
	
	public void start(Stage primaryStage) throws Exception
	{
		Group root = new Group();
		
		//Para poder detectar las pulsaciones de las teclas del teclado
        root.setFocusTraversable(true);

        Scene scene = new Scene(root, 657, 607, Color.WHITE);
		
		FXMLLoader loader = new FXMLLoader();
		
		//Se configura el controlador para permitir acceder a sus variables
		loader.setController(this);
		
		loader.setLocation(getClass().getClassLoader().getResource("Recursos/Opciones/Autenticacion/FormularioDeIngresoOpcionesFx.fxml"));
		
        flowPane = (FlowPane)loader.load();
		flowPane.setStyle("-fx-border-color: #334261;");
		flowPane.setAccessibleText("Agente MIBEDEX Autenticación");
		
		URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
		scene.getStylesheets().add(hojaDeEstilo.toExternalForm());
		
		root.getChildren().add(flowPane);
		
		/* Borde inferior */
		InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("Recursos/Logo-Firma-Digital.png");
		Image imageFooter = new Image(imagenUrlFooter);
		imagenUrlFooter.close();
        // This replaces any ImageView injected from the FXML with a new one placed directly in
        // root.
        boximageFooter = new ImageView();
        boximageFooter.setImage(imageFooter);
        boximageFooter.setFitWidth(33);
		boximageFooter.setFitHeight(33);
		boximageFooter.setLayoutX(592);
		boximageFooter.setLayoutY(20);
		
		root.getChildren().addAll(boximageFooter);
		/* // Borde inferior */

		/* Separador */
		Separator elSeparador = new Separator(Orientation.HORIZONTAL);
		// The separator spans x 30 to 625, which lines up with the right edge of the footer logo
		// at 592 + 33.
		elSeparador.setMinWidth(595);
		elSeparador.setMaxWidth(595);
		elSeparador.setLayoutX(30);
		elSeparador.setLayoutY(65);
		root.getChildren().add(elSeparador);
		/* // Separador */
		
		//Se configura el stage para poder moverlo al arrastrarlo
		stage = new Stage();
		
		root.setOnMousePressed(new EventHandler<MouseEvent>()
		{
			public void handle(MouseEvent event)
			{
				// The press position is stored in scene coordinates so the window keeps the same
				// offset under the pointer. Example: a press at scene x 100 and a drag to screen x
				// 600 place the stage at x 500.
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});
		
		root.setOnMouseDragged(new EventHandler<MouseEvent>()
		{
			public void handle(MouseEvent event)
			{
				stage.setX(event.getScreenX() - xOffset);
				stage.setY(event.getScreenY() - yOffset);
			}
		});
		
		stage.setScene(scene); 
		stage.setTitle("Agente MIBEDEX Autenticación");
		stage.titleProperty().set("Agente MIBEDEX Autenticación");
		// initStyle and initModality must be called before show(); JavaFX rejects them once the
		// stage has been shown.
		stage.initStyle(StageStyle.UNDECORATED);
		stage.setAlwaysOnTop(true);
		stage.setResizable(false);
		stage.initModality(Modality.APPLICATION_MODAL);
		txtMensajeAccesibilidad.setAccessibleRole(AccessibleRole.TEXT_FIELD);
		stage.show();
	}

    public void initialize()
	{
		AgregueElTexto();
		AgregueElEventoDeCambioDeTabAlTabPane();
		AgregueLosControladoresAlTabDeTarjeta();
		// This replaces rbNacional, rbExtranjero and txtIdentificacion with new controls, so it
		// must run before line 216, which then selects the new rbNacional and fires its listener
		// to clear the field.
		AgregueLosControladoresAlTabDeMovil();
		
		btnAutenticar.setDisable(false);
		// The two radio buttons share no ToggleGroup; mutual exclusion comes only from their
		// listeners, and the isSelected() guard in each stops the listeners from firing each other
		// in a loop.
		rbNacional.setSelected(true);
	}
	
	/**
	* Agrega el texto de información al formulario
	*/
	private void AgregueElTexto()
	{
		String elTextoDeInformacion = "<html>" + 
										"<head></head>" + 
										"<body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;" + "color: #274063;text-align: center;\" contentEditable=\"false\">" +
										"Para autenticarse en el Agente MIBEDEX puede utilizar uno de los siguientes métodos" +
										"</body>" + 
										"</html>";
		
		//Para ocultar la barra de componentes superior del control HTMLEditor
		mensaje.lookup(".top-toolbar").setManaged(false);
		mensaje.lookup(".top-toolbar").setVisible(false);
		
		//Para ocultar la barra de componentes inferior del control HTMLEditor
		mensaje.lookup(".bottom-toolbar").setManaged(false);
		mensaje.lookup(".bottom-toolbar").setVisible(false);
		
		//Para deshabilitar el control HTMLEditor para que no se pueda transferir el foco a él
		mensaje.setDisable(true);
		mensaje.setPadding(new Insets(0, 0, 0, 0));
		mensaje.setHtmlText(elTextoDeInformacion);
				
		//Se usa este campo para que el mensaje sea leído por JAWS
		txtMensajeAccesibilidad.setAccessibleText("Para autenticarse en el Agente MIBEDEX puede utilizar uno de los siguientes métodos");
	}
	
	/**
	* Configura los controles del TabPage correspondiente al ingreso con la tarjeta
	*/
	private void AgregueLosControladoresAlTabDeTarjeta()
	{
		String elTextoDeInformacion = "<html>" + 
										"<head></head>" + 
										"<body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;" + "color: #274063;text-align: center;\" contentEditable=\"false\">" +
										"Inserte su tarjeta en el lector" +
										"</body>" + 
										"</html>";
		
		//Para poder tener este texto centrado en el formulario
		HTMLEditor mensajeTarjeta = new HTMLEditor();
		mensajeTarjeta.setMinWidth(465);
		mensajeTarjeta.setMaxWidth(465);
		mensajeTarjeta.setMinHeight(40);
		mensajeTarjeta.setMaxHeight(40);
		mensajeTarjeta.setLayoutX(50);
		mensajeTarjeta.setLayoutY(20);
		
		//Para ocultar la barra de componentes superior del control HTMLEditor
		mensajeTarjeta.lookup(".top-toolbar").setManaged(false);
		mensajeTarjeta.lookup(".top-toolbar").setVisible(false);
		
		//Para ocultar la barra de componentes inferior del control HTMLEditor
		mensajeTarjeta.lookup(".bottom-toolbar").setManaged(false);
		mensajeTarjeta.lookup(".bottom-toolbar").setVisible(false);
		
		//Para deshabilitar el control HTMLEditor para que no se pueda transferir el foco a él
		mensajeTarjeta.setDisable(true);
		mensajeTarjeta.setPadding(new Insets(0, 0, 0, 0));
		mensajeTarjeta.setFocusTraversable(false);
		mensajeTarjeta.setHtmlText(elTextoDeInformacion);
		
		//Para la accesibilidad de JAWS en este HTMLEditor
		TextField txtMensajeAccesibilidadMensajeTarjeta = new TextField();
		txtMensajeAccesibilidadMensajeTarjeta.setEditable(false);
		txtMensajeAccesibilidadMensajeTarjeta.setAccessibleText("Inserte su tarjeta en el lector");
		txtMensajeAccesibilidadMensajeTarjeta.setLayoutX(50);
		txtMensajeAccesibilidadMensajeTarjeta.setLayoutY(20);
		txtMensajeAccesibilidadMensajeTarjeta.setPrefWidth(465);
		txtMensajeAccesibilidadMensajeTarjeta.setPrefHeight(465);
		txtMensajeAccesibilidadMensajeTarjeta.getStyleClass().add("estiloTransparenteTextfield");
		
		//Para colocar la imagen del lector de tarjetas
		InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/Lector_tarjeta.png");
		Image image = new Image(imagenUrl);
		try
		{
			imagenUrl.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
        ImageView boximageBanner = new ImageView();
        boximageBanner.setImage(image);
        boximageBanner.setFitWidth(90);
		boximageBanner.setFitHeight(120);
		// 237 + 90 / 2 = 282, which centers the image under the message at 50 + 465 / 2.
		boximageBanner.setLayoutX(237);
		boximageBanner.setLayoutY(80);
		
		AnchorPane pane = new AnchorPane();
		pane.getChildren().add(mensajeTarjeta);
		pane.getChildren().add(txtMensajeAccesibilidadMensajeTarjeta);
		pane.getChildren().add(boximageBanner);
		
		//Ya está todo listo, se agrega al tab de ingreso con tarjeta
        tabIngresoTarjeta.setContent(pane);
	}
	
	/**
	* Configura los controles del TabPage correspondiente al ingreso con el número de identificación
	*/
	private void AgregueLosControladoresAlTabDeMovil()
	{
		//Se agrega el texto de información correspondiente al tab
		String elTextoDeInformacion = "<html>" + 
										"<head></head>" + 
										"<body style=\"font-family:Arial;font-size:14.2pt;border-color: transparent;" + "color: #274063;text-align: center;\" contentEditable=\"false\">" +
										"Ingrese su número de identificación:" +
										"</body>" + 
										"</html>";
		
		HTMLEditor mensajeMovil = new HTMLEditor();
		mensajeMovil.setMinWidth(465);
		mensajeMovil.setMaxWidth(465);
		mensajeMovil.setMinHeight(60);
		mensajeMovil.setMaxHeight(60);
		mensajeMovil.setLayoutX(50);
		mensajeMovil.setLayoutY(20);
		
		//Para ocultar la barra de componentes superior del control HTMLEditor
		mensajeMovil.lookup(".top-toolbar").setManaged(false);
		mensajeMovil.lookup(".top-toolbar").setVisible(false);
		
		//Para ocultar la barra de componentes inferior del control HTMLEditor
		mensajeMovil.lookup(".bottom-toolbar").setManaged(false);
		mensajeMovil.lookup(".bottom-toolbar").setVisible(false);
		
		//Para deshabilitar el control HTMLEditor para que no se pueda transferir el foco a él
		mensajeMovil.setDisable(true);
		mensajeMovil.setPadding(new Insets(0, 0, 0, 0));
		mensajeMovil.setHtmlText(elTextoDeInformacion);
		
		//Para la accesibilidad de JAWS en este HTMLEditor
		TextField txtMensajeAccesibilidadMensajeMovil = new TextField();
		txtMensajeAccesibilidadMensajeMovil.setEditable(false);
		txtMensajeAccesibilidadMensajeMovil.setAccessibleText("Ingrese su número de identificación:");
		txtMensajeAccesibilidadMensajeMovil.setLayoutX(50);
		txtMensajeAccesibilidadMensajeMovil.setLayoutY(20);
		txtMensajeAccesibilidadMensajeMovil.setPrefWidth(465);
		txtMensajeAccesibilidadMensajeMovil.setPrefHeight(465);
		txtMensajeAccesibilidadMensajeMovil.getStyleClass().add("estiloTransparenteTextfield");
		
		//Se define la fuente del formulario a usar
		Font laFuente = new Font("Arial", 14);
		
		//Se agrega el primer RadioButton
		rbNacional = new RadioButton("Nacional");
		rbNacional.setLayoutX(170);
		rbNacional.setLayoutY(95);
		rbNacional.setFont(laFuente);

		AgregueElEventoDeCambioAlRadioButtonNacional();
		
		//Se agrega el segundo RadioButton
		rbExtranjero = new RadioButton("Extranjero");
		rbExtranjero.setLayoutX(320);
		rbExtranjero.setLayoutY(95);
		rbExtranjero.setFont(laFuente);

		AgregueElEventoDeCambioAlRadioButtonExtranjero();
		
		//Se agregan los controles para pedir el número de identificación y se define su comportamiento
		txtIdentificacion = new TextField();
		txtIdentificacion.setMinWidth(300);
		txtIdentificacion.setMaxWidth(300);
		txtIdentificacion.setMinHeight(30);
		txtIdentificacion.setMaxHeight(30);
		// The field spans x 132 to 432, centered on 282 like the message; the information icon
		// sits just to its right at 445.
		txtIdentificacion.setLayoutX(132);
		txtIdentificacion.setLayoutY(140);
		
		ValideElCampoIdentificacion();
		
		//Se agrega el ícono de información a la par del campo de la identificación
		InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/Informacion.png");
		Image image = new Image(imagenUrl);
		try
		{
			imagenUrl.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
        ImageView boximageBanner = new ImageView();
        boximageBanner.setImage(image);
        boximageBanner.setFitWidth(24);
		boximageBanner.setFitHeight(25);
		
		//Se configura el ToolTip a mostrar al colocar el ratón sobre el ícono
		String elTextoDelTooltip = "Formato de la identificación" + "\n" + "Nacional: 00-0000-0000" + "\n" + "DIDI:         500000000000" + "\n" + "DIMEX:    100000000000";
		String elEstiloDelTooltip = "-fx-background-color: #F4F4F4;-fx-text-fill: black;-fx-font-size: 14px;";
		Tooltip tooltip = new Tooltip(elTextoDelTooltip);
		tooltip.setStyle(elEstiloDelTooltip);
		
		//La imagen se coloca en un Label para poder asignarle el Tooltip
		Label labelImagen = new Label();
		labelImagen.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		labelImagen.setGraphic(boximageBanner);
		labelImagen.setTooltip(tooltip);
		labelImagen.setLayoutX(445);
		labelImagen.setLayoutY(142);
		
		AnchorPane pane = new AnchorPane();
		pane.getChildren().add(mensajeMovil);
		pane.getChildren().add(txtMensajeAccesibilidadMensajeMovil);
		pane.getChildren().add(rbNacional);
		pane.getChildren().add(rbExtranjero);
		pane.getChildren().add(txtIdentificacion);
		pane.getChildren().add(labelImagen);
		
        //Se agrega el diseño al tab de ingreso con identificación
        tabIngresoMovil.setContent(pane);
	}
	
	/**
	* Agrega el evento de cambio de Tab al TabPane
	*/
	private void AgregueElEventoDeCambioDeTabAlTabPane()
	{
		tabIngreso.getSelectionModel().selectedIndexProperty().addListener(e -> 
		{
			 // Index 0 is the card tab, which needs no typed data, so the button is always enabled
			 // there; on the identification tab it follows the 12-character rule.
			 if (tabIngreso.getSelectionModel().getSelectedIndex() == 0)
			 {
				 //Cada vez que se selecciona el tab de ingreso por tarjeta se habilita el botón de autenticar
				 btnAutenticar.setDisable(false);
			 }
			 else
			 {
				 txtIdentificacion.requestFocus();
				 
				 HabiliteElBotonAutenticar();
			 }
		});
	}
	
	/**
	* Agrega el evento de cambio al campo de identificación y controla su formato
	*/
	private void ValideElCampoIdentificacion()
	{
		// The setText calls inside this listener fire it again. Truncating to 12 leaves exactly 12
		// characters, so the second pass makes no further change. The check also limits pasted
		// text.
		txtIdentificacion.textProperty().addListener((ChangeListener<? super String>) (ov, oldValue, newValue) ->
		{
			ValideEnCasoDeSerExtranjero();
			
			//Si se escribieron más de 12 caracteres se recorta
			if (txtIdentificacion.getLength() > 12)
			{
				txtIdentificacion.setText(txtIdentificacion.getText().substring(0, 12));
				txtIdentificacion.end();
			}
			
			HabiliteElBotonAutenticar();
		});
		
		// Key pressed runs before the typed character is inserted, so the automatic "0" and the
		// hyphens land ahead of it. Example: typing 1 into an empty Nacional field gives "01", and
		// the next digit turns "01" into "01-" before it is appended.
		txtIdentificacion.setOnKeyPressed(e ->
		{
			// Only the key that was just pressed sets estaBorrando, so any key other than
			// Backspace turns automatic hyphens back on.
			if (e.getCode().toString().equals("BACK_SPACE"))
				estaBorrando = true;
			else
				estaBorrando = false;
			
			//Si se presiona Enter y el botón de autenticar está habilitado
			if (e.getCode().toString().equals("ENTER") && btnAutenticar.isDisable() == false)
			{
				//Se obtiene el número de identificación para el siguiente formulario
				String laIdentificacion = txtIdentificacion.getText();
				
				//Se cierra este formulario
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							stage.hide();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
						
				//Se instancia el siguiente formulario enviándole el número obtenido
				new FormularioDeCargaDeAutenticacionControlador(laIdentificacion);
			}
			
			//Si el campo está en blanco, la tecla presionada no es el 0 y está seleccionado
			//el RadioButton de ingreso como Nacional se cargará automáticamente el primer dígito con 0 como valor por defecto
			if (rbNacional.isSelected() && e.getCode().toString().equals("DIGIT0") == false && txtIdentificacion.getLength() == 0)
			{
				txtIdentificacion.setText("0");
				txtIdentificacion.end();
			}
			
			//Si se quiere presionar el botón de eliminar que no agregue el guión
			AgregueElGuionEnCasoDeSerNacionalYNoEsteBorrando();
		});
		
		// Key released runs after insertion and removes the last character when a non-digit key
		// other than Backspace, Tab, a modifier or a navigation key was used. At length 12 it
		// removes the last character only when that
		// character is not a digit.
		txtIdentificacion.setOnKeyReleased(e ->
		{
			if (txtIdentificacion.getLength() > 0)
			{
				//Si es diferente de Back_Space, no es un número y está teniendo menos de 12 dígitos
				if (e.getCode().isDigitKey() == false && e.getCode().toString().equals("BACK_SPACE") == false && e.getCode().isNavigationKey() == false && e.getCode().isModifierKey() == false && e.getCode().toString().equals("TAB") == false && txtIdentificacion.getLength() < 12)
				{
					txtIdentificacion.setText(txtIdentificacion.getText().substring(0, txtIdentificacion.getLength() - 1));
					txtIdentificacion.end();
				}
				
				String elUltimoDigito = txtIdentificacion.getLength() > 0 ? txtIdentificacion.getText().substring(txtIdentificacion.getLength() - 1) : "";
				
				//Si el Regex no es aceptado significa que no es un número
				if (txtIdentificacion.getLength() == 12 && elUltimoDigito.matches("\\d*") == false)
				{
					txtIdentificacion.setText(txtIdentificacion.getText().substring(0, txtIdentificacion.getLength() - 1));
					txtIdentificacion.end();
				}
			}
		});
	}
	
	/**
	* Evento de cambio al ser seleccionado el primer RadioButton que indica que el ingreso es Nacional
	*/
	private void AgregueElEventoDeCambioAlRadioButtonNacional()
	{
		rbNacional.selectedProperty().addListener((InvalidationListener) e ->
		{
			if (rbNacional.isSelected())
			{
				rbExtranjero.setSelected(false);
				txtIdentificacion.setText("");
				txtIdentificacion.requestFocus();
			}
		});
	}
	
	/**
	* Evento de cambio al ser seleccionado el segundo RadioButton que indica que el ingreso es Extranjero
	*/
	private void AgregueElEventoDeCambioAlRadioButtonExtranjero()
	{
		rbExtranjero.selectedProperty().addListener((InvalidationListener) e ->
		{
			if (rbExtranjero.isSelected())
			{
				rbNacional.setSelected(false);
				txtIdentificacion.setText("");
				txtIdentificacion.requestFocus();
			}
		});
	}
	
	/**
	* Agrega el guión en caso de haber seleccionado el RadioButton de ingreso de Nacional
	*/
	private void AgregueElGuionEnCasoDeSerNacionalYNoEsteBorrando()
	{
		if (rbNacional.isSelected())
		{
			// Hyphens go after two and after seven characters, giving the Nacional pattern
			// 00-0000-0000, which is 2 + 1 + 4 + 1 + 4 = 12 characters. That matches the length
			// required to enable the button.
			if (txtIdentificacion.getLength() == 2 && estaBorrando == false)
			{
				txtIdentificacion.setText(txtIdentificacion.getText() + "-");
				txtIdentificacion.end();
			}
			else if (txtIdentificacion.getLength() == 7 && estaBorrando == false)
			{
				txtIdentificacion.setText(txtIdentificacion.getText() + "-");
				txtIdentificacion.end();
			}
		}
	}
	
	/**
	* Si la identificación es de 12 caracteres entonces se habilita el botón de autenticación
	*/
	private void HabiliteElBotonAutenticar()
	{
		// Only an exact length of 12 enables authentication, whether the format is Nacional with
		// hyphens or a 12-digit foreign number.
		if (txtIdentificacion.getLength() == 12)
			btnAutenticar.setDisable(false);
		else
			btnAutenticar.setDisable(true);
	}
	
	/**
	* Si la identificación es de un extranjero y el primer dígito es diferente de 1 o de 5 se borra
	*/
	private void ValideEnCasoDeSerExtranjero()
	{
		// A foreign identification must start with 1 or 5, as in the DIMEX and DIDI formats in the
		// tooltip; any other first character is removed as soon as it is typed.
		if (rbExtranjero.isSelected() && txtIdentificacion.getText().equals("1") == false && txtIdentificacion.getText().equals("5") == false && txtIdentificacion.getLength() == 1)
			txtIdentificacion.setText("");
	}
	
	@FXML
	protected void handleSubmitButtonAutenticar(ActionEvent event)
	{
		try
		{
			//Si el TabPane está ubicado en el tab de autenticación con tarjeta entonces el usuario desea autenticarse con tarjeta
			if (tabIngreso.getSelectionModel().getSelectedIndex() == 0)
			{
				// The return value is discarded; the call is made before
				// ConnectionTray.sessionHandler is read on the next line.
				ConnectionTray.getInstance();
                //Se ejecuta el proceso de autenticación con tarjeta
				CardSessionManager elCoordinador = new CardSessionManager(ConnectionTray.sessionHandler);
                try
                {
					// Throwable is caught so that a failure while starting the card session does
					// not leave this handler. This window stays open on the card path.
					elCoordinador.startSession(true, true);
				}
                catch (Throwable e)
				{
					e.printStackTrace();
				}
            }
			else
			{
				//Se obtiene el número de identificación para el siguiente formulario
				String laIdentificacion = txtIdentificacion.getText();
				
				//Se cierra este formulario
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							stage.hide();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
						
				//Se instancia el siguiente formulario enviándole el número obtenido
				new FormularioDeCargaDeAutenticacionControlador(laIdentificacion);
			}
        }
		catch (Exception e)
		{
			e.printStackTrace();
        }
    }
	
	@SuppressWarnings("unused")
	@FXML
	protected void handleSubmitButtonCerrar(ActionEvent event)
	{
		try
		{
			// Ahora ya se pueden ejecutar los botones de firmar y de validar
			ConsolaControlador.Instancia().HabiliteLaOpcionDeFirma();
			ConsolaControlador.Instancia().HabiliteLaOpcionDeValidacion();
			
			// Si no está conectado el estado de la firma se reinicia a Ninguna
			if (AppState.getInstance().state != ConnectionState2.Conectado && AppState.getInstance().state != ConnectionState2.Conectando)
				AppState.getInstance().pendingOption = ErrorCategory.NINGUNA;
						
			((Node)event.getSource()).getScene().getWindow().hide();
		}
        catch (Exception e)
		{
			e.printStackTrace();
        }
	}
	
	@Override
	public void run()
	{
		@SuppressWarnings("unused")
		JFXPanel fxpanel = new JFXPanel();
		
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					laInstancia.start(new Stage());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});    
	}
}
