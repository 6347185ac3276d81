package mibedex.client;

import Configuracion.RepositorioDeConfiguracion;
import Contenedores.credentials.ApiKeyHolder;
import Contenedores.credentials.AuthCredentials;
import Contenedores.errorcodes.ErrorCode;
import Contenedores.errorcodes.ErrorResult;
import Contenedores.errorcodes.YearResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import servicios.ServicioDisponibilidad;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Cliente para los servicios de consultas de mibedex.
 */
public class MibedexServiceClient extends ServicioDisponibilidad{
	
	final static Logger logger = Logger.getLogger(MibedexServiceClient.class);
	
    String baseUrl = "";  
    
    /**
     * This is appended straight after the configured domain, so the domain must end with a slash.
     * For a domain "D/", the year endpoint becomes
     * "D/wcfv2/Bccr.Firma.Fva.Cliente.Consultas.Mibedex.Servicios/ObtengaElAnioActual".
     */
    String servicePath = "wcfv2/Bccr.Firma.Fva.Cliente.Consultas.Mibedex.Servicios/";
    
    String availabilityPath = "ElServicioEstaDisponible";
    
    String currentYearPath = "ObtengaElAnioActual";
    
    String certificateValidationPath = "ValideElCertificadoDeAutenticacion";
	
	/// <summary>
	/// Obtiene la url del servicio.
	/// </summary>
	public MibedexServiceClient(){
		// The base URL is resolved once per instance. Later configuration changes are not seen by
		// an existing client.
		resolveBaseUrl();
	}
	
	/// <summary>
	/// Obtiene la url del servicio.
	/// </summary>
	private void resolveBaseUrl(){
		 String elDominio = loadConfiguredUrl();					
		 // If the domain came back empty, baseUrl is only the relative path. new URL then throws
		 // MalformedURLException, and every call returns its failure value instead of throwing.
		 baseUrl = elDominio + servicePath;
	}
	
	/** Obtiene la url del dominio desde el repositorio de configuración.
	* @return la url configurada, o vacía si no se pudo obtener
	*/
	private String loadConfiguredUrl(){
		// The default is empty so that a configuration error is logged and never escapes the
		// constructor.
		String laUrl = "";
		try{
			RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
			laUrl = elRepositorio.obtenerUrlDelServicioApi(this);
		} catch (Exception laExcepcion) {
			logger.error("Ocurrió un error al intentar obtener la url del servicio api: ", laExcepcion);
		}
		
		return laUrl;
	}
	
	/**
	 * Este método es ejecutado cuando se va a establecer una conexion de prueba.
	 * @param laUrlDelDominio url utilizada para establecer la conexión
	 * @return true si el servicio se encuentra disponible, false de lo contrario.
	 */
	@Override
	public boolean estaDisponible(String laUrlDelDominio){				
		boolean elResultado;		
		try {
			// This builds the URL from the domain passed in, not from baseUrl, so any domain can
			// be probed regardless of configuration.
			URL laUrlDelServicio = new URL(laUrlDelDominio + servicePath + availabilityPath);
			HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Accept", "application/json");       
			elResultado = parseBooleanResponse(httpConnection);   								
			httpConnection.disconnect();			
		} catch (Exception laExcepcion) {
			logger.error("Ocurrió un error al consultar si el servicio para consultas de mibedex está disponible.", laExcepcion);
			// Every failure maps to false, including network errors, HTTP error statuses and
			// unparsable bodies.
			elResultado = false;
		}		
		return elResultado;
	}
	
	/**
	 * Consulta si el servicio de mibedex está disponible.
	 * @return  si el servicio está disponible
	 */
	public boolean isAvailable(){
		boolean elResultado;
		try {
			URL laUrlDelServicio = new URL(baseUrl + availabilityPath);
			HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Accept", "application/json");       
			elResultado = parseBooleanResponse(httpConnection);   								
			httpConnection.disconnect();			
		} catch (Exception laExcepcion) {
			logger.error("Ocurrió un error al consultar si el servicio para consultas de mibedex está disponible.", laExcepcion);
			elResultado = false;
		}		
		return elResultado;
	}
	
	
	/**
	 * Obtiene el año actual desde mibedex.
	 * @param losDatos datos de la consulta
	 * @return contenedor con el resultado de la operación  
	 */
	public YearResponse getCurrentYear(ApiKeyHolder losDatos){
		YearResponse elResultado; 
		try {
			// Serializing first means a serialization error fails before any connection is opened.
			byte[] losDatosEnBytes = RequestSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(baseUrl + currentYearPath);
			HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			// The value is the encoded byte count, which can exceed the character count of the
			// JSON.
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			// This must be set before getOutputStream(), otherwise that call throws
			// ProtocolException.
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);  			
			elResultado = parseYearResponse(httpConnection);
			httpConnection.disconnect();
			
		} catch (Exception laExcepcion) {
			logger.error("Ocurrió un error al consultar el servicio del anio en mibedex.", laExcepcion);	
			elResultado = new YearResponse(false);
		}
		
