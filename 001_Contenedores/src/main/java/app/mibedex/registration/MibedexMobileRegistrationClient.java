package app.mibedex.registration;

import Configuracion.RepositorioDeConfiguracion;
import Contenedores.Firma.TokenResponse;
import Contenedores.Firma.DeviceListResponse;
import Contenedores.Firma.DeviceRegistration;
import Contenedores.Firma.QrCodeResponse;
import Contenedores.Firma.QrValidationResponse;
import Contenedores.Firma.SignatureRequest;
import Contenedores.Firma.SignatureResponse;
import Contenedores.peticiones.PeticionAutenticacion;
import Contenedores.peticiones.PeticionConsulta;
import Contenedores.peticiones.PeticionGenerarQR;
import Contenedores.peticiones.PeticionListar;
import Contenedores.peticiones.PeticionRenovarQR;
import Contenedores.peticiones.PeticionSolicitarAutenticacion;
import Contenedores.peticiones.PeticionSolicitar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.log4j.Logger;

import servicios.ServicioDisponibilidad;

// <editor-fold defaultstate="collapsed" desc="ATENCION">
/*
*
*  Clase encargada de gestionar los servicios para el registro movil de MIBEDEX
*/ //</editor-fold> 
public class MibedexMobileRegistrationClient extends ServicioDisponibilidad {
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /* URL DEL SERVICIO */
    /*
    *   baseUrl = Url del servicio de registro móvil en mibedex, por defecto = vacio""
    */
    //</editor-fold>
   
    final static Logger logger = Logger.getLogger(MibedexMobileRegistrationClient.class);    
    /* Etiquetas para nombrar los servicios */
    String baseUrl = "";
    String servicePath = "wcfv2/Acme.Firma.Fva.RegistroMovil.Mibedex.Servicios/";
    /**
     * Each endpoint name is appended to the URL exactly as written here.
     */
    String availabilityEndpoint = "ElServicioEstaDisponible"; // Está o no disponible el servicio
    String requestAuthenticationEndpoint = "SoliciteLaAutenticacion"; // Solicita autenticación desde mibedex
    String completeAuthenticationEndpoint = "CompleteLaAutenticacion"; // Completa la autenticación en mibedex 
    String listDevicesEndpoint = "ObtengaLosDipositivosPorRegistrar"; // Obtiene los dispositivos por registrar
    String informationEndpoint = "ObtengaLaInformacion"; // Obtiene información de registro de un móvil en mibedex
    String signatureEndpoint = "SoliciteLaFirma"; // Solicta una firma desde mibedex
    String qrCodeEndpoint = "ObtengaElCodigoQR"; // Solicita un código QR desde mibedex
    String qrRenewalEndpoint = "ObtengaElNuevoQr"; // Solicita la renovación de un código QR desde mibedex
    
    
    /**
     * Field initializers have already run, so servicePath is set when initializeBaseUrl reads it.
     * baseUrl is fixed once per instance; a changed configuration needs a new client.
     */
    public MibedexMobileRegistrationClient(){
        
       this.initializeBaseUrl();
    }
    
