/*
 * Builds the agent's undecorated, always-on-top JavaFX console window and keeps its buttons in
 * step with the connection state and the option flags held in AppState. A single shared instance,
 * laInstancia, is the FXML controller. run starts the FX toolkit and queues start, which loads the
 * FXML into that instance, and FXMLLoader's call to initialize applies the current AppState state
 * through VerifiqueElEstadoDelAgente. Each button handler checks a can-open flag, clears it with a
 * Deshabilite helper and opens the matching form. Firmar and Validar may first refresh the session
 * and show a login form, recording pendingOption so AbraLaOpcionSeleccionadaPorAutenticacion can
 * open the right form afterwards. The Habilite/Deshabilite helpers may be called from other
 * threads, so they push every control change onto the FX thread with Platform.runLater.
 */
package Tray;

import Tray.Opciones.Autenticacion.FormularioDeIngresoOpcionesControlador;
import Tray.Opciones.DesbloqueoPinMovil.FormularioDeCarga.FormularioDesbloqueoMovilCargaDeAutenticacionControlador;
import Tray.Opciones.FirmarDocumentos.FormularioDeCarga.FormularioFirmaCargaDeParametroControlador;
import Tray.Opciones.RegistrarMovil.FormularioDeCarga.FormularioRegistroMovilCargaDeAutenticacionControlador;
import Tray.Opciones.ValidadorDocumentos.FormularioDeCarga.FormularioValidacionCargaDeParametroControlador;

import app.session.AppState;
import Codigos.ErrorCategory;
import Estados.ConnectionState2;
import Estados.SignerDeviceType;
import Mapeo.SessionResetter;
import Mapeo.TokenValidator;
import Sesiones.CardSessionManager;
import Sesiones.SessionCloser;

