/*
 * An HTTP client for a document-validation service. The constructor builds baseUrl once from the
 * configured domain plus servicePath. Each public call then opens an HttpURLConnection to baseUrl
 * plus an endpoint name: a GET for availability, or a POST of a JSON body from JsonSerializer. It
 * reads the whole reply and decodes it with Gson. No exception leaves a public method: each one
 * logs the error and returns a fallback (false, 0, or a DocumentValidationResult built with
 * false). estaDisponible overrides ServicioDisponibilidad and takes the domain as an argument
 * instead of using baseUrl.
 */
package mibedex.client2;

import Configuracion.RepositorioDeConfiguracion;

import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.validation.ValidateRequest;
import Contenedores.validation.ValidateWithTokenRequest;
import Contenedores.validation.results.DocumentValidationResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.log4j.Logger;

import servicios.ServicioDisponibilidad;

public class MibedexClient extends ServicioDisponibilidad {
	
	// a Logger object - this is how we can print info to the log file
	static final Logger logger = Logger.getLogger(MibedexClient.class);

	/**
	 * Domain plus servicePath. If the domain lookup fails it is just servicePath, which has no
	 * protocol, so new URL throws and every call returns its fallback.
	 */
	String baseUrl = "";
	/**
	 * Joined by plain concatenation, so the domain must end with "/" and this path's trailing "/"
	 * lets endpoint names be appended directly.
	 */
	String servicePath = "wcfv2/Bccr.Firma.Fva.ValidarDocumento.Mibedex.Servicios/";
	String serviceAvailablePath = "ElServicioEstaDisponible";
	String maxSizePath = "ObtengaElTamanoMaximoParaValidarDocumentos";
	String maxSizeTokenPath = "ObtengaElTamanoMaximoParaValidarDocumentosConToken";
	String validateDocumentPath = "ValideElDocumento";
	String validateDocumentTokenPath = "ValideElDocumentoConToken";
	
	public MibedexClient() {
		buildServiceUrl();
	}
	
	private void buildServiceUrl() {
		String elDominio = readServiceDomain();
		this.baseUrl = elDominio + this.servicePath;
	}
	
	/**
	 * Any exception from the repository is logged and "" is returned, so construction never fails.
	 */
	private String readServiceDomain() {
		String laUrl = "";
		try {
			RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
			laUrl = elRepositorio.obtenerUrlDelServicioApi(this);
		}
        catch (Exception laExcepcion)
        {
        	// Registre el error
            logger.error("Ocurrió un error al intentar obtener la url del servicio api: ", laExcepcion);
        }
		return laUrl;
	}
	
	/**
	 * Probes the given domain directly, so it does not depend on the domain read at construction.
	 */
	@Override
	public boolean estaDisponible(String laUrlDelDominio) {
		
		boolean elResultado;
		HttpURLConnection httpConnection = null;
        try
        {
            URL laUrlDelServicio = new URL(laUrlDelDominio + this.servicePath + this.serviceAvailablePath);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");

            // For HTTP error statuses getInputStream throws an IOException, so errors end in the
            // catch below and give false.
            elResultado = readBooleanResponse(httpConnection);

            httpConnection.disconnect();
        }
        catch (Exception laExcepcion)
        {
            // Registre el error
            logger.error("Ocurrió un error al consultar si el servicio para validar los documentos en mibedex está disponible.", laExcepcion);
            elResultado = false;
        }
        finally
        {
            // Disconnects when an exception left the connection open; on success this runs after
            // the disconnect above.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return elResultado;
    }
	
    /**
     * Same GET as estaDisponible, but against the configured baseUrl.
     */
    public boolean isServiceAvailable()
    {
        boolean elResultado;
        HttpURLConnection httpConnection = null;
        try
        {
            URL laUrlDelServicio = new URL(this.baseUrl + this.serviceAvailablePath);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");

            elResultado = readBooleanResponse(httpConnection);
            
            httpConnection.disconnect();
        }
        catch (Exception laExcepcion)
        {
            // Registre el error
            logger.error("Ocurrió un error al consultar si el servicio para validar los documentos en mibedex está disponible.", laExcepcion);
            elResultado = false;
        }
        finally
        {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

	/**
	 * POSTs the request and expects a bare JSON integer in reply; 0 is returned on any failure.
	 */
	public int getMaxSizeForDocuments(DatosParaObtenerParametroConApiKey losDatos)
	{
		int elResultado;
		HttpURLConnection httpConnection = null;
		try
		{
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);

            URL laUrlDelServicio = new URL(this.baseUrl + this.maxSizePath);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            // Must come before getOutputStream, which otherwise throws ProtocolException.
            httpConnection.setDoOutput(true);

            // Write the JSON string to the output stream
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            // An empty or JSON-null body gives a null Integer, and unboxing it into int throws
            // NullPointerException, so it ends as 0 in the catch.
            elResultado = readIntegerResponse(httpConnection);

            httpConnection.disconnect();
		}
		catch (Exception laExcepcion)
		{
            // Registre el error
            logger.error("Ocurrió un error al consultar el tamaño máximo para validar documentos en mibedex.", laExcepcion);
            // A fallback of 0 cannot be told apart from a server reply of 0.
            elResultado = 0;
		}
		finally
		{
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
		}
		
        return elResultado;
    }
	
	/**
	 * Same flow as getMaxSizeForDocuments, against the token endpoint with the token request type.
	 */
	public int getMaxSizeForDocumentsWithToken(DatosParaObtenerParametroConApiKeyYToken losDatos)
	{
		int elResultado;
		HttpURLConnection httpConnection = null;
		try
		{
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);

            URL laUrlDelServicio = new URL(this.baseUrl + this.maxSizeTokenPath);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);

            // Write the JSON string to the output stream
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = readIntegerResponse(httpConnection);

            httpConnection.disconnect();
		}
		catch (Exception laExcepcion)
		{
            // Registre el error
            logger.error("Ocurrió un error al consultar el tamaño máximo para validar documentos en mibedex con token.", laExcepcion);
            elResultado = 0;
		}
		finally
		{
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
		}
		
        return elResultado;
    }
	
