/*
 * Talks to a JSON web service under a configurable domain: the constructor resolves the domain
 * once into baseUrl, and each public call appends one endpoint name to it. Calls that send data
 * serialize the request with JsonSerializer, POST it, read the whole response body, parse it with
 * Gson, then disconnect. No exception leaves a public method; failures are logged and replaced by
 * a fixed value, which is false or a response built with false for most calls but true for
 * getConfiguration and getPendingRequests. estaDisponible is the one call that takes its domain as
 * an argument instead of using baseUrl.
 */
package app.signing;

import Configuracion.RepositorioDeConfiguracion;
import Contenedores.signingrequest.AuthRequest;
import Contenedores.signingrequest.CompleteAuthRequest;
import Contenedores.signingrequest.ConfigQueryRequest;
import Contenedores.signingrequest.GenerateRequest;
import Contenedores.signingrequest.QueryRequest;
import Contenedores.signingresponse.AuthResponse;
import Contenedores.signingresponse.SignStartResponse;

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
import java.util.Date;

import org.apache.log4j.Logger;

public class MibedexServiceClient extends ServicioDisponibilidad {

    static final Logger LOGGER = Logger.getLogger(MibedexServiceClient.class);

    /**
     * Set once by the constructor; every request URL except estaDisponible's is this value
     * followed by one endpoint name.
     */
    String baseUrl = "";
    /**
     * Ends with a slash so endpoint names append directly, but starts without one, so the
     * configured domain must end with its own separator; the getConfiguration URL is the domain,
     * then this path, then ObtengaLaConfiguracion, with nothing inserted between them.
     */
    String servicePath = "wcfv2/Bccr.Firma.Fva.Configuraciones.Mibedex.Servicios/";
    String availabilityEndpoint = "ElServicioEstaDisponible";
    String requestAuthEndpoint = "SoliciteLaAutenticacion";
    String completeAuthEndpoint = "CompleteLaAutenticacion";
    String updateConfigEndpoint = "ActualiceLaConfiguracion";
    String getConfigEndpoint = "ObtengaLaConfiguracion";
    /**
     * Each endpoint name is the final path segment and is appended to baseUrl without any
     * separator.
     */
    String pendingRequestsEndpoint = "ConsulteYNotifiqueSolicitudEnProcesoAlAgenteMibedexPorAccesibilidad";

    public MibedexServiceClient() {
        initBaseUrl();
    }

    /**
     * Runs only from the constructor, so baseUrl stays fixed for the life of the object; using a
     * changed domain needs a new client.
     */
    private void initBaseUrl() {
        String elDominio = loadServiceUrl();
        baseUrl = elDominio + servicePath;
    }

    /**
     * Passes this client to the repository as a ServicioDisponibilidad. A lookup failure is logged
     * and the initial value is returned, so construction itself never fails on it.
     */
    private String loadServiceUrl() {
        String laUrl = "";
        
        try{
            RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
            laUrl = elRepositorio.obtenerUrlDelServicioApi(this);
        }catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al intentar obtener la url del servicio api: ", laExcepcion);
        }

