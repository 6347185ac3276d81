/*
 * Client for a remote JSON-over-HTTP service. The constructor builds `baseUrl` once, from the
 * configured domain plus a fixed service path. Each public operation turns its request into JSON
 * bytes with `PayloadSerializer.toJsonBytes` and POSTs them to `baseUrl` plus an operation name.
 * It then hands the open connection to a matching private reader, which reads the whole UTF-8 body
 * and maps it with Gson onto the response type. The readers rethrow every exception, and the
 * public method logs it and returns a response built with `false`, so callers get a value instead
 * of an exception. The two availability checks use GET and read the body as a bare JSON boolean.
 */
package mibedex.payloads;

import Configuracion.RepositorioDeConfiguracion;
import Contenedores.Respuestas.DeviceListResponse;
import Contenedores.Respuestas.QrCodeResponse;
import Contenedores.Respuestas.QrValidationResponse;
import Contenedores.Respuestas.RegisterDeviceResponse;
import Contenedores.Respuestas.SignatureRefreshResponse;
import Contenedores.Respuestas.SignatureRequestResponse;
import Contenedores.Respuestas.TokenResponse;
import Contenedores.devicerequest.AuthRequestWithKey;
import Contenedores.devicerequest.DeviceCompleteAuthRequest;
import Contenedores.devicerequest.DeviceGenerateRequest;
import Contenedores.devicerequest.DeviceQueryRequest;
import Contenedores.devicerequest.ListRequest;
import Contenedores.devicerequest.RenewQrRequest;
import Contenedores.devicerequest.SignRequestWrapper;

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
 * Overrides `estaDisponible` from `ServicioDisponibilidad`, and adds its own request methods that
 * all share the `baseUrl` built at construction.
 */
public class PinUnlockService extends ServicioDisponibilidad {

	final static Logger LOG = Logger.getLogger(PinUnlockService.class);
	
	/**
	 * Set once by the constructor. If the configuration lookup throws, the domain part is "" and
	 * `baseUrl` is just the relative service path. `new URL` then rejects it for lacking a
	 * protocol, so every call falls into its catch and returns its failure value.
	 */
	String baseUrl = "";
	/**
	 * Ends in a slash so operation names can be appended directly. `estaDisponible` also joins it
	 * to a caller-supplied domain.
	 */
	String servicePath = "wcfv2/Bccr.Firma.Fva.DesbloqueoPinMovil.Mibedex.Servicios/";
	/**
	 * This and the following operation names are appended verbatim to the URL, so editing any of
	 * them changes which server endpoint is called.
	 */
	String availabilityOperation = "ElServicioEstaDisponible";
	String authRequestOperation = "SoliciteLaAutenticacion";
	String authCompleteOperation = "CompleteLaAutenticacion";
	String listDevicesOperation = "ObtengaLosDipositivos";
	String evidenceOperation = "ObtengaLaInformacion";
	String signatureOperation = "SoliciteLaFirma";
	String qrOperation = "ObtengaElCodigoQR";
	String renewQrOperation = "ObtengaElNuevoQr";
	
	public PinUnlockService(){
		// The URL is resolved eagerly, so this instance keeps whatever the configuration held at
		// construction time.
		initBaseUrl();
	}
	
	
	private void initBaseUrl(){
		String elDominio = this.resolveDomainUrl();
		// Plain concatenation: the configured domain must end with a separator itself, because
		// nothing is inserted between it and the service path.
		baseUrl = elDominio + this.servicePath;
	}
	

