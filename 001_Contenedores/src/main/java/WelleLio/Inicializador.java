package WelleLio;

import Notificaciones.NotificacionDeAplicacionIniciada;
import Notificaciones.NotificacionesControlador;

import Sesiones.CardReaderObserver;

import bccr.principal.CoordinadorActualizacion;

import app.system.AppPaths;
import app.environment.RequirementsChecker;

import app.session.AppState;

import javafx.application.Platform;

import javax.swing.UIManager;

/**
 * The overload picks the entry mode. No argument checks for updates and then launches the client
 * initializer. An int runs the update bootstrap. A String starts the client itself.
 */
public class Inicializador {
	public Inicializador() {
		try {

			// ?Verifica por Actualizaciones y despues lanza el inicializador del cliente MIBEDEX
			new CoordinadorActualizacion("");

		} catch (Exception e) {
			// ! El actualizador quedo en un error
			e.printStackTrace();
		}

	}
	
	 public Inicializador(int sobreCarga)
	 {
		// ?Define la ruta de los logs en el directorio de cache
		// Set before any other work so that logging resolves log_dir to the cache directory.
		System.setProperty("log_dir",AppPaths.getPublicDirectory());
		
	    try
	    {
		new CoordinadorActualizacion(0);
	    }
	    catch(Exception e)
	    {
		e.printStackTrace();
	    }
	 }
	
	public Inicializador(String sobreCarga){
		// ?Define la ruta de los logs en el directorio de cache
		System.setProperty("log_dir",AppPaths.getPublicDirectory());
		//Crea el bloqueador
		CoordinadorDeBloqueo elBloqueador = new CoordinadorDeBloqueo();	
				
		// Only the process that obtains the file lock continues. A second launch just shows a
		// notice.
		if (!elBloqueador.ExisteOtraInstancia()){		
			try
			{							
				//Define el nombre de la aplicacion en Mac
				System.setProperty("apple.awt.application.name", "Agente MIBEDEX");
				UIManager.setLookAndFeel(
			            UIManager.getSystemLookAndFeelClassName());
				RequirementsChecker elValidador = new RequirementsChecker();
				elValidador.copyDefaultConfig();
				
				elValidador.checkPkcs11Library();

				//Obtiene el nombre del Sistema Operativo
				String elSistemaOperativo = DetermineElSistemaOperativo();
				// On Linux with an unregistered state, a message is shown and the process ends
				// instead of starting the card reader observer.
				if ((elSistemaOperativo.toLowerCase().contains("linux") && !AppState.getInstance().pkcs11LibraryFound))
					MuestreElMensajeDeComponenteNoEncontrado();					
				else
					new CardReaderObserver();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}				
		}
		else{
			MuestreElMensajeDeInstanciaCorriendo();			
		}	      
	}
	

	private static void MuestreElMensajeDeComponenteNoEncontrado()
	{
		new NotificacionesControlador("No se puede ejecutar el Servicio de Firma Digital porque alguno de los componentes requeridos para su ejecución no se encuentra en el sistema.\n"
				+ "Contacte al Centro de Soporte de Firma Digital, \nal teléfono +000 5550 0000 o al siguiente enlace:", "Error al iniciar la aplicación", true);
		// The process ends right after the notification is created.
		System.exit(0);
	}
	
	private static void MuestreElMensajeDeInstanciaCorriendo()
	{
		new NotificacionDeAplicacionIniciada("La aplicación ya se encuentra en ejecución.");
	}
	
	public static void cerrarPantallaDeNotificacion()
	{
		// Does nothing when no notification controller instance exists.
		if (NotificacionesControlador.laInstancia != null)
		{
			// Runs on the JavaFX thread. notify needs the instance monitor, hence the synchronized
			// block. It wakes a waiter on that instance and then hides its window.
			Platform.runLater(()->{
				synchronized(NotificacionesControlador.laInstancia){
					NotificacionesControlador.laInstancia.notify();
					NotificacionesControlador.scene.getWindow().hide();							
				}			
			});
		}
	}
	
	private String DetermineElSistemaOperativo()
	{
		return System.getProperty("os.name");
	}
}
