/*
 * Calls a remote JSON-over-HTTP authentication service to check availability, submit an
 * authentication request, poll its state, and cancel it. The constructor fetches the domain from
 * RepositorioDeConfiguracion and prefixes it to rutaBase to form urlBase. Every operation except
 * estaDisponible appends its endpoint name to urlBase. Each POST serialises its request with
 * SerializadorJson, writes it as the body, reads the whole reply as one string, and parses it with
 * Gson into a boolean or a response object. No operation throws: each logs the exception and
 * returns false or a response built with false.
 */
package servicios.cliente;

import Configuracion.RepositorioDeConfiguracion;
import Contenedores.requests.CancelRequest;
import Contenedores.requests.ConsultRequest;
import Contenedores.requests.IdentityRequest;
import Contenedores.responses.IdentityResponse;
import Contenedores.responses.SignatureResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import servicios.ServicioDisponibilidad;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Proporciona un cliente de consumo para el servicio de autenticación mibedex.
 */
public class ClienteMibedex extends ServicioDisponibilidad {

    final static Logger logger = Logger.getLogger(ClienteMibedex.class);
    /**
     * Stays empty when the configuration lookup fails, leaving urlBase as just rutaBase. Requests
     * then fail at URL construction, for lack of a protocol, and return their failure value.
     */
    String urlBase = "";
    /**
     * Endpoint names are appended directly to this path with no separator, which is why it ends
     * with a slash.
     */
    String rutaBase = "wcfv2/Ejemplo.Firma.Fva.Autenticacion.Mibedex.Servicios/";
    String rutaDisponibilidad = "ElServicioEstaDisponible";
    String rutaSolicitudAutenticacion = "RecibaLaSolicitudDeAutenticacion";
    String rutaConsultaEstado = "ConsulteElEstadoDeLaSolicitudDeAutenticacion";
    String rutaCancelacion = "CanceleLaSolicitudDeAutenticacionOFirmaDelSuscriptor";
    
    public ClienteMibedex(){
	inicializarUrl();
    }

	private void inicializarUrl() {
		// The domain and rutaBase are joined with no separator, so the configured domain needs its
		// own trailing slash for the path to stay intact.
		String elDominio = obtenerUrlDominio();
		urlBase = elDominio + rutaBase;
	}

	private String obtenerUrlDominio() {
		String laUrl = "";
		try {
			RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
			// Any exception, including one from the repository constructor, is logged below and
			// leaves the domain empty.
			laUrl = elRepositorio.obtenerUrlDelServicioApi(this);
		} catch (Exception laExcepcion) {
			logger.error("Ocurrió u" + "n error al intentar obtener la url del servicio api: ", laExcepcion);
		}
		return laUrl;
	}
    
    @Override
    public boolean estaDisponible(String laUrlDelDominio){
    	boolean elResultado;
        try{            
            URL laUrlDelServicio = new URL(laUrlDelDominio + rutaBase + rutaDisponibilidad);
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept","application/json");
            elResultado = leerBooleano(httpConnection);
            httpConnection.disconnect();
        }
        catch(Exception laExcepcion){
            logger.error("Ocurrió un error al consultar si el servicio para autenticarse en mibedex está disponible.",laExcepcion);
            elResultado = false;
        }
        return elResultado;
    }
    
    /**
     * Same probe as estaDisponible, but against the configured urlBase.
     */
    public boolean verificarDisponibilidad(){
    	boolean elResultado;
        try{            
            URL laUrlDelServicio = new URL(urlBase + rutaDisponibilidad);
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept","application/json");
            elResultado = leerBooleano(httpConnection);
            httpConnection.disconnect();
        }
        catch(Exception laExcepcion){
            logger.error("Ocurrió un error al consultar si el servicio para autenticarse en mibedex está disponible.",laExcepcion);
            elResultado = false;
        }
        return elResultado;
    }
        
    /**
     * Sends the identity request as a JSON POST. On any exception the caller gets a
     * SignatureResponse constructed with false instead of an exception.
     */
    public SignatureResponse solicitarAutenticacion(IdentityRequest losDatos){
        SignatureResponse elResultado;
        
        try{
            byte[] losDatosEnBytes = SerializadorJson.serializar(losDatos);
            URL laUrlDelServicio = new URL(urlBase + rutaSolicitudAutenticacion);
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept","application/json");
            // The length is the byte count of the same array written below, so header and body
            // agree.
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            // Must be set before getOutputStream, or the connection refuses to provide an output
            // stream.
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes,0,losDatosEnBytes.length);
            // Reading the reply completes the exchange; an error status makes getInputStream
            // throw, which lands in the catch.
            elResultado = leerRespuestaAutenticacion(httpConnection);
            httpConnection.disconnect();
        }
        catch(Exception laExcepcion){
            logger.error("Ocurrió un error al solicitar la autenticacion en mibedex.",laExcepcion);
            elResultado = new SignatureResponse(false);
        }
        