	/**
	 * Passes this service instance to the repository. Any exception is logged and swallowed,
	 * returning "", so construction never fails because of configuration.
	 */
	private String resolveDomainUrl() {
		String laUrl = "";
		try {
			RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
			laUrl = elRepositorio.obtenerUrlDelServicioApi(this);
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al intentar obtener la url del servicio api: ", laExcepcion);
		}
		return laUrl;
	}
	
	
	/* (non-Javadoc)
	 * @see servicios.ServicioDisponibilidad#estaDisponible(java.lang.String)
	 */
	@Override
	public boolean estaDisponible(String laUrlDelDominio) {
		// Probes the domain given by the caller rather than `baseUrl`, so it can check a domain
		// other than the one configured.
		boolean elResultado;
		try {
			URL laUrlDelServicio = new URL(laUrlDelDominio + this.servicePath + this.availabilityOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Accept", "application/json");
			// A non-boolean body, an empty body, or an HTTP error status (`getInputStream` throws
			// for 4xx/5xx) reaches the catch below and yields `false`.
			elResultado = readAvailabilityResponse(httpConnection);
			// Reached only when reading succeeds; on exceptions the connection is left to the
			// catch path without `disconnect`.
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al consultar si el servicio para desbloquear el pin del móvil está disponible en mibedex.", laExcepcion);
			elResultado = false;
		}
		return elResultado;
	}
	
	
	/**
	 * Same GET-and-parse flow as `estaDisponible`, but against the configured `baseUrl`.
	 */
	public boolean isAvailable() {
		boolean elResultado;
		try {
			URL laUrlDelServicio = new URL(this.baseUrl + this.availabilityOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Accept", "application/json");
			elResultado = readAvailabilityResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al consultar si el servicio para desbloquear el pin del móvil está disponible en mibedex.", laExcepcion);
			elResultado = false;
		}
		return elResultado;
	}
	
	
	/**
	 * Each POST method below follows the same fixed sequence: serialize, open, set headers, enable
	 * output, write the body, read the response, then disconnect.
	 */
	public SignatureRequestResponse requestAuthentication(AuthRequestWithKey losDatos){
		SignatureRequestResponse elResultado;
		try {
			// Serialization runs before any connection is opened, so a payload that cannot be
			// serialized never produces a network request.
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + authRequestOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			// The length is the UTF-8 byte count of the payload, not its character count, which
			// matters when the JSON contains non-ASCII text.
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			// Must precede `getOutputStream`; without it `HttpURLConnection` refuses to hand out
			// an output stream.
			httpConnection.setDoOutput(true);
			// The body is only buffered here. The request goes out and the status is known when
			// the reader calls `getInputStream`.
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readAuthenticationResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al intentar solicitar la autenticacion del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			// Callers must check the flag carried by this object, since no exception ever reaches
			// them from this method.
			elResultado = new SignatureRequestResponse(false);
		}
		return elResultado;
	}
	
	
	/**
	 * The only operation whose reader registers the custom Date deserializer, so `TokenResponse`
	 * is the one response that can carry dates in the server's string form.
	 */
	public TokenResponse completeAuthentication(DeviceCompleteAuthRequest losDatos){
		TokenResponse elResultado;
		try {
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + authCompleteOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readCompleteResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al intentar completar la autenticacion del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			elResultado = new TokenResponse(false);
		}
		return elResultado;
	}
	
	
	/**
	 * Sends a `ListRequest` to the device-list operation and maps the reply to
	 * `DeviceListResponse`; failures give `DeviceListResponse(false)`.
	 */
	public DeviceListResponse listDevices(ListRequest losDatos){
		DeviceListResponse elResultado;
		try {
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + listDevicesOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readDevicesResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al intentar listar los dispositivos del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			elResultado = new DeviceListResponse(false);
		}
		return elResultado;
	}
	
	
	/**
	 * Sends a `DeviceQueryRequest` to the evidence operation. The reply is read as a
	 * `RegisterDeviceResponse`, the type the server's answer is mapped onto here.
	 */
	public RegisterDeviceResponse getEvidenceInfo(DeviceQueryRequest losDatos){
		RegisterDeviceResponse elResultado;
		try {
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + evidenceOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readEvidenceResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
	
			LOG.error("Ocurrió un error al intentar obtener la información de evidencia del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			elResultado = new RegisterDeviceResponse(false);
		}
		return elResultado;
	}

	
	/**
	 * Sends a `SignRequestWrapper` to the signature operation and maps the reply to
	 * `SignatureRefreshResponse`.
	 */
	public SignatureRefreshResponse requestSignature(SignRequestWrapper losDatos){
		SignatureRefreshResponse elResultado;
		try {
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + signatureOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readSignatureResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al solicitar la firma del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			elResultado = new SignatureRefreshResponse(false);
		}
		return elResultado;
	}
	
	
	/**
	 * Sends a `DeviceGenerateRequest` to the QR operation and maps the reply to `QrCodeResponse`;
	 * failures give `QrCodeResponse(false)`.
	 */
	public QrCodeResponse getQrCode(DeviceGenerateRequest losDatos){
		QrCodeResponse elResultado;
		try {
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + qrOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readQrResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al obtener el código QR del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			elResultado = new QrCodeResponse(false);
		}
		return elResultado;
	}
	
	
	/**
	 * Sends a `RenewQrRequest` to the QR-renewal operation. The reply is read as a
	 * `QrValidationResponse`, not a `QrCodeResponse`.
	 */
	public QrValidationResponse renewQrCode(RenewQrRequest losDatos){
		QrValidationResponse elResultado;
		try {
			byte[] losDatosEnBytes = PayloadSerializer.toJsonBytes(losDatos);
			URL laUrlDelServicio = new URL(this.baseUrl + renewQrOperation);
			HttpURLConnection httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type", "application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
			httpConnection.setDoOutput(true);
			httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);
			elResultado = readRenewQrResponse(httpConnection);
			httpConnection.disconnect();
		} 
		catch (Exception laExcepcion) {
			LOG.error("Ocurrió un error al renovar el código QR del desbloqueo del pin en el móvil en mibedex.", laExcepcion);
			elResultado = new QrValidationResponse(false);
		}
		return elResultado;
	}
	
	

	
	/**
	 * `readLine` drops line terminators and the lines are joined with nothing between them, which
	 * keeps JSON valid but would merge words split across lines inside string values.
	 */
	private boolean readAvailabilityResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			// Gson returns `null` for an empty body, and unboxing that into the primitive throws
			// `NullPointerException`. That exception propagates and makes the caller report
			// unavailable.
			boolean elResultado = gson.fromJson(response.toString(), boolean.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			// Rethrown unchanged so the public caller can log it with its own operation-specific
			// message.
			throw laExcepcion;
		}
	}


	/**
	 * Plain Gson with no adapters; any Date fields in this response type would need Gson's default
	 * date handling.
	 */
	private SignatureRequestResponse readAuthenticationResponse(HttpURLConnection httpConnection) throws Exception {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			SignatureRequestResponse elResultado = gson.fromJson(response.toString(), SignatureRequestResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Same read-and-join loop as the other readers; only the Gson instance differs.
	 */
	private TokenResponse readCompleteResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			JsonDeserializer<Date> deserializer = dateDeserializer();
			// A fresh Gson is built on every call with the adapter bound to `java.util.Date`, so
			// only fields of exactly that type use `parseDate`.
			Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, deserializer).create();
			TokenResponse elResultado = gson.fromJson(response.toString(), TokenResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Reads the device-list reply with default Gson; an HTTP error status throws from
	 * `getInputStream` before any parsing.
	 */
	private DeviceListResponse readDevicesResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			DeviceListResponse elResultado = gson.fromJson(response.toString(), DeviceListResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Maps the evidence reply onto `RegisterDeviceResponse`; missing JSON fields stay at Java
	 * defaults.
	 */
	private RegisterDeviceResponse readEvidenceResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			RegisterDeviceResponse elResultado = gson.fromJson(response.toString(), RegisterDeviceResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Maps the signature reply onto `SignatureRefreshResponse` using default Gson settings.
	 */
	private SignatureRefreshResponse readSignatureResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			SignatureRefreshResponse elResultado = gson.fromJson(response.toString(), SignatureRefreshResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Maps the QR reply onto `QrCodeResponse`; an empty body makes Gson return `null`, and that
	 * `null` is passed back to `getQrCode` unchanged.
	 */
	private QrCodeResponse readQrResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			QrCodeResponse elResultado = gson.fromJson(response.toString(), QrCodeResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Maps the renewal reply onto `QrValidationResponse`; like the other readers, it relies on
	 * `getInputStream` to signal HTTP errors.
	 */
	private QrValidationResponse readRenewQrResponse(HttpURLConnection httpConnection) throws Exception{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String output;
			while ((output = reader.readLine()) != null) {
				response.append(output);
			}
			Gson gson = new Gson();
			QrValidationResponse elResultado = gson.fromJson(response.toString(), QrValidationResponse.class);
			return elResultado;
		} 
		catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	
	/**
	 * Builds a new anonymous deserializer on each call. Gson only invokes `deserialize`, which
	 * delegates to `parseDate`.
	 */
	private JsonDeserializer<Date> dateDeserializer(){
		return new JsonDeserializer<Date>() {
			
			public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				// Requires the JSON value to be a primitive; an object or array here makes
				// `getAsJsonPrimitive` throw.
				String jsonPrimitive = json.getAsJsonPrimitive().getAsString();
				// Strips the 6-char prefix and the 7-char suffix around the epoch milliseconds
				long jsonAsLong = Long.parseLong(jsonPrimitive.substring(6, jsonPrimitive.length() - 7));
				// The middle segment is read as milliseconds since the epoch in UTC. For a
				// 26-character string, `substring(6, 19)` keeps 13 characters, and the dropped
				// trailing seven never affect the result. Strings shorter than 13 characters or
				// non-numeric middles throw, ending in `TokenResponse(false)`.
				Date jsonAsDate = new Date(jsonAsLong);
				return jsonAsDate;
			}

			// The interface method Gson calls; kept as a thin wrapper so the parsing logic sits in
			// one place.
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				return parseDate(json, typeOfT, context);
			}
		};
	}
	
}
