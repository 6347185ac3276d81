/*
 * Builds an undecorated, always-on-top JavaFX window from an FXML layout, a logo, a separator and
 * a progress panel. When it is built with an update task, it runs that task on a background thread
 * once the window appears. The initialize method copies the label and buttons injected from the
 * FXML into static fields, so the instance running the update can change them. On success the
 * window shows the installed version and marks progress complete. Three seconds later it
 * relaunches the signing client if the client's path was found, or otherwise reveals the Aceptar
 * button. On failure it shows the retry and cancel buttons.
 */
package bccr.vista;

import bccr.modelos.OperatingSystem;
import bccr.update.UpdateCoordinator;
import bccr.update.UpdateTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * Controller para la aplicación Actualizador del Firmador BCCR.
 * El panel en el cual están montados los iconos del proceso de Actualización, para mostrar información gráfica a los usuarios.
 * El formulario muestra un mensaje de que el servicio está no disponible cuando el proceso de actualización falla.
 */
public class ActualizadorFormController {

	/**
	 * Does nothing beyond field defaults; unlike the other constructors it never opens the window.
	 */
	public ActualizadorFormController() {
    }

    /**
     * Stores the task, asks for the update to run once the window is shown, and clears
     * existeLaRuta until ObtengaLaLineaDeComandoParaIniciarElFirmador looks up the path after a
     * successful update.
     */
    public ActualizadorFormController(UpdateTask elIProcesoDeActualizacion) {
        this.laInterfazProcesoDeActualizacion = elIProcesoDeActualizacion;
        this.debeRealizarElProcesoDeActualizacion = true;
        this.existeLaRuta = false;
        MuestreLaVentana();
    }

    /**
     * The int argument is ignored; it only selects this overload, which opens the window without
     * running any update.
     */
    public ActualizadorFormController(int sobrecarga) {
        this.debeRealizarElProcesoDeActualizacion = false;
        MuestreLaVentana();
    }

    public void MuestreLaVentana(){
    	// Creating a JFXPanel starts the JavaFX toolkit, which Platform.runLater needs when no
    	// JavaFX Application was launched; the panel itself is not used afterwards.
    	JFXPanel fxPanel = new JFXPanel();
        Platform.runLater(new Runnable() {
            // Construye y muestra la ventana de la aplicación Actualizador con el indicador de progreso
            @Override
            public void run() {
                try {
                	Group root = new Group();
        			Scene scene = new Scene(root,395,292,Color.WHITE);
        			
        			// Created first because buildView adds it to the scene below and markComplete
        			// is called on it after the update.
        			elIndicadorDeProgresoUI= new ProgressPanel();
        			
        			FXMLLoader loader = new FXMLLoader();
        			loader.setLocation(getClass().getClassLoader().getResource("bccr/vista/ActualizadorForm.fxml"));
        			// Loading the FXML runs initialize on the controller, which fills the static
        			// label and button fields used later; the cast requires the FXML root to be a
        			// FlowPane.
        			flowPane = (FlowPane)loader.load();
        			flowPane.setStyle("-fx-border-color: #334261;");
        			 URL url = getClass().getClassLoader().getResource("bccr/vista/multiplataforma.css");
        			 scene.getStylesheets().add(url.toExternalForm());

        			root.getChildren().add(flowPane);
        			
        			InputStream imagenUrlFooter = getClass().getClassLoader().getResourceAsStream("bccr/vista/Logo-Firma-Digital.png");
        			Image imageFooter = new Image(imagenUrlFooter);
        			// The Image constructor has already read the stream, so closing it here does
        			// not affect the loaded image.
        			imagenUrlFooter.close();
        			boximageFooter = new ImageView();
        			boximageFooter.setImage(imageFooter);
        			boximageFooter.setFitWidth(33);
        			boximageFooter.setFitHeight(33);
        			// At x 330 with width 33, the logo's right edge is at 363, the same as the
        			// separator's right edge (30 + 333).
        			boximageFooter.setLayoutX(330);
        			boximageFooter.setLayoutY(20);
        			root.getChildren().addAll(boximageFooter);
        			
        			final Separator elSeparador = new Separator(Orientation.HORIZONTAL);
        			elSeparador.setMinWidth(333);
        			elSeparador.setMaxWidth(333);
        			elSeparador.setLayoutX(30);
        			elSeparador.setLayoutY(65);

        			root.getChildren().add(elSeparador);
        			 
        			 //Agregue el indicador de progreso 
        			 root.getChildren().add(elIndicadorDeProgresoUI.buildView());
        			 
        			// Assigned before the drag handlers are attached; they read the static stage
        			// at event time.
        			stage = new Stage(StageStyle.UNDECORATED);
        			
        			
        			
        			// The window has no title bar, so dragging its content moves it: a press at
        			// scene (50,10) followed by a drag to screen (500,300) places the stage at
        			// (450,290).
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
        			
        			InputStream laDireccionDeImagen = getClass().getClassLoader().getResourceAsStream("bccr/vista/ClienteMultiplataforma.png");
        			Image laImagenDeAplicacion = new Image(laDireccionDeImagen);
        			laDireccionDeImagen.close();
        			stage.getIcons().add(laImagenDeAplicacion);
        			stage.setTitle("Actualizador");
        			stage.titleProperty().set("Actualizador");
        			stage.setScene(scene);
        			stage.setAlwaysOnTop(true);
        			stage.toFront();
        			stage.setResizable(false);
        			//Realice la actualización al mostrar la ventana
        			if (debeRealizarElProcesoDeActualizacion) {
        				// The WINDOW_SHOWN handler must be registered before show is called below,
        				// or the update would never start.
        				RealiceElProcesoDeActualizacionAlMostrarLaVentana(stage);
        			}
        			 
        			stage.show();

                } catch (Exception e) {
                	e.printStackTrace();
                	// Any failure while building the window ends the whole JVM.
                	FinaliceElServicioActualizadorBCCR();
                }
            }
        });
        
    }
    
    
    /**
     * Pointer position inside the scene at the last press, kept for the drag handler.
     */
    private double xOffset = 0;
    private double yOffset = 0;
    