        return elResultado;
    }
    
    /**
     * Polls the state of a submitted request. Sending and failure handling mirror
     * solicitarAutenticacion, with failures yielding an IdentityResponse built with false.
     */
    public IdentityResponse consultarEstado(ConsultRequest losDatos){
        IdentityResponse elResultado;
        
        try{
            byte[] losDatosEnBytes = SerializadorJson.serializar(losDatos);
            URL laUrlDelServicio = new URL(urlBase + rutaConsultaEstado);
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept","application/json");
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes,0,losDatosEnBytes.length);
            elResultado = leerRespuestaEstado(httpConnection);
            httpConnection.disconnect();
        }
        catch(Exception laExcepcion){
            logger.error("Ocurrió un error al consultar el estado de la solicitud de autenticacion en mibedex.",laExcepcion);
            elResultado = new IdentityResponse(false);
        }
        
        return elResultado;
    }
    
    /**
     * Returns the service's boolean answer, or false on any failure, so false does not tell a
     * refusal apart from an error.
     */
    public boolean cancelarSolicitud(CancelRequest losDatos){
        boolean elResultado;
        
        try{
            byte[] losDatosEnBytes = SerializadorJson.serializar(losDatos);
            URL laUrlDelServicio = new URL(urlBase + rutaCancelacion);
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept","application/json");
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes,0,losDatosEnBytes.length);
            elResultado = leerResultadoCancelacion(httpConnection);
            httpConnection.disconnect();
        }
        catch(Exception laExcepcion){
            logger.error("Ocurrió un error al cancelar la solicitud de autenticacion en mibedex.",laExcepcion);
            elResultado = false;
        }
        
        return elResultado;
    }

    /**
     * Concatenates the body lines without newlines, then parses the text as a JSON boolean; for
     * example, a body of true gives true. The catch only rethrows, so callers handle every
     * failure.
     */
    private boolean leerBooleano(HttpURLConnection httpConnection) throws Exception {
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()))); 
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                    response.append(output);
            }
            Gson gson = new Gson();
            boolean elResultado = gson.fromJson(response.toString(),boolean.class);
            return elResultado;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
    }

    /**
     * Parses the authentication reply with a Gson that reads Date fields through
     * crearDeserializadorFecha, for dates encoded in the WCF form that deserializer expects.
     */
    private SignatureResponse leerRespuestaAutenticacion(HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()))); 
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                    response.append(output);
            }
            JsonDeserializer<Date> deserializer = crearDeserializadorFecha();
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, deserializer).create();
            SignatureResponse elResultado = gson.fromJson(response.toString(),SignatureResponse.class);
            return elResultado;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
    }
    
    /**
     * Same read loop as the others, parsed into IdentityResponse with a default Gson, without the
     * custom Date adapter.
     */
    private IdentityResponse leerRespuestaEstado(HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()))); 
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                    response.append(output);
            }
            Gson gson = new Gson();
            IdentityResponse elResultado = gson.fromJson(response.toString(),IdentityResponse.class);
            return elResultado;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
    }

    /**
     * Parses the cancellation reply as a bare JSON boolean, exactly as leerBooleano does.
     */
    private boolean leerResultadoCancelacion(HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()))); 
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                    response.append(output);
            }
            Gson gson = new Gson();
            boolean elResultado = gson.fromJson(response.toString(),boolean.class);
            return elResultado;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
        
    }

    /**
     * Builds the adapter that only leerRespuestaAutenticacion uses.
     */
    private JsonDeserializer<Date> crearDeserializadorFecha() {
        return new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(final JsonElement json,final Type typeOfT,final JsonDeserializationContext context) throws JsonParseException{
            // Extrae los milisegundos del formato de fecha de WCF, sin el prefijo ni la zona horaria
            String jsonPrimitive = json.getAsJsonPrimitive().getAsString();
            // The prefix /Date( is six characters and a signed four-digit offset plus )/ is seven.
            // For example, /Date(1500000000000-0500)/ yields 1500000000000 milliseconds since the
            // epoch.
            long jsonAsLong = Long.parseLong(jsonPrimitive.substring(6, jsonPrimitive.length()-7));
            Date jsonAsDate = new Date(jsonAsLong);
            return jsonAsDate;
        }
            
        };
    }
}
