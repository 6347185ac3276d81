/*
 * Reads and writes single keys of config.properties in the AppPaths configuration directory, and
 * turns stored numbers into the Estados enums. Every read and write reloads the whole file, so
 * nothing is cached between calls. The two URL methods resolve the WAN host by DNS and probe the
 * service. They then record the chosen channel, SINPE or Internet, in AppState before returning
 * the matching URL. On failure the getters fall back to defaults, the load and save methods print
 * the trace, and the URL methods throw ExcepcionDeConfiguracion.
 */
package Configuracion;

import Contenedores.ConfiguracionDeAplicacion;

import Estados.ActivationMode;
import Estados.FeatureToggle;
import Estados.OptionToggle;
import Estados.ConnectionChannel;

import app.environment.RequirementsChecker;
import app.session.AppState;
import app.system.AppPaths;
import servicios.ServicioDisponibilidad;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RepositorioDeConfiguracion {
	
	/**
	 * Log4j logger that this class uses only for DNS resolution failures.
	 */
	static final Logger logger = Logger.getLogger(RepositorioDeConfiguracion.class);

	/**
	 * Maps "1" to Manual and anything else to Automatico. A missing key gives null, which makes
	 * the switch throw, so the generic catch also yields Automatico.
	 */
	public ActivationMode getTipoDeInicio()
	{
		ActivationMode elTipo = null;
	
		try {
			
			String elValor = leerPropiedad("tipoDeInicio");			
			
			switch (elValor){
			case "1":
				elTipo = ActivationMode.Manual;
				break;
			case "2":
				elTipo = ActivationMode.Automatico;
				break;
			default: //En caso de algún valor invalido se asume automatico
				elTipo = ActivationMode.Automatico;
				break;
			}			
		}catch(IOException e){
			elTipo = ActivationMode.Automatico;
		}catch(Exception ex){
			elTipo = ActivationMode.Automatico;	
		}
		
		return elTipo;
	}

	/**
	 * Maps "1" to Deshabilitado and "2" to Habilitado; any other value, a missing key or a read
	 * failure also gives Deshabilitado.
	 */
	public OptionToggle getAtajosDelTeclado()
	{
		OptionToggle elTipo = null;
	
		try {
			
			String elValor = leerPropiedad("atajosDelTeclado");			
			
			switch (elValor){
			case "1":
				elTipo = OptionToggle.Deshabilitado;
				break;
			case "2":
				elTipo = OptionToggle.Habilitado;
				break;
			default:
				elTipo = OptionToggle.Deshabilitado;
				break;
			}			
		}catch(IOException e){
			elTipo = OptionToggle.Deshabilitado;
		}catch(Exception ex){
			elTipo = OptionToggle.Deshabilitado;	
		}
		
		return elTipo;
	}
	
	/**
	 * The WAN URL is required even when the regular one ends up being used. It is returned only if
	 * its host resolves and RequirementsChecker can connect; otherwise urlDelHub is returned.
	 * AppState.authenticationMode is set as a side effect, so callers should read that mode only
	 * after this call.
	 */
	public String obtenerUrlDelHub() throws ExcepcionDeConfiguracion
	{
		String laUrl = null;
		
		try {
			laUrl = leerPropiedad("urlDelHubWan");
			if(laUrl == null || laUrl.isEmpty())
			{
				throw new ExcepcionDeConfiguracion();
			}
			
			// The connection probe runs only after DNS resolution succeeds; an unresolved host
			// skips straight to the fallback URL.
			boolean pudoConectar = puedeResolverLaUrl(laUrl);
			boolean hayConexionConElServicio = false;
			
			if(pudoConectar)
			{
				RequirementsChecker elValidador = new RequirementsChecker();
				hayConexionConElServicio = elValidador.canConnectToUrl(laUrl);
			}				
			
			if(pudoConectar && hayConexionConElServicio)
			{
				AppState.getInstance().authenticationMode = ConnectionChannel.SINPE;				
			}
			else
			{
				AppState.getInstance().authenticationMode = ConnectionChannel.Internet;				
				laUrl = leerPropiedad("urlDelHub");
				
				if(laUrl == null || laUrl.isEmpty())
				{
					throw new ExcepcionDeConfiguracion();
				}	
			}
			
		} catch (IOException e) {
			throw new ExcepcionDeConfiguracion();
		}		
		
		return laUrl;
	}
	
	/**
	 * Makes the same choice as obtenerUrlDelHub, but availability is asked of the given
	 * ServicioDisponibilidad and the result is stored in AppState.signingMode.
	 */
	public String obtenerUrlDelServicioApi(ServicioDisponibilidad elConsultante) throws ExcepcionDeConfiguracion
	{
		String laUrl = null;
		
		try {
			laUrl = leerPropiedad("urlDelServicioApiWan");			
			if(laUrl == null || laUrl.isEmpty())
			{
				throw new ExcepcionDeConfiguracion();
			}
			
			boolean pudoConectar = puedeResolverLaUrl(laUrl);
			boolean elServicioEstaDisponible = false;
			
			if(pudoConectar)
			{
				elServicioEstaDisponible = elConsultante.estaDisponible(laUrl);
			}
			
			if(pudoConectar && elServicioEstaDisponible)
			{
				AppState.getInstance().signingMode = ConnectionChannel.SINPE;				
			}
			else
			{
				AppState.getInstance().signingMode = ConnectionChannel.Internet;	
				laUrl = leerPropiedad("urlDelServicioApi");
				
				if(laUrl == null || laUrl.isEmpty())
				{
					throw new ExcepcionDeConfiguracion();
				}					
			}			
		} catch (IOException e) {
			throw new ExcepcionDeConfiguracion();
		}		
		
		return laUrl;
	}
	
	/**
	 * A missing key or non-numeric value prints the trace and returns the object with all three
	 * fields null, because the assignments run only after both parses succeed. The mapping differs
	 * from getAtajosDelTeclado: a stored 3 gives Habilitado here but Deshabilitado there.
	 */
	public ConfiguracionDeAplicacion cargarConfiguracion()
	{
		ConfiguracionDeAplicacion laConfiguracionActual = new ConfiguracionDeAplicacion();		
		
		try {
			int losAtajosDelTeclado = Integer.valueOf( leerPropiedad("atajosDelTeclado"));
			int elTipoDeInicio = Integer.valueOf(leerPropiedad("tipoDeInicio"));	

			laConfiguracionActual.Atajos  = losAtajosDelTeclado==1 ? OptionToggle.Deshabilitado : OptionToggle.Habilitado;			
			laConfiguracionActual.Inicio = elTipoDeInicio==1 ? ActivationMode.Manual : ActivationMode.Automatico;
			// Accesibilidad is the inverse of AppState.notificationsActive: a true value gives
			// Deshabilitado.
			laConfiguracionActual.Accesibilidad = (AppState.getInstance().notificationsActive ? FeatureToggle.Deshabilitado: FeatureToggle.Habilitado);
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();		
		}		
		
		return laConfiguracionActual;
	}
	
	public void guardarTipoDeInicio(ConfiguracionDeAplicacion laNuevaConfiguracion)
	{		
		try {			
			escribirPropiedad("tipoDeInicio", String.valueOf(laNuevaConfiguracion.Inicio.getValue()));			
		} catch (FileNotFoundException e) {
			e.printStackTrace();		
		} catch (IOException e) {
			e.printStackTrace();		
		}
	}
	
	/**
	 * Each key is written by its own reload and rewrite of the file, so if the second write fails
	 * the first stays saved.
	 */
	public void guardarConfiguracion(ConfiguracionDeAplicacion laNuevaConfiguracion)
	{		
		try {
			escribirPropiedad("atajosDelTeclado", String.valueOf(laNuevaConfiguracion.Atajos.getValue()));
			escribirPropiedad("tipoDeInicio", String.valueOf(laNuevaConfiguracion.Inicio.getValue()));			
		} catch (FileNotFoundException e) {
			e.printStackTrace();		
		} catch (IOException e) {
			e.printStackTrace();		
		}
	}

	public void guardarAtajosDelTeclado(OptionToggle losAtajos)
	{		
		try {
			escribirPropiedad("atajosDelTeclado", String.valueOf(losAtajos.getValue()));			
		} catch (FileNotFoundException e) {
			e.printStackTrace();		
		} catch (IOException e) {
			e.printStackTrace();		
		}
	}

	/**
	 * Returns null when the key is absent; a missing file surfaces as FileNotFoundException from
	 * the stream constructor.
	 */
	private String leerPropiedad(String elNombre) throws FileNotFoundException, IOException
	{
		Properties appProperties = new Properties();
		String laRuta = AppPaths.getConfigDirectory();		
		try (FileInputStream laEntrada = new FileInputStream(laRuta + "/config.properties")) {
			appProperties.load(laEntrada);
		}
		String elValor = (String) appProperties.get(elNombre);
		return elValor;
	}
	
	private void escribirPropiedad(String elNombre, String elValor) throws FileNotFoundException, IOException
	{			
		Properties appProperties = new Properties();
		String laRuta = AppPaths.getConfigDirectory();		
		try (FileInputStream laEntrada = new FileInputStream(laRuta + "/config.properties")) {
			appProperties.load(laEntrada);
		}
		// The file is loaded before the output stream opens because FileOutputStream truncates it.
		// Reversing the order would lose every other key.
		appProperties.put(elNombre, elValor);
		try (FileOutputStream laSalida = new FileOutputStream(laRuta + "/config.properties")) {
			appProperties.store(laSalida, "");
		}
	}
	
	private boolean puedeResolverLaUrl(String laUrl) throws ExcepcionDeConfiguracion
	{
		boolean pudoConectar = false;
		try {
			laUrl = laUrl.replace("wcfv2/Bccr.Firma.Fva.Hub/", "");
			laUrl = laUrl.replace("/", "");
			laUrl = laUrl.replace("https:", "");
			// getAllByName throws rather than returning an empty array when nothing resolves, so
			// resolution failures reach the catch.
			InetAddress[] laIp = InetAddress.getAllByName(laUrl);
			if(laIp.length > 0)
			{
				pudoConectar = true;				
			}
		} catch (Exception laExcepcion) {
			try {
				int tieneElSeguimientoActivo = Integer.valueOf( leerPropiedad("seguimientoValidacionDns"));
				if(tieneElSeguimientoActivo == 1)
					logger.error("Ocurrió un error al validar la conexion al DNS: " + laUrl, laExcepcion);
			} catch (NumberFormatException e) {
				// Without a numeric value the failure is not logged.
			} catch (IOException e) {
				throw new ExcepcionDeConfiguracion();
			}
		}
		
		return pudoConectar;
	}
}