	/**
	 * Unlike the integer calls, an empty reply body makes Gson return null, and that null reaches
	 * the caller without the fallback.
	 */
	public DocumentValidationResult validateDocument(ValidateRequest losDatos)
	{
		DocumentValidationResult elResultado;
		HttpURLConnection httpConnection = null;
		try
		{
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);

            URL laUrlDelServicio = new URL(this.baseUrl + this.validateDocumentPath);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);

            // Write the JSON string to the output stream
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = readValidationResponse(httpConnection);

            httpConnection.disconnect();
		}
		catch (Exception laExcepcion)
		{
            // Registre el error
            logger.error("Ocurrió un error al intentar validar el documento en mibedex.", laExcepcion);
            elResultado = new DocumentValidationResult(false);
		}
		finally
		{
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
		}
		
        return elResultado;
    }
	
	/**
	 * Same flow as validateDocument, against the token endpoint.
	 */
	public DocumentValidationResult validateDocumentWithToken(ValidateWithTokenRequest losDatos)
	{
		DocumentValidationResult elResultado;
		HttpURLConnection httpConnection = null;
		try
		{
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);

            URL laUrlDelServicio = new URL(this.baseUrl + this.validateDocumentTokenPath);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);

            // Write the JSON string to the output stream
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = readValidationResponse(httpConnection);

            httpConnection.disconnect();
		}
		catch (Exception laExcepcion)
		{
            // Registre el error
            logger.error("Ocurrió un error al intentar validar el documento en mibedex con token.", laExcepcion);
            elResultado = new DocumentValidationResult(false);
		}
		finally
		{
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
		}
		
        return elResultado;
    }
	
	/**
	 * Lines are joined without newlines, which JSON ignores as whitespace. An empty body gives a
	 * null Boolean, and unboxing it throws in the caller's try, giving false.
	 */
	private boolean readBooleanResponse(HttpURLConnection httpConnection) throws Exception
    {
        boolean elResultado;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8)))
        {
            StringBuilder response = new StringBuilder();
            String output;
            
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            elResultado = gson.fromJson(response.toString(), boolean.class);
        }
		catch (Exception laExcepcion)
		{
			throw laExcepcion;
		}
        
        return elResultado;
    }
	
	/**
	 * May return null for an empty or JSON-null body; the callers' int assignment then throws.
	 */
	private Integer readIntegerResponse(HttpURLConnection httpConnection) throws Exception
    {
		Integer elResultado;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8)))
        {
            StringBuilder response = new StringBuilder();
            String output;
            
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            elResultado = gson.fromJson(response.toString(), Integer.class);
        }
		catch (Exception laExcepcion)
		{
			throw laExcepcion;
		}
        
        return elResultado;
    }
	
	/**
	 * Registers the custom Date adapter so Date fields in the result parse from the service's date
	 * text instead of Gson's default date format.
	 */
	private DocumentValidationResult readValidationResponse(HttpURLConnection httpConnection) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            JsonDeserializer<Date> deserializer = createDateDeserializer();

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, deserializer)
                    .create();

            DocumentValidationResult elResultado = gson.fromJson(response.toString(), DocumentValidationResult.class);
            return elResultado;
        } catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Drops the first 6 and the last 7 characters and parses what remains as milliseconds since
     * the epoch, e.g. "aaaaaa123bbbbbbb" gives new Date(123). A value shorter than 13 characters
     * throws StringIndexOutOfBoundsException; a non-numeric remainder throws
     * NumberFormatException. Either one makes validateDocument return its fallback.
     */
    private JsonDeserializer<Date> createDateDeserializer() {
        return new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // Extract the date from the JSON string
                String jsonPrimitive = json.getAsJsonPrimitive().getAsString();
                
                // Convert to a long
                long jsonAsLong = Long.parseLong(jsonPrimitive.substring(6, jsonPrimitive.length()-7));

                // Now create and return a real date
                Date jsonAsDate = new Date(jsonAsLong);
                return jsonAsDate;
            }
        };
    }
}
