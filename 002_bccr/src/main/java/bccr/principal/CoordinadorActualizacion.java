/*
 * Starts the update in one of two ways, picked by the constructor's parameter type; the argument
 * itself is never read. The String form calls PathResolver.clearJdk8Installation. Then, unless the
 * process already runs from under the user data directory or the lock file shows another updater,
 * it copies the updater jar and starts it through VersionLoader. The int form takes the updater
 * lock and runs UpdateCoordinator. Both forms first turn off JavaFX implicit exit.
 */
package bccr.principal;

import bccr.update.UpdateCoordinator;
import app.runtime.FileCopier;
import app.runtime.VersionLoader;
import app.runtime.PathResolver;

import javafx.application.Platform;

public class CoordinadorActualizacion {
	
	public CoordinadorActualizacion(String sobreCarga) {
		PathResolver elControladorDeDirecciones = new PathResolver();
		elControladorDeDirecciones.clearJdk8Installation();
        Platform.setImplicitExit(false);
        EjecuteElActualizadorDesdeLaPublica();
    }
	
	public CoordinadorActualizacion(int sobreCarga)
	{
        Platform.setImplicitExit(false);
        // acquire reports no failure, so runUpdate runs whether or not the lock was obtained.
        BloqueeElActualizadorParaNoSerInvocado();
        UpdateCoordinator elCoordinador = new UpdateCoordinator();
        elCoordinador.runUpdate();
    }

	private void EjecuteElActualizadorDesdeLaPublica() 
	{
		try
		{		
            if(!SeEstaEjecutandoDesdeLaPublica() && !ExisteOtraInstanciaDelActualizadorEjecutandose())
			{
                FileCopier elCopiadorDePrivadaAPublica = new FileCopier();
                elCopiadorDePrivadaAPublica.copyUpdaterJar();                
                VersionLoader.launchCoordinator();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    private Boolean SeEstaEjecutandoDesdeLaPublica() 
    {
        PathResolver elControladorDeDirecciones = new PathResolver();
        String laRutaActual = elControladorDeDirecciones.getExecutionDirectory(); 
        String laRutaPublica = elControladorDeDirecciones.getUserDataDirectory();
        
        // A substring test: an execution directory of "/data/x/bin" contains "/data/x", so any
        // folder beneath the user data directory counts.
        if(laRutaActual.contains(laRutaPublica)) 
        {
            return true;
        }
        else 
        {   
            return false;
        }
    }
    
    private Boolean ExisteOtraInstanciaDelActualizadorEjecutandose() 
    {
        UpdaterLock bloqueoDeActualizador =  new UpdaterLock();
        return bloqueoDeActualizador.isOtherInstanceRunning();
    }
    
    private void BloqueeElActualizadorParaNoSerInvocado() 
    {
        UpdaterLock bloqueoDeActualizador =  new UpdaterLock();
        bloqueoDeActualizador.acquire();
    }
}