        return laUrl;
    }

    /**
     * Probes the given domain instead of baseUrl, so any candidate domain can be checked
     * independently of the one this object resolved. Returns the boolean the service sends back;
     * an unreachable host, an HTTP error status (which makes getInputStream throw) or a body that
     * is not a boolean all give false.
     */
    @Override
    public boolean estaDisponible(String laUrlDelDominio){
        boolean elResultado;
        HttpURLConnection httpConnection = null;

        try{
            URL laUrlDelServicio = new URL(laUrlDelDominio + servicePath + availabilityEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");
            elResultado = readAvailability(httpConnection);
            httpConnection.disconnect();
        }catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al consultar si el servicio para configurar el agente mibedex está disponible en mibedex.", laExcepcion);
            elResultado = false;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Same probe as estaDisponible, but against the configured baseUrl.
     */
    public boolean isAvailableAtBaseUrl() {
        boolean elResultado;
        HttpURLConnection httpConnection = null;

        try{
            URL laUrlDelServicio = new URL(baseUrl + availabilityEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");
            elResultado = readAvailability(httpConnection);
            httpConnection.disconnect();
        }catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al consultar si el servicio para configurar el agente mibedex está disponible en mibedex.", laExcepcion);
            elResultado = false;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Starts authentication and returns the parsed SignStartResponse, or one built with false on
     * any failure. An empty response body parses to null, which is returned as is rather than
     * replaced by the fallback.
     */
    public SignStartResponse requestAuthentication(AuthRequest losDatos) {
        SignStartResponse elResultado;
        HttpURLConnection httpConnection = null;
        try {
            // Serialization runs before a connection is opened, so a failure here opens nothing.
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);
            URL laUrlDelServicio = new URL(baseUrl + requestAuthEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            // Content-Length is the byte count, not the character count: a body containing one
            // accented letter is one byte longer than its string length.
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            // setDoOutput must be true before getOutputStream is called, which otherwise refuses
            // to hand out a stream for writing.
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
            // Reading the response is what completes the exchange; the status check happens inside
            // getInputStream, which throws on an error status.
            elResultado = readAuthResponse(httpConnection);
            httpConnection.disconnect();
        } catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al intentar solicitar la autenticacion para configurar el agente en mibedex.", laExcepcion);
            elResultado = new SignStartResponse(false);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Completes authentication; the body is parsed with the date deserializer below, and any
     * failure yields an AuthResponse built with false.
     */
    public AuthResponse completeAuthentication(CompleteAuthRequest losDatos) {
        AuthResponse elResultado;
        HttpURLConnection httpConnection = null;
        try {
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);
            URL laUrlDelServicio = new URL(baseUrl + completeAuthEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
            elResultado = readCompleteResponse(httpConnection);
            httpConnection.disconnect();
        } catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al intentar completar la autenticacion para configurar el agente en mibedex.", laExcepcion);
            elResultado = new AuthResponse(false);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Sends new configuration and returns the service's boolean answer, or false on any failure.
     */
    public boolean updateConfiguration(GenerateRequest losDatos) {
        boolean elResultado;
        HttpURLConnection httpConnection = null;
        try {
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);
            URL laUrlDelServicio = new URL(baseUrl + updateConfigEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
            elResultado = readUpdateResult(httpConnection);
            httpConnection.disconnect();
        } catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al intentar modificar la configuración en el agente en mibedex.", laExcepcion);
            elResultado = false;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Asks for the configuration state as a boolean. Any failure yields true, so a caller gets the
     * same value from a failed call as from a server answer of true.
     */
    public boolean getConfiguration(ConfigQueryRequest losDatos) {
        boolean elResultado;
        HttpURLConnection httpConnection = null;
        try {
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + getConfigEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
            elResultado = readBooleanResult(httpConnection);
            httpConnection.disconnect();
        } catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al intentar consultar la configuración en el agente en mibedex.", laExcepcion);
            elResultado = true;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Asks whether requests are in process and returns the service's boolean; as with
     * getConfiguration, any failure yields true.
     */
    public boolean getPendingRequests(QueryRequest losDatos) {
        boolean elResultado;
        HttpURLConnection httpConnection = null;
        try {
            byte[] losDatosEnBytes = JsonSerializer.toJsonBytes(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + pendingRequestsEndpoint);
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length",Integer.toString(losDatosEnBytes.length));
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
            elResultado = readBooleanResult(httpConnection);
            httpConnection.disconnect();
        } catch (Exception laExcepcion) {
            LOGGER.error("Ocurrió un error al consultar solicitudes en proceso en mibedex.", laExcepcion);
            elResultado = true;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return elResultado;
    }

    /**
     * Joins the body's lines with no separator and parses the result as a JSON boolean. An empty
     * body makes Gson return null, whose unboxing throws, and the caller turns that into its
     * fallback.
     */
    private boolean readAvailability (HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            Gson gson = new Gson();
            boolean elResultado = gson.fromJson(response.toString(), boolean.class);
            return elResultado;
        }catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }
    
    /**
     * Parses the body into SignStartResponse with default Gson rules, which ignore JSON fields the
     * class does not declare.
     */
    private SignStartResponse readAuthResponse(HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            Gson gson = new Gson();
            SignStartResponse elResultado = gson.fromJson(response.toString(), SignStartResponse.class);
            return elResultado;
        }catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    private AuthResponse readCompleteResponse (HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            // Registering the adapter makes Gson use it for every Date field in AuthResponse,
            // including nested ones, while all other fields keep default handling.
            JsonDeserializer<Date> deserializer = createDateDeserializer();
            Gson gson = new GsonBuilder()
                 .registerTypeAdapter(Date.class, deserializer).create();
 
            AuthResponse elResultado = gson.fromJson(response.toString(), AuthResponse.class);
            return elResultado;
        }catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }
    
    /**
     * Same parsing as readAvailability, applied to the answer of updateConfiguration.
     */
    private boolean readUpdateResult (HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            Gson gson = new Gson();
            boolean elResultado = gson.fromJson(response.toString(), boolean.class);
            return elResultado;
        }catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Shared by getConfiguration and getPendingRequests; any exception here goes to their catch,
     * which returns true.
     */
    private boolean readBooleanResult(HttpURLConnection httpConnection) throws Exception{
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            Gson gson = new Gson();
            boolean elResultado = gson.fromJson(response.toString(), boolean.class);
            return elResultado;
        }catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Builds the Gson deserializer for dates that the service sends as text wrapping epoch
     * milliseconds and an offset.
     */
    private JsonDeserializer<Date> createDateDeserializer() {
        return new JsonDeserializer<Date>() {
           // Expects text such as "/Date(1500000000000-0600)/": the substring starts after the six
           // characters "/Date(" and stops before the seven characters "-0600)/", leaving
           // "1500000000000" as the Date's epoch milliseconds. The offset is dropped, so the value
           // must carry exactly that five-character offset; any exception from parsing ends in
           // completeAuthentication's fallback.
           public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String jsonPrimitive = json.getAsJsonPrimitive().getAsString();
            // Cuts the text around the milliseconds of a WCF date value
            long jsonAsLong = Long.parseLong(jsonPrimitive.substring(6, jsonPrimitive.length() - 7));
            Date jsonAsDate = new Date(jsonAsLong);
            return jsonAsDate;
            }

            // Gson calls this for each Date value; it only delegates.
            @Override
            public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                    throws JsonParseException {
                        return deserializeDate(json, type, context);
            }
        };
    }
}