    private void initializeBaseUrl(){
        
        // On failure this returns "", leaving baseUrl as a relative path. Every call then fails in
        // new URL with MalformedURLException and returns its false result.
        String elDominio = this.fetchDomainUrl();
        
        this.baseUrl = elDominio + this.servicePath;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">    
    /**
     * Pide al repositorio de configuración la URL del dominio del servicio API
     * para consultar los servicios de firmado 
     * @return  Una cadena con la URL del dominio, vacia en caso de error
     */
    //</editor-fold>
    private String fetchDomainUrl() {

        String laUrl = "";
        
        try {


            RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();

            // The repository receives this client itself, before the constructor has finished.
            laUrl = elRepositorio.obtenerUrlDelServicioApi(this);

        }catch (Exception laExcepcion) {

            // Exceptions are logged and not rethrown, so a configuration failure does not stop
            // construction.
            logger.error("Ocurrió un error al intentar obtener la url del servicio api: ", laExcepcion);
        }

        return laUrl;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de consultar si existe el servicio para poder consumirlo
     * @param laUrlDelDominio es el dominio donde esta el servicio
     * @return Verdadero en caso de existir, con no, falso
     */
//</editor-fold>
    @Override
    public boolean estaDisponible(String laUrlDelDominio){    
        
        // Unlike isServiceAvailable, this builds the URL from the given domain instead of baseUrl.
        // Any failure, including an error status or a body that is not a JSON boolean, yields
        // false.
        boolean elResultado = false;
        
        HttpURLConnection httpConnection;
        
        try{
            URL laUrlDelServicio = new URL(laUrlDelDominio + this.servicePath + this.availabilityEndpoint);
            
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();            
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");
            
            // getInputStream throws IOException for a status of 400 or more, so an error response
            // ends in the catch below.
            try {
                elResultado = this.readBooleanResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
                      
        }catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al consultar si el servicio para registrar un móvil está disponible en mibedex.", laExcepcion);
            
        }
        
        return elResultado;
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de validar si el servicio esta listo para que me consumir
     * @return Verdadero en caso de existir el servicio ElServicioEstaDisponible, falso caso contrario
     */
//</editor-fold>
    public boolean isServiceAvailable(){
        
        boolean elResultado = false;
        
        HttpURLConnection httpConnection;
        
        try{
            // Uses baseUrl from the constructor; an empty configured domain makes this throw and
            // return false.
            URL laUrlDelServicio = new URL(this.baseUrl + this.availabilityEndpoint);
            
            httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();            
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");
            
            try {
                elResultado = this.readBooleanResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
                      
        }catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al consultar si el servicio para registrar un móvil está disponible en mibedex.", laExcepcion);
        }
        
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de solicitar al servidor de firma de mibedex la autenticación para el registro de movil 
     * @param losDatos es el contenedor del tipo <i> PeticionSolicitarAutenticacion<i/> con los datos de la solicitud
     * @return devuelve el contenedor del tipo <i> SignatureRequest<i/> con el resultado de la solicitud
     */
//</editor-fold>
    public SignatureRequest requestAuthentication(PeticionSolicitarAutenticacion losDatos){
        
        SignatureRequest elResultado;
        
        try { 
            // Serializing first means a serialization failure never opens a connection.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.requestAuthenticationEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            // Length of the encoded bytes, not of the JSON string, so multi-byte characters are
            // counted correctly.
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            // Must come before getOutputStream, which otherwise throws ProtocolException.
            httpConnection.setDoOutput(true);
            
            // The body must be written before the response is read. Once getInputStream has been
            // called, the output stream can no longer be opened.
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            try {
                elResultado = this.readAuthenticationResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al intentar solicitar la autenticacion del registro móvil en mibedex.", laExcepcion);
            
            // Any exception, including an error status or malformed JSON, becomes a result built
            // with false instead of propagating.
            elResultado = new SignatureRequest(false);
        }
         
        // May still be null, because an empty response body makes Gson return null without
        // throwing.
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de completar la autenticación en el servidor de firma de mibedex 
     * @param losDatos es el contenedor del tipo <i> PeticionAutenticacion<i/> con los datos de la autenticación
     * @return devuelve el contenedor del tipo <i> TokenResponse<i/> con el resultado de la autenticación
     */
    //</editor-fold>
    public TokenResponse completeAuthentication(PeticionAutenticacion losDatos){
        
        TokenResponse elResultado;
        
        try { 
            // Same write-then-read order as requestAuthentication.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.completeAuthenticationEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            httpConnection.setDoOutput(true);
            
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            // The only response read with the date adapter from createDateDeserializer.
            try {
                elResultado = this.readCompleteAuthenticationResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al intentar completar la autenticacion del registro móvil en mibedex.", laExcepcion);
            
            // A malformed date also lands here, since the adapter's exceptions propagate out of
            // the reader.
            elResultado = new TokenResponse(false);
        }
         
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de obtener la lista de dispositivos en proceso de registro en el servidor de firma de mibedex 
     * @param losDatos es el contenedor del tipo <i> PeticionListar<i/> con los datos de la consulta
     * @return devuelve el contenedor del tipo <i> DeviceListResponse<i/> que contiene la lista de dispositivos en proceso de registros
     */
    //</editor-fold>
    public DeviceListResponse listDevices(PeticionListar losDatos){
        
        DeviceListResponse elResultado;
        
        try { 
            // Same write-then-read order as requestAuthentication.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.listDevicesEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            httpConnection.setDoOutput(true);
            
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            try {
                elResultado = this.readDevicesResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al intentar listar los dispositivos del registro móvil en mibedex.", laExcepcion);
            
            // Errors become a false result; an empty body still returns null.
            elResultado = new DeviceListResponse(false);
        }
         
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de obtener la información de evidencia del registro del móvil 
     * @param losDatos es el contenedor del tipo <i> PeticionConsulta<i/> con los datos de la consulta
     * @return devuelve el contenedor del tipo <i> DeviceRegistration<i/> que contiene la evidencia del registro
     */
    //</editor-fold>
    public DeviceRegistration getInformation(PeticionConsulta losDatos){
        
        DeviceRegistration elResultado;
        
        try { 
            // Same write-then-read order as requestAuthentication.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.informationEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            httpConnection.setDoOutput(true);
            
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            try {
                elResultado = this.readEvidenceResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al intentar obtener la información de evidencia del registro móvil en mibedex.", laExcepcion);
            
            // Errors become a false result; an empty body still returns null.
            elResultado = new DeviceRegistration(false);
        }
         
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de solicitar la firma del registro móvil en mibedex 
     * @param losDatos es el contenedor del tipo <i> PeticionSolicitar<i/> con los datos de la solicitud
     * @return devuelve el contenedor del tipo <i> SignatureResponse<i/> con el resultado de la solicitud de firma
     */
    //</editor-fold>
    public SignatureResponse requestSignature(PeticionSolicitar losDatos){
        
        SignatureResponse elResultado;
        
        try { 
            // Same write-then-read order as requestAuthentication.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.signatureEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            httpConnection.setDoOutput(true);
            
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            try {
                elResultado = this.readSignatureResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al solicitar la firma del registro móvil en mibedex.", laExcepcion);
            
            // Errors become a false result; an empty body still returns null.
            elResultado = new SignatureResponse(false);
        }
         
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de solicitar el código QR para ser escaneado 
     * @param losDatos es el contenedor del tipo <i> PeticionGenerarQR<i/> con los datos de la solicitud
     * @return devuelve el contenedor del tipo <i> QrCodeResponse<i/> que contiene la información del código QR
     */
    //</editor-fold>
    public QrCodeResponse getQrCode(PeticionGenerarQR losDatos){
        
        QrCodeResponse elResultado;
        
        try { 
            // Same write-then-read order as requestAuthentication.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.qrCodeEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            httpConnection.setDoOutput(true);
            
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            try {
                elResultado = this.readQrCodeResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al obtener el código QR del registro móvil en mibedex.", laExcepcion);
            
            // Errors become a false result; an empty body still returns null.
            elResultado = new QrCodeResponse(false);
        }
         
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de renovar el código QR 
     * @param losDatos es el contenedor del tipo <i> PeticionRenovarQR<i/> con los datos de la renovación
     * @return devuelve el contenedor del tipo <i> QrValidationResponse<i/> que contiene la información de renovación
     */
    //</editor-fold>
    public QrValidationResponse renewQrCode(PeticionRenovarQR losDatos){
        
        QrValidationResponse elResultado;
        
        try { 
            // Same write-then-read order as requestAuthentication.
            byte[] losDatosEnBytes = RegistrationRequestSerializer.serialize(losDatos);
            URL laUrlDelServicio = new URL(this.baseUrl + this.qrRenewalEndpoint);      
            
            HttpURLConnection httpConnection = (HttpURLConnection) laUrlDelServicio.openConnection();
                       
            httpConnection.setRequestMethod("POST");                     
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));
            
            httpConnection.setDoOutput(true);
            
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);                                     
            
            try {
                elResultado = this.readQrRenewalResponse(httpConnection);
            } finally {
                httpConnection.disconnect();
            }
            
        } catch (Exception laExcepcion) {
            
            logger.error("Ocurrió un error al renovar el código QR del registro móvil en mibedex.", laExcepcion);
            
            // Errors become a false result; an empty body still returns null.
            elResultado = new QrValidationResponse(false);
        }
         
        return elResultado;
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de tipo boolean.
     * @param httpConnection contiene la información de conexión
     * @return Un valor boolean
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private boolean readBooleanResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            // Decoded as UTF-8, the same charset the serializers use for request bodies.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            // readLine strips line breaks and the pieces are joined with nothing between them.
            // JSON stays valid, because a raw line break can only sit between tokens, never inside
            // a string.
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // An empty body makes Gson return null, and unboxing it to boolean throws
            // NullPointerException. Both callers turn that into false.
            boolean elResultado = gson.fromJson(response.toString(), boolean.class);
            
            return (elResultado);
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de solicitud de autenticación.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> SignatureRequest </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private SignatureRequest readAuthenticationResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            // Decoded as UTF-8; line breaks are dropped as in readBooleanResponse.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // Returns null for an empty body instead of throwing.
            SignatureRequest elResultado = gson.fromJson(response.toString(), SignatureRequest.class);
            
            return (elResultado);
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de completar autenticación.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> TokenResponse </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private TokenResponse readCompleteAuthenticationResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            // Date fields in TokenResponse go through this adapter. The other readers use Gson's
            // default date handling.
            JsonDeserializer<Date> deserializer = createDateDeserializer();
            
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, deserializer)
                    .create();
            
            // Any exception from the date adapter surfaces here and reaches
            // completeAuthentication's catch.
            TokenResponse elResultado = gson.fromJson(response.toString(), TokenResponse.class);
            
            return elResultado;
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de listar dispositivos.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> DeviceListResponse </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private DeviceListResponse readDevicesResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // Returns null for an empty body instead of throwing.
            DeviceListResponse elResultado = gson.fromJson(response.toString(), DeviceListResponse.class);
            
            return elResultado;
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de solicitar evidencia.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> DeviceRegistration </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private DeviceRegistration readEvidenceResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // Returns null for an empty body instead of throwing.
            DeviceRegistration elResultado = gson.fromJson(response.toString(), DeviceRegistration.class);
            
            return elResultado;
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de solicitud de firma.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> SignatureResponse </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private SignatureResponse readSignatureResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // Returns null for an empty body instead of throwing.
            SignatureResponse elResultado = gson.fromJson(response.toString(), SignatureResponse.class);
            
            return elResultado;
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de generar QR.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> QrCodeResponse </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private QrCodeResponse readQrCodeResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // Returns null for an empty body instead of throwing.
            QrCodeResponse elResultado = gson.fromJson(response.toString(), QrCodeResponse.class);
            
            return elResultado;
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de leer el resultado de la conexión sobre servicios de renovar QR.
     * @param httpConnection contiene la información de conexión
     * @return Un contenedor del tipo <i> QrValidationResponse </i>
     * @throws Exception en caso de algún error
     */
    //</editor-fold>
    private QrValidationResponse readQrRenewalResponse(HttpURLConnection httpConnection) throws Exception{
        
        try{
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8));

            StringBuilder response = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                response.append(output);
            }
            
            Gson gson = new Gson();
            
            // Returns null for an empty body instead of throwing.
            QrValidationResponse elResultado = gson.fromJson(response.toString(), QrValidationResponse.class);
            
            return elResultado;
            
        }catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
        
    }
    
    // <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de parsear la fecha 
     * @return Un contenedor del tipo <i> JsonDeserializer <Date> </i> que convierte la fecha en milisegundos recibida en un <i> Date </i>
     */
    //</editor-fold>
    private JsonDeserializer <Date> createDateDeserializer(){
        // A new anonymous adapter per call; it holds no state, so sharing one would behave the
        // same.
        return new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                String jsonPrimitive = json.getAsJsonPrimitive().getAsString();
                // Keeps the characters from index 6 up to length minus 7 and parses them as a
                // long. For example, a 27-character string keeps indexes 6 through 19, which is 14
                // characters. A string shorter than 13 characters throws
                // StringIndexOutOfBoundsException. Exactly 13 leaves an empty string, and anything
                // other than an optional sign followed by digits throws NumberFormatException.
                long jsonAsLong = Long.parseLong(jsonPrimitive.substring(6, jsonPrimitive.length() - 7));

                // Date(long) reads the value as milliseconds since the epoch in UTC.
                Date jsonAsDate = new Date(jsonAsLong); 

                return jsonAsDate;
            }
        };
    }
    
}