    // El siguiente método ejecuta el proceso de actualización en otro hilo cuando la ventana se muestra
    private void RealiceElProcesoDeActualizacionAlMostrarLaVentana(Stage stage) {
    	stage.addEventHandler(WindowEvent.WINDOW_SHOWN, new EventHandler<WindowEvent>() {
           	 @Override
    		    public void handle(WindowEvent window) {
           		 // performUpdate runs off the JavaFX thread so the window stays responsive; its
           		 // result is passed back to the UI through Platform.runLater.
           		 new Thread() {
                        @Override
                        public void run()  {
                       	 try {
                            int laVersionInstalada = laInterfazProcesoDeActualizacion.performUpdate();
                            Platform.runLater(() -> MuestreLaPantallaDeActualizacionCompletadaRunLater(laVersionInstalada));
                       	 }
                       	 catch(Exception e) {
                       		 e.printStackTrace();
                       		// This method already posts its UI work through Platform.runLater, so
                       		// it can be called from this worker thread.
                       		MuestreLaPantallaDeServicioNoDisponible();
                       	 }
                        	
                        }
                  }.start();
           		        	    }
           	 });
    }

//Elementos inyectados desde el Fxml
    @FXML 
    private FlowPane flowPane;
    @FXML 
    private Label labelMensaje;
    @FXML 
    private ImageView boximageFooter;
    @FXML 
    private Button buttonCancelar;
    @FXML 
    private Button buttonReintentar;
    @FXML 
    private Button buttonAceptar;
    
    /**
     * Static copies of the FXML fields, set by initialize; they are shared by every instance and
     * hold only the most recently loaded form.
     */
    private static Label etiquetaMensaje;
    private static Button botonCancelar;
    private static Button botonReintentar;
    private static Button botonAceptar;
    private static Stage stage;
    private UpdateTask laInterfazProcesoDeActualizacion;
    private ProgressPanel elIndicadorDeProgresoUI;
    /**
     * Boxed, and set only by the constructors that open the window.
     */
    private Boolean debeRealizarElProcesoDeActualizacion;
    /**
     * Set by ObtengaLaLineaDeComandoParaIniciarElFirmador; it decides both the success message and
     * whether the client is relaunched.
     */
    private boolean existeLaRuta = false;
    
    public void initialize() {
        etiquetaMensaje=labelMensaje;
        botonCancelar=buttonCancelar;
        botonReintentar=buttonReintentar;
        botonAceptar=buttonAceptar;
    }

   //Handler del mouse al seleccionar el botón Cancelar del servicio de actualización
    @FXML
    protected void handleSubmitbuttonCancelar(MouseEvent event) {
        FinaliceElServicioActualizadorBCCR();
    }
 // Handler del mouse al seleccionar el botón Reintentar del servicio de actualización
    @FXML
    protected void handleSubmitbuttonReintentar(MouseEvent event) {
    	// Starts a fresh update coordinator and then closes only this window; the JVM keeps
    	// running.
    	UpdateCoordinator nuevoProcesoDeActualizacion = new UpdateCoordinator();
		nuevoProcesoDeActualizacion.start(); 
        CierreLaVentana();
    }
    // Handler del mouse al seleccionar el botón Aceptar, para aceptar finalizar la actualización
    @FXML
    protected void handleSubmitbuttonAceptar(MouseEvent event) {
    	System.exit(0);
    }
    
