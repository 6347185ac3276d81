/*
 * Static helpers that send text to the commons-logging logger named FVALogger. Each call first
 * asks ElEstadoDelSeguimiento, which loads the configuration from disk yet returns Activo
 * regardless, so every message is logged.
 */
package Configuracion;

import Contenedores.ConfiguracionDeAplicacion;

import Estados.ActivityState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeguimientoDelCliente {

	public static void Escriba(String elDetalle)
	{
		if(ElEstadoDelSeguimiento() == ActivityState.Activo)
		{
			Log log = LogFactory.getLog("FVALogger");            
			log.info(elDetalle);
		}
	}
	
	/**
	 * A non-null trace text is logged at error level inside a new Throwable built from that text;
	 * null logs at info level.
	 */
	public static void Escriba(String elDetalle, String elStackTrace)
	{
		if(ElEstadoDelSeguimiento() == ActivityState.Activo)
		{
			Log log = LogFactory.getLog("FVALogger");
			
			if (elStackTrace != null) {
				log.error(elDetalle,new Throwable(elStackTrace));
			} else {
				log.info(elDetalle);
			}
		}
	}
	
	private static ActivityState ElEstadoDelSeguimiento()
	{			
		RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
		ConfiguracionDeAplicacion laConfiguracionActual = elRepositorio.cargarConfiguracion();
		
		return ActivityState.Activo;
	}	
}