		return elResultado;	
	}


	/**
	 * Valida el estado del certificado de autenticación 
	 * @param losDatos que se desean validar.
	 * @return contenedor con el resultado al operación. 
	 */
	public ErrorResult validateCertificate(AuthCredentials losDatos){
		ErrorResult elResultado;
		try {
			byte[] losDatosEnBytes = RequestSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(baseUrl + certificateValidationPath);
			HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);  
			//Process the httpConnection response
			elResultado = parseCertificateResponse(httpConnection);
			httpConnection.disconnect();
			
		} catch (Exception laExcepcion) {
			logger.error("Ocurrió un error al validar el estado del certificado de autenticación en mibedex.", laExcepcion);
			elResultado = new ErrorResult(false);
		}
		
		
		return elResultado;	
	}
	
	/**
	 * Procesa la respuesta de la conexión y la transforma a un valor boolean.
	 * @param httpConnection que se estableció con mibedex
	 * @return el valor booleano de respuesta del servicio
	 * @throws Exception error al procesar la respuesta de la conexión
	 */
	private boolean parseBooleanResponse(HttpURLConnection httpConnection) throws Exception{
	
		// For HTTP statuses of 400 and above, getInputStream() throws IOException, so error
		// responses end in the caller's catch block.
		try (BufferedReader reader = new BufferedReader( new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8 ) )) {
			StringBuilder response = new StringBuilder();
			String output;
			// readLine() drops the line breaks. The JSON still parses because breaks are only
			// whitespace between tokens.
			while ((output = reader.readLine()) != null) {
			  response.append(output);
			}
			Gson gson = new Gson();
			// An empty body makes Gson return null, and unboxing it throws, so the caller reports
			// false.
			boolean elResultado = gson.fromJson(response.toString(), boolean.class);
			return elResultado;
			
		} catch (Exception laExcepcion) {		
			httpConnection.disconnect();
			throw laExcepcion;
		}
		
	}
	
	/**
	 * Procesa la respuesta de la conexión y la transforma a un un contenedor de año.
	 * @param httpConnection que se estableció con mibedex
	 * @return el contenedor con el año obtenido.
	 * @throws Exception error al procesar la respuesta.
	 */
	private YearResponse parseYearResponse(HttpURLConnection httpConnection) throws Exception{
	
		try (BufferedReader reader = new BufferedReader( new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8 ) )) {
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
			  response.append(output);
			}
			Gson gson = new Gson();  
			// An empty body makes Gson return null here rather than throw.
			YearResponse elResultado = gson.fromJson(response.toString(), YearResponse.class);
			return elResultado;
			
		} catch (Exception laExcepcion) {		
			httpConnection.disconnect();
			throw laExcepcion;
		}
		
	}
	
	/**
	 * Procesa la respuesta de la conexión y la transforma a un un contenedor de resultado.
	 * @param httpConnection que se estableció con mibedex
	 * @return el contenedor con el resultado de la validación.
	 * @throws Exception error al procesar la respuesta.
	 */
	private ErrorResult parseCertificateResponse(HttpURLConnection httpConnection) throws Exception{
	
		try (BufferedReader reader = new BufferedReader( new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8 ) )) {
			StringBuilder response = new StringBuilder();		
			String output;
			while ((output = reader.readLine()) != null) {
			  response.append(output);						  
			}
                        
			// Without this adapter Gson would map ErrorCode by constant name. With it, the
			// service's integer codes are accepted.
			JsonDeserializer<ErrorCode> deserializer = buildYearDeserializer();
                        Gson gson = new GsonBuilder()                                                                                                                                         
				  .registerTypeAdapter(ErrorCode.class, deserializer).create();                                                                                                                 
			  ErrorResult elResultado = gson.fromJson(response.toString(), ErrorResult.class);
			  
			return elResultado;
		        
		} catch (Exception laExcepcion) {		
			httpConnection.disconnect();
			throw laExcepcion;
		}
		
	}

	/**
	 * Construye una función de deserialización para el enumerador error code.
	 * @return  objeto con la función necesaria
	 */
	private JsonDeserializer<ErrorCode> buildYearDeserializer() {		
		return new JsonDeserializer() {                                 
			public ErrorCode toErrorCode(JsonElement json, Type typeOfT, JsonDeserializationContext context)  throws JsonParseException{     
				// The element must be numeric, otherwise this throws and the validation ends in
				// the caller's failure result.
				int key = json.getAsInt();    
				ErrorCode returnCode = ErrorCode.fromValue(key);                                                                                       
				return returnCode;            
			}                                                                          		
        // A raw JsonDeserializer must return Object, so this delegates to the typed helper.
        @Override                                                                              
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) 										     							
				throws JsonParseException {                                                         	
					return this.toErrorCode(json, typeOfT, context);    
				}                                                                                                            
        
		}; 
		
	}	
	
}