    private void MuestreLaPantallaDeActualizacionCompletadaRunLater(int elNumeroDeVersionActualizado) {
    	// Must run before existeLaRuta is read, because this call is what sets it.
    	String laLineaDeComandoParaIniciarElFirmador= ObtengaLaLineaDeComandoParaIniciarElFirmador();
    	if(this.existeLaRuta) {
    		// For example, version 5 gives "Actualizado con éxito Versión 5.0"; when the path is
    		// missing, the text also asks the user to run the application again.
    		etiquetaMensaje.setText("Actualizado con \u00e9xito Versi\u00f3n "+ elNumeroDeVersionActualizado+".0");	
    	}else {
    		etiquetaMensaje.setText("Actualizado con \u00e9xito Versi\u00f3n "+ elNumeroDeVersionActualizado+".0"+ ". Ejecute nuevamente la aplicaci\u00f3n.");
    	}
        botonCancelar.setVisible(false);
        botonReintentar.setVisible(false);
        botonReintentar.setVisible(false);
        this.elIndicadorDeProgresoUI.markComplete();
        // Runs on the JavaFX thread; the relaunch itself happens later on the timer's thread.
        this.FinaliceLaActualizacionEsperandoUnosSegundos(laLineaDeComandoParaIniciarElFirmador);
        
    }
    
    /////////////////////////////////////////////////////////////
    public void MuestreLaPantallaDeServicioNoDisponible() {
        Platform.runLater(() -> MuestreLaPantallaDeServicioNoDisponibleRunLater());
    }
    
    /**
     * The failure screen offers only cancel or retry; Aceptar is hidden.
     */
    private void MuestreLaPantallaDeServicioNoDisponibleRunLater() {
        etiquetaMensaje.setText("Servicio Firmador no disponible");
        botonCancelar.setVisible(true);
        botonReintentar.setVisible(true);
        botonAceptar.setVisible(false);
    }
    
    private void FinaliceLaActualizacionEsperandoUnosSegundos(String laLineaDeComandoParaIniciarElFirmador) {
        final int losSegundosAEsperar=3;
        TimerTask laTarea = new TimerTask() {
             public void run() {            
                 ReinicieElFirmadorBccr(laLineaDeComandoParaIniciarElFirmador);
            }
        };
        
        final int losMilisegundosDeLaTarea= losSegundosAEsperar*1000;
        Timer timer = new Timer();
        // java.util.Timer runs the task on its own thread after 3 × 1000 = 3000 ms, so
        // ReinicieElFirmadorBccr does not run on the JavaFX thread.
        timer.schedule(laTarea, losMilisegundosDeLaTarea);
    }
    
    
    
    private void CierreLaVentana() {
        stage.close(); 
    }
    /////////////////////////////////////////////////////////////

    private void FinaliceElServicioActualizadorBCCR() {
        System.exit(0);
    }
    
    /////////////////////////////////////////////////////////////
    public void ReinicieElFirmadorBccr(String elComando) { //Este método relanza el servicio Firmador BCCR
        try {
        	// Runtime.exec(String) splits the command on whitespace, so the macOS "open -n -a"
        	// line becomes separate arguments; the JVM exits only after the process is launched.
        	if(this.existeLaRuta) {
        		Runtime run = Runtime.getRuntime();
	            run.exec (elComando);
	            System.exit(0);
        	} else {
        		// Called from the timer thread, so the button change is posted back to the JavaFX
        		// thread.
        		Platform.runLater(() -> botonAceptar.setVisible(true));
        	}        	
		} catch (Exception ex) {
			// If the launch fails, the user still gets the Aceptar button to close the updater.
			Platform.runLater(() -> botonAceptar.setVisible(true));
    		ex.printStackTrace();
		}
    }
    
    /**
     * Chooses the launch command by operating system. On macOS, existeLaRuta records whether the
     * application bundle exists, and the command is always "open -n -a" on it. On Linux the
     * command is the executable path itself. Any other system returns an empty string and leaves
     * existeLaRuta false, so no relaunch happens.
     */
    private String ObtengaLaLineaDeComandoParaIniciarElFirmador() {
    	String laLineaDeComandoParaIniciarElFirmador="";
    	try {
	        if (OperatingSystem.current.equals(OperatingSystem.mac)) {
	        	laLineaDeComandoParaIniciarElFirmador="/Applications/Agente-MIBEDEX.app";
	        	existeLaRuta=new File(laLineaDeComandoParaIniciarElFirmador).exists();
	        	if(existeLaRuta) {
	        		laLineaDeComandoParaIniciarElFirmador="open -n -a /Applications/Agente-MIBEDEX.app";
	        	}else {
	        		laLineaDeComandoParaIniciarElFirmador="open -n -a /Applications/Agente-MIBEDEX.app";
	        	}
	        } else if (OperatingSystem.current.equals(OperatingSystem.linux)){
	        	laLineaDeComandoParaIniciarElFirmador="/opt/Agente-MIBEDEX/bin/Agente-MIBEDEX";
	        	existeLaRuta=new File(laLineaDeComandoParaIniciarElFirmador).exists();
	        }
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
    	return laLineaDeComandoParaIniciarElFirmador;
    }
    /////////////////////////////////////////////////////////////    
}