import java.awt.MenuItem;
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
import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ConsolaControlador extends Application implements Runnable
{
  //region CREACION DE ATRIBUTOS
  private static ConsolaControlador laInstancia;
  /**
   * The tray handler passed to the hotkey constructor; Cerrar re-enables its menuItem when the
   * console is hidden, so the console can be opened again from the tray.
   */
  private static TrayHotkeyHandler laOpcionConsola;

  /**
   * True only when Instancia() creates the instance on an os.name containing neither "windows" nor
   * "os x"; the hotkey constructor forces it to false.
   */
  private boolean EsLinux = false;

  /**
   * Scene coordinates of the last mouse press. For example, pressing at scene (100, 40) and
   * dragging to screen (600, 300) moves the stage to (500, 260), so the grabbed point stays under
   * the cursor.
   */
  private double xOffset = 0;
  private double yOffset = 0;
  /**
   * The window built in start; the drag handlers move it, and Cerrar hides it through the button's
   * own scene.
   */
  public  Stage stage;
  
  /**
   * Injected by FXMLLoader during start, so these stay null until the FXML has loaded; every later
   * load rebinds them to the newest window's controls.
   */
  @FXML private FlowPane        flowPane;
  @FXML private ImageView       boximageBanner;
  @FXML private Circle          crcColorEstadoConexion;
  @FXML private TextField lblEstadoConexion;
  @FXML private TextField lblInfoSuscriptor;
  @FXML private Button          btnFirmar;
  @FXML private Button          btnValidar;
  @FXML private Button          btnRegistroMovil;
  @FXML private Button          btnDesbloqueoMovil;
  @FXML private Button          btnConectar;
  @FXML private Button          btnDesconectar;
  @FXML private Button          btnConfiguracion;
  @FXML private Button          btnMiCuenta;
  @FXML private Button          btnAyuda;
  @FXML private Button          btnCerrar;
  //endregion

  //region CREACION DE CONSTRUCTORES, EJECUCIÓN E INICIO DE LA FORMA
  public ConsolaControlador()
  {
    // Keeps the FX runtime alive after the last window is hidden, so Cerrar can hide the console
    // and a later call can show it again.
    Platform.setImplicitExit(false);
  }

  /**
   * The object built here only forwards the call; all console state lives on laInstancia.
   */
  public ConsolaControlador(TrayHotkeyHandler PLaOpcionConsola)
  {
    // Only the first call creates the shared instance. Later calls reuse it, so each call reloads
    // the FXML into the same object and shows another window.
    if (laInstancia == null) laInstancia = new ConsolaControlador();

    laInstancia.EsLinux = false;

    laOpcionConsola = PLaOpcionConsola;

    // run is called on the shared instance rather than on this, so the window and its controls
    // belong to laInstancia.
    laInstancia.run();
  }

  /**
   * Creates the shared instance lazily through the private constructor. That path neither calls
   * run nor sets implicit exit, so no window is shown here.
   */
  public static ConsolaControlador Instancia()
  {
    String elSistemaOperativo = DetermineElSistemaOperativo();

    if (laInstancia == null)
    {
      // The check ignores case: "Windows 10" and "Mac OS X" both give EsLinux false, while "Linux"
      // gives true.
      if (elSistemaOperativo.toLowerCase().contains("windows") || elSistemaOperativo.toLowerCase().contains("os x")) laInstancia = new ConsolaControlador(false);
      else laInstancia = new ConsolaControlador(true);
    }

    return laInstancia;
  }

  private static String DetermineElSistemaOperativo()
  {
    return System.getProperty("os.name");
  }

  private ConsolaControlador(boolean PEsLinux)
  {
    this.EsLinux = PEsLinux;
  }

  @Override
  public void run()
  {
    // Creating a JFXPanel starts the JavaFX toolkit from an AWT/Swing context; without it
    // Platform.runLater would fail because the toolkit is not running.
    new JFXPanel();

    // Stage creation and FXML loading have to run on the FX thread, so start is queued there. Any
    // failure is only printed.
    Platform.runLater(new Runnable(){
      @Override public void run()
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

  /**
   * Builds the scene and window. The window shown is the stage field created below, and the drag
   * handlers move that stage.
   */
  @Override public void start(Stage primaryStage) throws Exception
  {
    Group root = new Group();

    // The 970-pixel width matches the banner's width, so the banner spans the whole window.
    Scene scene = new Scene(root, 970, 525, Color.WHITE);

    FXMLLoader loader = new FXMLLoader();

    // Setting the controller before load makes FXMLLoader inject the @FXML fields into this object
    // and call its initialize.
    loader.setController(this);
    loader.setLocation(getClass().getClassLoader().getResource("Recursos/FormularioConsolaFx.fxml"));
    // The connection state is applied during this load, through initialize, before the stage
    // exists.
    flowPane = loader.load();

    flowPane.setStyle("-fx-border-color: #FFFFFF;");

    // Hoja de estilo multiplataforma
    URL hojaDeEstilo = getClass().getClassLoader().getResource("Recursos/multiplataforma.css");
    // getResource returns null if the stylesheet is not on the classpath, and the exception then
    // ends start before the window is shown.
    scene.getStylesheets().add(hojaDeEstilo.toExternalForm());

    root.getChildren().add(flowPane);

    //region SE CARGA EL BANNER
    InputStream imagenUrl = getClass().getClassLoader().getResourceAsStream("Recursos/Banners/Banner(970x97).png");

    // Image reads the stream fully while it is constructed, so closing the stream on the next line
    // is fine.
    Image image = new Image(imagenUrl);
    imagenUrl.close();

    // A fresh ImageView replaces whatever the field held. Because it is added to the Group after
    // flowPane, it is drawn above the FXML content.
    boximageBanner = new ImageView();
    boximageBanner.setImage(image);
    boximageBanner.setFitWidth(970);
    boximageBanner.setFitHeight(97);
    boximageBanner.setLayoutX(0);
    boximageBanner.setLayoutY(10);

    root.getChildren().add(boximageBanner);
    //endregion

    Separator elSeparador = new Separator(Orientation.HORIZONTAL);

    // 870 pixels wide at x = 50 leaves 50 pixels on each side of the 970-pixel scene, which
    // centres the separator.
    elSeparador.setMinWidth(870);
    elSeparador.setMaxWidth(870);
    elSeparador.setLayoutX(50);
    elSeparador.setLayoutY(170);

    root.getChildren().add(elSeparador);

    // A new stage takes the window role, and the drag handlers below refer to this field.
    stage = new Stage();

    // Capturar eventos de arrastre con el mouse
    root.setOnMousePressed(new EventHandler<MouseEvent>()
    {
      // Records where inside the window the press happened; onDragged subtracts it.
      public void onPressed(MouseEvent event)
      {
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
      }

      @Override public void handle(MouseEvent event)
      {
        onPressed(event);
      }
    });

    root.setOnMouseDragged(new EventHandler<MouseEvent>()
    {
      public void onDragged(MouseEvent event)
      {
        // Screen position minus the press offset gives the window's new top-left corner. The
        // window is undecorated, so this is the only way to move it.
        stage.setX(event.getScreenX() - xOffset);
        stage.setY(event.getScreenY() - yOffset);
      }

      @Override public void handle(MouseEvent event)
      {
        onDragged(event);
      }
    });

    stage.setScene(scene);
    stage.setTitle("Agente MIBEDEX");
    stage.titleProperty().set("Agente MIBEDEX");
    stage.initStyle(StageStyle.UNDECORATED);  // Quitar decoraciones
    stage.setAlwaysOnTop(true);  // Establecer la ventana como siempre al frente
    stage.setResizable(false );  // Bloquear el tamaño de la ventana

    // Both status fields are announced as text fields by screen readers, which read the accessible
    // texts set later.
    lblInfoSuscriptor.setAccessibleRole(AccessibleRole.TEXT_FIELD);
    lblEstadoConexion.setAccessibleRole(AccessibleRole.TEXT_FIELD);

    // show() returns after the window is displayed; the button handlers then drive everything
    // else.
    stage.show();
  }

  //APLICA EL ESTILO A LOS BOTONES
  private void AgregueElEstiloALosBotones()
  {
    // Applies one inline white-background, black-text style to nine of the console buttons;
    // btnCerrar is not styled.
    String elEstiloDeLosBotones = "-fx-background-color: FFFFFF;-fx-text-fill: black;";

    btnFirmar         .setStyle(elEstiloDeLosBotones);
    btnValidar        .setStyle(elEstiloDeLosBotones);
    btnRegistroMovil  .setStyle(elEstiloDeLosBotones);
    btnDesbloqueoMovil.setStyle(elEstiloDeLosBotones);
    btnConectar       .setStyle(elEstiloDeLosBotones);
    btnDesconectar    .setStyle(elEstiloDeLosBotones);
    btnConfiguracion  .setStyle(elEstiloDeLosBotones);
    btnMiCuenta       .setStyle(elEstiloDeLosBotones);
    btnAyuda          .setStyle(elEstiloDeLosBotones);
  }

  //AL ABRIR LA FORMA INICIA EL PROCESO DE VERIFICACIÓN DE ESTADO
  public void initialize()
  {
    // Obtener el valor puro desde el estado centralizado
    ConnectionState2 currentState = AppState.getInstance().state;

    // Delegar la lógica al método existente
    VerifiqueElEstadoDelAgente(currentState);
  }

  /**
   * Sets the buttons, the status indicator and the subscriber line for the given state, comparing
   * states by getValue(). Any state other than Conectado or Desconectado only updates the
   * indicator and leaves the buttons as they were.
   */
  public void VerifiqueElEstadoDelAgente(ConnectionState2 elEstado)
  {
    if (elEstado.getValue() == ConnectionState2.Conectado.getValue())
    {
      HabiliteYDeshabiliteLosBotonesDeLaConsolaEnEstadoConectado();

      CambieElEstadoDeConexion(elEstado);

      MuestreLosDatosDelSuscriptor();
    }
    else if (elEstado.getValue() == ConnectionState2.Desconectado.getValue())
    {
      HabiliteYDeshabiliteLosBotonesDeLaConsolaEnEstadoDesconectado();

      CambieElEstadoDeConexion(elEstado);

      OculteLosDatosDelSuscriptor();
    }
    else CambieElEstadoDeConexion(elEstado);

    // Runs last on purpose. Its disable calls are queued with runLater after the enable calls
    // above, and runLater runs tasks in order, so an option whose window is open ends disabled.
    DeshabiliteLaOpcionSiEstaAbierta();
  }

  /**
   * Here each flag means "this option may be opened": canOpenValidate gates Validar, canOpenSign
   * gates Firmar, canOpenMobileRegistration gates mobile registration, canOpenMobileUnlock gates mobile unlock, canOpenConfiguration gates
   * Configuración, and canOpenMyAccount gates Mi cuenta. Opening an option clears its flag.
   */
  private void DeshabiliteLaOpcionSiEstaAbierta()
  {
    //VALIDACIÓN
    if (!AppState.getInstance().canOpenValidate) DeshabiliteLaOpcionDeValidacion();

    //FIRMA
    if (!AppState.getInstance().canOpenSign) DeshabiliteLaOpcionDeFirma();

    //REGISTRO MÓVIL
    if (!AppState.getInstance().canOpenMobileRegistration) DeshabiliteLaOpcionRegistroMovil();

    //DESBLOQUEO MÓVIL
    if (!AppState.getInstance().canOpenMobileUnlock) DeshabiliteLaOpcionDesbloqueoMovil();

    //CONFIGURACIÓN
    if (!AppState.getInstance().canOpenConfiguration) DeshabiliteLaOpcionConfiguracion();

    //MI CUENTA
    if (!AppState.getInstance().canOpenMyAccount) DeshabiliteLaOpcionMiCuenta();
  }

  /**
   * Changes only buttons and tray items, not the can-open flags. Firmar and Validar are not
   * touched in either connection state.
   */
  private void HabiliteYDeshabiliteLosBotonesDeLaConsolaEnEstadoConectado()
  {
    DeshabiliteElBotonConectar();

    HabiliteElBotonDesconectar();

    HabiliteElBotonMiCuenta();

    // Mobile registration, mobile unlock and Configuración are offered only for a card signer. Any
    // other device type disables them.
    if (AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta)
    {
      HabiliteElBotonRegistroMovil();

      HabiliteElBotonDesbloqueoMovil();

      HabiliteElBotonConfiguracion();
    }
    else
    {
      DeshabiliteElBotonRegistroMovil();

      DeshabiliteElBotonDesbloqueoMovil();

      DeshabiliteElBotonConfiguracion();
    }
  }

  /**
   * Besides the buttons, this re-allows reauthentication, so after a disconnect the next Firmar or
   * Validar with an invalid token can show the login form again.
   */
  private void HabiliteYDeshabiliteLosBotonesDeLaConsolaEnEstadoDesconectado()
  {
    HabiliteElBotonConectar();

    DeshabiliteElBotonDesconectar();

    DeshabiliteElBotonRegistroMovil();

    DeshabiliteElBotonDesbloqueoMovil();

    DeshabiliteElBotonConfiguracion();

    DeshabiliteElBotonMiCuenta();

    AppState.getInstance().canReauthenticate = true;
  }

  /**
   * The label update is queued on the FX thread and skipped while the FXML is not yet loaded.
   */
  private void MuestreLosDatosDelSuscriptor()
  {
    Platform.runLater(new Runnable()
    {
      @Override public void run()
      {
        try
        {
          if (laInstancia.lblInfoSuscriptor != null)
          {
            // Produces text such as "name - id" from the holder fields of AppState, read when the
            // queued task runs rather than when it is queued.
            String elTextoAMostrar = AppState.getInstance().holderName + " - " + AppState.getInstance().holderId;

            laInstancia.lblInfoSuscriptor.setText(elTextoAMostrar);
            laInstancia.lblInfoSuscriptor.setAlignment(Pos.CENTER_LEFT);
            laInstancia.lblInfoSuscriptor.setDisable(false);

            // The "Usuario: " prefix is only spoken by screen readers; the visible text has no
            // prefix.
            laInstancia.lblInfoSuscriptor.setAccessibleText("Usuario: " + elTextoAMostrar);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Empties the subscriber line and disables it so it cannot be focused while no one is connected.
   */
  private void OculteLosDatosDelSuscriptor()
  {
    Platform.runLater(new Runnable()
    {
      @Override public void run()
      {
        try
        {
          if (laInstancia.lblInfoSuscriptor != null)
          {
            laInstancia.lblInfoSuscriptor.setText("");
            laInstancia.lblInfoSuscriptor.setDisable(true);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Colours the circle and sets the label on the FX thread: green for Conectado, red for
   * Desconectado, amber for any other state.
   */
  private void CambieElEstadoDeConexion(ConnectionState2 elEstado)
  {
    Platform.runLater(new Runnable()
    {
      @Override public void run()
      {
        try
        {
          if (laInstancia.crcColorEstadoConexion != null && laInstancia.lblEstadoConexion != null)
          {
            if (elEstado.getValue() == ConnectionState2.Conectado.getValue())
            {
              laInstancia.crcColorEstadoConexion.setFill(Color.GREEN);

              // Any device type other than Tarjeta is shown as "Móvil".
              if (AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta)
              {
                laInstancia.lblEstadoConexion.setText("Conectado (Tarjeta)");
                laInstancia.lblEstadoConexion.setAccessibleText("Estado de Conexión: Conectado (Tarjeta)");
              }
              else
              {
                laInstancia.lblEstadoConexion.setText("Conectado (Móvil)");
                laInstancia.lblEstadoConexion.setAccessibleText("Estado de Conexión: Conectado (Móvil)");
              }
            }
            else if (elEstado.getValue() == ConnectionState2.Desconectado.getValue())
            {
              laInstancia.crcColorEstadoConexion.setFill(Color.RED);

              laInstancia.lblEstadoConexion.setText("Desconectado");
              laInstancia.lblEstadoConexion.setAccessibleText("Estado de Conexión: Desconectado");
            }
            else
            {
              // Every state other than Conectado or Desconectado is shown as "Reconectando".
              laInstancia.crcColorEstadoConexion.setFill(Color.rgb(255, 203, 24));

              laInstancia.lblEstadoConexion.setText("Reconectando");
              laInstancia.lblEstadoConexion.setAccessibleText("Estado de Conexión: Reconectando");
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE FIRMA
  @FXML protected void handleSubmitButtonFirmar(ActionEvent event)
  {
    try
    {
      MuestreElFormulacionDeFirma();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Clearing canOpenSign at the start makes a second click a no-op until HabiliteLaOpcionDeFirma
   * sets the flag again.
   */
  public void MuestreElFormulacionDeFirma()
  {
    if (AppState.getInstance().canOpenSign)
    {
      DeshabiliteLaOpcionDeFirma();

      // A login or token check is required when not connected, or when connected with a mobile
      // signer; a connected card opens the form directly.
      boolean tieneQueAutenticarse = DebeAutenticarse();

      if (tieneQueAutenticarse)
      {
        TokenValidator laValidacionToken = new TokenValidator();

        // With a valid token the form opens without a new login.
        var elTokenEstaActivo = laValidacionToken.isAuthTokenValid();

        // With an invalid token and canReauthenticate false, nothing opens and the option stays
        // disabled.
        if (elTokenEstaActivo) new FormularioFirmaCargaDeParametroControlador(true);
        else if (AppState.getInstance().canReauthenticate)
        {
          // Clearing canReauthenticate stops a second click from refreshing the session again.
          // Clearing canOpenValidate blocks Validar while the login form is pending.
          AppState.getInstance().canReauthenticate = false;
          AppState.getInstance().canOpenValidate = false;

          // The session is refreshed before the login form opens, and pendingOption tells the
          // post-login step which form to open.
          CardSessionManager elCoordinadorDeInicio = new CardSessionManager(null);

          elCoordinadorDeInicio.refreshSession();

          AppState.getInstance().pendingOption = ErrorCategory.FIRMA;

          new FormularioDeIngresoOpcionesControlador(true);
        }
      }
      else new FormularioFirmaCargaDeParametroControlador(true);
    }
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE VALIDACION
  @FXML protected void handleSubmitButtonValidar(ActionEvent event)
  {
    try
    {
      MuestreElFormularioDeValidacion();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Mirrors the Firmar flow, with the two option flags swapped.
   */
  public void MuestreElFormularioDeValidacion()
  {
    if (AppState.getInstance().canOpenValidate)
    {
      DeshabiliteLaOpcionDeValidacion();

      boolean tieneQueAutenticarse = DebeAutenticarse();

      if (tieneQueAutenticarse)
      {
        TokenValidator laValidacionToken = new TokenValidator();

        var elTokenEstaActivo = laValidacionToken.isAuthTokenValid();

        if (elTokenEstaActivo) new FormularioValidacionCargaDeParametroControlador(true);
        else if (AppState.getInstance().canReauthenticate)
        {
          // This clears canOpenSign instead, so Firmar stays blocked until
          // AbraLaOpcionSeleccionadaPorAutenticacion restores it after login.
          AppState.getInstance().canReauthenticate = false;
          AppState.getInstance().canOpenSign = false;

          CardSessionManager elCoordinadorDeInicio = new CardSessionManager(null);

          elCoordinadorDeInicio.refreshSession();

          AppState.getInstance().pendingOption = ErrorCategory.VALIDACION;

          new FormularioDeIngresoOpcionesControlador(true);
        }
      }
      else new FormularioValidacionCargaDeParametroControlador(true);
    }
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE REGISTRO DE MOVIL
  @FXML protected void handleSubmitButtonRegistroMovil(ActionEvent event)
  {
    try
    {
      MuestreElFormularioDeRegistroMovil();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * No authentication check here: the flag guard and disable stop a second window, and
   * HabiliteLaOpcionRegistroMovil is the call that allows it again.
   */
  public void MuestreElFormularioDeRegistroMovil()
  {
    if (AppState.getInstance().canOpenMobileRegistration)
    {
      DeshabiliteLaOpcionRegistroMovil();

      new FormularioRegistroMovilCargaDeAutenticacionControlador(true);
    }
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE DESBLOQUEO DE MOVIL
  @FXML protected void handleSubmitButtonDesbloqueoMovil(ActionEvent event)
  {
    try
    {
      MuestreElFormularioDeDesbloqueoMovil();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same pattern as mobile registration; HabiliteLaOpcionDesbloqueoMovil sets the flag back.
   */
  public void MuestreElFormularioDeDesbloqueoMovil()
  {
    if (AppState.getInstance().canOpenMobileUnlock)
    {
      DeshabiliteLaOpcionDesbloqueoMovil();
      new FormularioDesbloqueoMovilCargaDeAutenticacionControlador(true);
    }
  }
  //endregion

  //region EJECUTE EL COMANDO DE CONECTAR
  @FXML protected void handleSubmitButtonConectar(ActionEvent event)
  {
    try
    {
      Conecte();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void Conecte()
  {
    // Without the PKCS#11 library no card session can start, so the login form opens instead.
    if (AppState.getInstance().pkcs11LibraryFound)
    {
      // The result is not kept. The call comes before ConnectionTray.sessionHandler is read on the
      // next line.
      ConnectionTray.getInstance();

      var elCoordinador = new CardSessionManager(ConnectionTray.sessionHandler);

      // On its own thread, as HiloConexion: the session may wait on the certificate chooser and the hub.
      new Thread(() -> {
      try
      {
        // Any Throwable from the session start is only printed, so the console keeps its previous
        // state if the start fails.
        elCoordinador.startSession(true, false);
      } catch (Throwable e)
      {
        e.printStackTrace();
      }
      }).start();
    }
    else new FormularioDeIngresoOpcionesControlador(true);
  }
  //endregion

  //region EJECUTE EL COMANDO DE DESCONECTAR
  @FXML protected void handleSubmitButtonDesconectar(ActionEvent event)
  {
    try
    {
      Desconecte();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Only a card signer has a reader session to close, matched by readerId. A mobile signer goes
   * straight to the state reset.
   */
  public void Desconecte()
  {
    if (AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta)
    {
      SessionCloser elCoordinador = new SessionCloser();
      elCoordinador.closeSessionIfMatches(AppState.getInstance().readerId);
    }

    // The shared state is set before the console update, so DebeAutenticarse reads Desconectado
    // from then on.
    AppState.getInstance().state = ConnectionState2.Desconectado;

    VerifiqueElEstadoDelAgente(ConnectionState2.Desconectado);

    // The tray menu is switched to its disconnected form, matching the console buttons.
    ConnectionTray.getInstance().showDisconnectedMenu();

    // The authentication session is reset last, after the console and tray show the disconnected
    // state.
    SessionResetter elEliminador = new SessionResetter();
    elEliminador.resetAuthSession();
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE CONFIGURACION
  @FXML protected void handleSubmitButtonConfiguracion(ActionEvent event)
  {
    try
    {
      if (AppState.getInstance().canOpenConfiguration)
      {
        // The flag is cleared before ConfigurationOption opens, so a second click while it loads
        // does nothing.
        AppState.getInstance().canOpenConfiguration = false;

        DeshabiliteLaOpcionConfiguracion();

        new ConfigurationOption().open();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE SUSCRIPCIONES
  @FXML protected void handleSubmitButtonMiCuenta(ActionEvent event)
  {
    try
    {
      if (AppState.getInstance().canOpenMyAccount)
      {
        DeshabiliteLaOpcionMiCuenta();
        // MiCuentaControlador is given a new, unattached AWT MenuItem rather than a tray item.
        new MiCuentaControlador(new MenuItem());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  //endregion

  //region MANDE A LLAMAR AL FORMULARIO DE AYUDA
  @FXML protected void handleSubmitButtonAyuda(ActionEvent event)
  {
    try
    {
      // Ayuda has no can-open flag; only the button is disabled, and HabiliteLaOpcionAyuda enables
      // it again.
      DeshabiliteLaOpcionAyuda();
      new AyudaControlador(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  //endregion

  //region CIERRA EL FORMULARIO EN TODA LA LOGICA
  @FXML protected void handleSubmitButtonCerrar(ActionEvent event)
  {
    try
    {
      // Marks the console as closable-and-reopenable and re-enables the tray entry before hiding.
      // The window is hidden, not closed, and implicit exit is off, so the FX runtime keeps
      // running.
      AppState.getInstance().canOpenConsole = true;

      laOpcionConsola.menuItem.setEnabled(true);

      ((Node) (event.getSource())).getScene().getWindow().hide();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  //endregion

  //region METODOS PARA HABILITAR Y DESHABILITAR OPCIONES DE CONSOLA
  public void HabiliteElBotonConectar()
  {
    // Every button field is null until the FXML has been loaded into laInstancia. Until then these
    // helpers change no buttons, though the Configuración and Mi cuenta helpers still update the
    // tray menu. They are also called from the session threads, so the buttons are changed and
    // focused on the FX thread.
    if (laInstancia.btnConectar != null)
    {
      Platform.runLater(() -> laInstancia.btnConectar.setDisable(false));
      // Each enable also queues a focus request, so the last button enabled in a batch ends up
      // with keyboard focus.
      Platform.runLater(laInstancia.btnConectar::requestFocus);
    }
  }

  public void DeshabiliteElBotonConectar()
  {
    if (laInstancia.btnConectar != null) Platform.runLater(() -> laInstancia.btnConectar.setDisable(true));
  }

  public void HabiliteElBotonDesconectar()
  {
    if (laInstancia.btnDesconectar != null)
    {
      Platform.runLater(() -> laInstancia.btnDesconectar.setDisable(false));
      Platform.runLater(laInstancia.btnDesconectar::requestFocus);
    }
  }

  public void DeshabiliteElBotonDesconectar()
  {
    if (laInstancia.btnDesconectar != null) Platform.runLater(() -> laInstancia.btnDesconectar.setDisable(true));
  }

  /**
   * Besides the flag, this re-allows reauthentication, which the Firmar and Validar flows clear
   * before showing the login form.
   */
  public void HabiliteLaOpcionDeFirma()
  {
    if (laInstancia.btnFirmar != null)
    {
      Platform.runLater(() -> laInstancia.btnFirmar.setDisable(false));
      Platform.runLater(laInstancia.btnFirmar::requestFocus);
    }

    AppState.getInstance().canOpenSign = true;
    AppState.getInstance().canReauthenticate = true;
  }

  /**
   * The flag is cleared at once, while the button change waits on the FX queue.
   */
  public void DeshabiliteLaOpcionDeFirma()
  {
    if (laInstancia.btnFirmar != null) Platform.runLater(() -> laInstancia.btnFirmar.setDisable(true));

    AppState.getInstance().canOpenSign = false;
  }

  public void HabiliteLaOpcionDeValidacion()
  {
    if (laInstancia.btnValidar != null)
    {
      Platform.runLater(() -> laInstancia.btnValidar.setDisable(false));
      Platform.runLater(laInstancia.btnValidar::requestFocus);
    }

    AppState.getInstance().canOpenValidate = true;
    AppState.getInstance().canReauthenticate = true;
  }

  public void DeshabiliteLaOpcionDeValidacion()
  {
    if (laInstancia.btnValidar != null) Platform.runLater(() -> laInstancia.btnValidar.setDisable(true));

    AppState.getInstance().canOpenValidate = false;
  }

  public void HabiliteElBotonRegistroMovil()
  {
    if (laInstancia.btnRegistroMovil != null)
    {
      Platform.runLater(() -> laInstancia.btnRegistroMovil.setDisable(false));
      Platform.runLater(laInstancia.btnRegistroMovil::requestFocus);
    }
  }

  /**
   * Opcion variants set the can-open flag as well as the button; the Boton variants change only
   * the button.
   */
  public void HabiliteLaOpcionRegistroMovil()
  {
    HabiliteElBotonRegistroMovil();

    AppState.getInstance().canOpenMobileRegistration = true;
  }

  public void DeshabiliteElBotonRegistroMovil()
  {
    if (laInstancia.btnRegistroMovil != null) Platform.runLater(() -> laInstancia.btnRegistroMovil.setDisable(true));
  }

  public void DeshabiliteLaOpcionRegistroMovil()
  {
    DeshabiliteElBotonRegistroMovil();

    AppState.getInstance().canOpenMobileRegistration = false;
  }

  public void HabiliteElBotonDesbloqueoMovil()
  {
    if (laInstancia.btnDesbloqueoMovil != null)
    {
      Platform.runLater(() -> laInstancia.btnDesbloqueoMovil.setDisable(false));
      Platform.runLater(laInstancia.btnDesbloqueoMovil::requestFocus);
    }
  }

  public void HabiliteLaOpcionDesbloqueoMovil()
  {
    HabiliteElBotonDesbloqueoMovil();

    AppState.getInstance().canOpenMobileUnlock = true;
  }

  public void DeshabiliteElBotonDesbloqueoMovil()
  {
    if (laInstancia.btnDesbloqueoMovil != null) Platform.runLater(() -> laInstancia.btnDesbloqueoMovil.setDisable(true));
  }

  public void DeshabiliteLaOpcionDesbloqueoMovil()
  {
    DeshabiliteElBotonDesbloqueoMovil();

    AppState.getInstance().canOpenMobileUnlock = false;
  }

  /**
   * The tray menu entry is updated even when the console buttons are not loaded.
   */
  public void HabiliteElBotonConfiguracion()
  {
    ConnectionTray.getInstance().enableMenuItem("Configuración");

    if (laInstancia.btnConfiguracion != null)
    {
      Platform.runLater(() -> laInstancia.btnConfiguracion.setDisable(false));
      Platform.runLater(laInstancia.btnConfiguracion::requestFocus);
    }
  }

  public void HabiliteLaOpcionConfiguracion()
  {
    HabiliteElBotonConfiguracion();

    AppState.getInstance().canOpenConfiguration = true;
  }

  public void DeshabiliteElBotonConfiguracion()
  {
    ConnectionTray.getInstance().disableMenuItem("Configuración");

    if (laInstancia.btnConfiguracion != null) Platform.runLater(() -> laInstancia.btnConfiguracion.setDisable(true));
  }

  public void DeshabiliteLaOpcionConfiguracion()
  {
    DeshabiliteElBotonConfiguracion();

    AppState.getInstance().canOpenConfiguration = false;
  }

  /**
   * Same pattern as Configuración: the tray entry is updated first through ConnectionTray, then
   * the button if loaded.
   */
  public void HabiliteElBotonMiCuenta()
  {
    ConnectionTray.getInstance().enableMyAccountItem("Ayuda");

    if (laInstancia.btnMiCuenta != null)
    {
      Platform.runLater(() -> laInstancia.btnMiCuenta.setDisable(false));
      Platform.runLater(laInstancia.btnMiCuenta::requestFocus);
    }
  }

  public void HabiliteLaOpcionMiCuenta()
  {
    HabiliteElBotonMiCuenta();

    AppState.getInstance().canOpenMyAccount = true;
  }

  public void DeshabiliteElBotonMiCuenta()
  {
    ConnectionTray.getInstance().disableMyAccountItem("Ayuda");

    if (laInstancia.btnMiCuenta != null) Platform.runLater(() -> laInstancia.btnMiCuenta.setDisable(true));
  }

  public void DeshabiliteLaOpcionMiCuenta()
  {
    DeshabiliteElBotonMiCuenta();

    AppState.getInstance().canOpenMyAccount = false;
  }

  public void HabiliteLaOpcionAyuda()
  {
    if (laInstancia.btnAyuda != null)
    {
      Platform.runLater(() -> laInstancia.btnAyuda.setDisable(false));
      Platform.runLater(laInstancia.btnAyuda::requestFocus);
    }
  }

  public void DeshabiliteLaOpcionAyuda()
  {
    if (laInstancia.btnAyuda != null) Platform.runLater(() -> laInstancia.btnAyuda.setDisable(true));
  }

  /**
   * Closes the login form when one exists, on the FX thread.
   */
  public void CierreElFormularioDeIngresoALasOpcionesSiEstaAbierto()
  {
    if (FormularioDeIngresoOpcionesControlador.laInstancia != null)
    {
      Platform.runLater(() ->
      {
        // notify may only be called while holding the object's monitor, hence the synchronized
        // block. It wakes one thread waiting on the login form instance, then hides its stage.
        synchronized (FormularioDeIngresoOpcionesControlador.laInstancia)
        {
          FormularioDeIngresoOpcionesControlador.laInstancia.notify();
          FormularioDeIngresoOpcionesControlador.stage.hide();
        }
      });
    }
  }
  //endregion

  //region ABRE LA OPCION SELECCIONADA
  public void AbraLaOpcionSeleccionadaPorAutenticacion()
  {
    // Restores the flag that the Validar flow cleared before login. The FIRMA branch restores
    // canOpenValidate, which the Firmar flow cleared.
    if (AppState.getInstance().pendingOption == ErrorCategory.VALIDACION)
    {
      // Only VALIDACION and FIRMA open a form; any other pendingOption leaves everything as it is.
      AppState.getInstance().canOpenSign = true;

      new FormularioValidacionCargaDeParametroControlador(true);
    }
    else if (AppState.getInstance().pendingOption == ErrorCategory.FIRMA)
    {
      AppState.getInstance().canOpenValidate = true;

      new FormularioFirmaCargaDeParametroControlador(true);
    }
  }
  //endregion

  private boolean DebeAutenticarse()
  {
    // Traces: Conectado with Movil gives true, Conectado with any other device gives false, and
    // every other state (Desconectado or reconnecting) gives true.
    boolean tieneQueAutenticarse;

    if (AppState.getInstance().state == ConnectionState2.Conectado)
     if (AppState.getInstance().state == ConnectionState2.Conectado && AppState.getInstance().signerDeviceType == SignerDeviceType.Movil) tieneQueAutenticarse = true;
     else tieneQueAutenticarse = false;
    else tieneQueAutenticarse = true;

    return tieneQueAutenticarse;
  }
}
