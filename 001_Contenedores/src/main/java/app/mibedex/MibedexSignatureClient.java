/*
 * Calls a remote document-signing service over HTTP and turns each JSON reply into a Java result
 * object. The constructor reads the domain once from the configuration repository and joins it
 * with the service path. Each public call then adds its own endpoint name, turns its request
 * object into bytes with ApiKeyRequestSerializer, and sends it by POST (the availability checks
 * use GET). It passes the connection to a private parse helper, which reads the body and maps it
 * with Gson to the call's return type. Calls share only baseUrl and the constant path fields, and
 * each opens and disconnects its own connection. The code enforces no order between signing
 * requests, status queries and completion calls.
 */
package app.mibedex;

import Configuracion.RepositorioDeConfiguracion;
import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.requests2.DocumentUploadRequest;
import Contenedores.requests2.DocumentUploadWithTokenRequest;
import Contenedores.requests2.PdfRequest;
import Contenedores.requests2.PdfWithTokenRequest;
import Contenedores.requests2.SignatureCompletionRequest;
import Contenedores.requests2.SignatureResultRequest;
import Contenedores.requests2.SignatureStatusRequest;
import Contenedores.requests2.SignatureStatusWithTokenRequest;
import Contenedores.requests2.ValidationRequest;
import Contenedores.requests2.ValidationWithTokenRequest;
import Contenedores.respuestas.ResultadoFirmado;
import Contenedores.respuestas.ResultadoSimple;
import Contenedores.respuestas.RespuestaConsulta;
import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.RespuestaSolicitudMovil;
import Contenedores.respuestas.RespuestaValidacionPdf;

import servicios.ServicioDisponibilidad;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Client for the Mibedex signing service. Every public method catches all exceptions, logs them and
 * returns a failure value instead of throwing. That value is false, 0, or a response object built
 * with false.
 */
public class MibedexSignatureClient extends ServicioDisponibilidad {

    /**
     * One logger shared by every instance; each catch block in the class writes its exception here
     * with a Spanish message that names the operation that failed.
     */
    static final Logger logger = Logger.getLogger(MibedexSignatureClient.class);

    /**
     * Set by the constructor to the configured domain followed by servicePath; every public method
     * except estaDisponible adds its endpoint name to this value, so it must be set before any of
     * them runs.
     */
    String baseUrl = "";
    /**
     * Paths are concatenated with no separator, so servicePath must end in "/" and the configured
     * domain must end in "/" too. For example, the domain + servicePath + availabilityPath gives
     * ".../Bccr.Firma.Fva.FirmarDocumento.Mibedex.Servicios/ElServicioEstaDisponible".
     */
    String servicePath = "wcfv2/Bccr.Firma.Fva.FirmarDocumento.Mibedex.Servicios/";
    /**
     * Endpoint names from here on are added directly to baseUrl; each public method uses exactly
     * one of them, and the ...WithToken names belong to the ...WithToken methods.
     */
    String availabilityPath = "ElServicioEstaDisponible";

    /**
     * Size-limit and document-data endpoints; the first pair is parsed as an integer, the second
     * pair into RespuestaValidacionPdf.
     */
    String maxSignSizePath = "ObtengaElTamanoMaximoParaFirmarDocumentos";
    String maxSignSizeWithTokenPath = "ObtengaElTamanoMaximoParaFirmarDocumentosConToken";
    String documentDataPath = "MuestreLosDatosDelDocumento";
    String documentDataWithTokenPath = "MuestreLosDatosDelDocumentoConToken";

    /**
     * Six signing-request endpoints: a plain and a WithToken variant for each of ODF, OOXML and
     * PDF.
     */
    String odfSignPath = "SoliciteLaFirmaODF";
    String odfSignWithTokenPath = "SoliciteLaFirmaODFConToken";
    String ooxmlSignPath = "SoliciteLaFirmaOOXML";
    String ooxmlSignWithTokenPath = "SoliciteLaFirmaOOXMLConToken";
    String pdfSignPath = "SoliciteLaFirmaPDF";
    String pdfSignWithTokenPath = "SoliciteLaFirmaPDFConToken";

    /**
     * Completion endpoints; the three format-specific ones answer with a ResultadoFirmado, while
     * completeNegativePath answers with a ResultadoSimple.
     */
    String completeOdfPath = "CompleteLaFirmaODF";
    String completeOoxmlPath = "CompleteLaFirmaOOXML";
    String completePdfPath = "CompleteLaFirmaPDF";
    String completeNegativePath = "CompleteLaFirmaConResultadoNegativo";

    /**
     * Status endpoints, both parsed into RespuestaConsulta by parseCheckCompletedResponse.
     */
    String checkCompletedPath = "ConsulteSiLaSolicitudSeCompleto";
    String checkCompletedWithTokenPath = "ConsulteSiLaSolicitudSeCompletoConToken";

    /**
     * The base URL is resolved here and only here, so a configuration change after construction is
     * not seen by an existing instance. A configuration failure does not make the constructor
     * throw, because readServiceUrl catches it.
     */
    public MibedexSignatureClient() {
        loadBaseUrl();
    }

    /**
     * Plain string concatenation of domain and servicePath with no check of either part; a
     * malformed result shows up only later, when a public method builds its URL and falls into its
     * own catch.
     */
    private void loadBaseUrl() {
        String elDominio = readServiceUrl();

        baseUrl = elDominio + servicePath;
    }

    /**
     * Asks a fresh RepositorioDeConfiguracion for the API service URL, passing this client as the
     * argument; on any exception it logs and returns the initial value of laUrl instead of
     * throwing.
     */
    private String readServiceUrl() {
        String laUrl = "";

        try {
            RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();

            // The repository receives this instance, so the lookup runs while the object is still
            // under construction and before baseUrl has been set.
            laUrl = elRepositorio.obtenerUrlDelServicioApi(this);
        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar obtener la url del servicio api: ", laExcepcion);
        }

        return laUrl;
    }

    /**
     * Overrides the availability check from ServicioDisponibilidad. Unlike checkAvailability it
     * ignores baseUrl and builds the address from the domain passed in, so it can probe a domain
     * other than the configured one.
     */
    @Override
    public boolean estaDisponible(String laUrlDelDominio) {
        boolean elResultado;
        // Declared outside the try so the catch block can still reach and close a connection that
        // was opened before the failure.
        HttpURLConnection httpConnection = null;

        try {
            URL laUrlDelServicio = new URL(laUrlDelDominio + servicePath + availabilityPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            // A GET with no body, so doOutput stays off; the reply is expected to be a bare JSON
            // boolean.
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");

            // HttpURLConnection.getInputStream throws an IOException for a status of 400 or more,
            // so an error reply from the server also ends in the catch and gives false.
            elResultado = parseBooleanResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al consultar si el servicio para firmar documentos está disponible en mibedex.", laExcepcion);

            // The connection is still null when building the URL or opening the connection failed,
            // so disconnect is guarded.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = false;
        }

        return elResultado;
    }

    /**
     * Same probe as estaDisponible, but against the address resolved at construction instead of a
     * domain supplied by the caller.
     */
    public boolean checkAvailability() {
        boolean elResultado;
        HttpURLConnection httpConnection = null;

        try {
            URL laUrlDelServicio = new URL(baseUrl + availabilityPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");

            // A body that Gson cannot read as a boolean, such as a JSON object, throws inside the
            // parser and is reported here as unavailable.
            elResultado = parseBooleanResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al consultar si el servicio para firmar documentos está disponible en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = false;
        }

        return elResultado;
    }

    /**
     * Asks for the size limit for documents to sign and returns it as an int; a returned 0 may be
     * the server's own answer or the failure value, since both look the same to the caller.
     */
    public int getMaxSignSize(DatosParaObtenerParametroConApiKey losDatos) {
        int elResultado;
        HttpURLConnection httpConnection = null;

        try {
            // The request is turned into bytes before any connection exists, so a failure here
            // leaves httpConnection null and the catch has nothing to disconnect.
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + maxSignSizePath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            // Content-Length is the byte count of the body, e.g. a 128-byte payload sends "128".
            // Every header must be set before getOutputStream, because that call connects and
            // later setRequestProperty calls throw IllegalStateException.
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            // Needed before getOutputStream, which otherwise throws a ProtocolException.
            httpConnection.setDoOutput(true);
            // Writes the whole body in one call; reading the response inside the parser then
            // completes the exchange.
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            // parseIntegerResponse returns an Integer. An empty body or JSON null comes back as
            // null, fails when unboxed into this int, and ends in the catch as 0.
            elResultado = parseIntegerResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al consultar el tamaño máximo para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = 0;
        }


        return elResultado;
    }

    /**
     * Same exchange as getMaxSignSize against the token endpoint; only the argument type and the
     * endpoint differ, and the same serializer handles both.
     */
    public int getMaxSignSizeWithToken(DatosParaObtenerParametroConApiKeyYToken losDatos) {
        int elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + maxSignSizeWithTokenPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseIntegerResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al consultar el tamaño máximo para firmar documentos en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = 0;
        }


        return elResultado;
    }

    /**
     * Sends a ValidationRequest and maps the reply into RespuestaValidacionPdf. A caught failure
     * becomes RespuestaValidacionPdf(false), but an empty reply body reaches the caller as null,
     * because Gson returns null for it without throwing.
     */
    public RespuestaValidacionPdf getDocumentData(ValidationRequest losDatos) {
        RespuestaValidacionPdf elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + documentDataPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            // Status, reading and parsing problems all surface here as exceptions from the parser,
            // which reach the catch below.
            elResultado = parseDocumentDataResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al consultar la información del documento para firmar en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaValidacionPdf(false);
        }


        return elResultado;
    }

    /**
     * Token variant of getDocumentData, with the same parser, the same failure value and the same
     * null result for an empty body.
     */
    public RespuestaValidacionPdf getDocumentDataWithToken(ValidationWithTokenRequest losDatos) {
        RespuestaValidacionPdf elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + documentDataWithTokenPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseDocumentDataResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al consultar la información del documento para firmar en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaValidacionPdf(false);
        }

        return elResultado;
    }

    /**
     * Uploads a document for ODF signing and maps the reply into RespuestaSolicitudFirmaMovil
     * through parseOdfSignResponse, the parser that the plain OOXML and PDF requests also use.
     */
    public RespuestaSolicitudFirmaMovil requestOdfSignature(DocumentUploadRequest losDatos) {
        RespuestaSolicitudFirmaMovil elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + odfSignPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            // Any status of 400 or more from the signing endpoint throws here and turns into the
            // false response built below.
            elResultado = parseOdfSignResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar solicitar la firma odf para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaSolicitudFirmaMovil(false);
        }


        return elResultado;
    }

    /**
     * Returns RespuestaSolicitudMovil, a different type from the plain ODF request. The reply goes
     * through parseOoxmlSignResponse, which every WithToken signing request shares, whatever the
     * format.
     */
    public RespuestaSolicitudMovil requestOdfSignatureWithToken(DocumentUploadWithTokenRequest losDatos) {
        RespuestaSolicitudMovil elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + odfSignWithTokenPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            // The parser is chosen by the return type, not by the format; this call therefore
            // shares it with the OOXML and PDF token requests.
            elResultado = parseOoxmlSignResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar solicitar la firma odf para firmar documentos en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaSolicitudMovil(false);
        }


        return elResultado;
    }

    /**
     * Takes the same DocumentUploadRequest type as the ODF request and differs from it only in the
     * endpoint; the reply is parsed into RespuestaSolicitudFirmaMovil.
     */
    public RespuestaSolicitudFirmaMovil requestOoxmlSignature(DocumentUploadRequest losDatos) {
        RespuestaSolicitudFirmaMovil elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + ooxmlSignPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseOdfSignResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar solicitar la firma ooxml para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaSolicitudFirmaMovil(false);
        }


        return elResultado;
    }

    /**
     * OOXML token request: a DocumentUploadWithTokenRequest in, a RespuestaSolicitudMovil out, and
     * RespuestaSolicitudMovil(false) on any caught failure.
     */
    public RespuestaSolicitudMovil requestOoxmlSignatureWithToken(DocumentUploadWithTokenRequest losDatos) {
        RespuestaSolicitudMovil elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + ooxmlSignWithTokenPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseOoxmlSignResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar solicitar la firma ooxml para firmar documentos en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaSolicitudMovil(false);
        }


        return elResultado;
    }

    /**
     * PDF signing request; it takes a PdfRequest instead of a DocumentUploadRequest but returns
     * the same RespuestaSolicitudFirmaMovil type as the ODF and OOXML requests.
     */
    public RespuestaSolicitudFirmaMovil requestPdfSignature(PdfRequest losDatos) {
        RespuestaSolicitudFirmaMovil elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + pdfSignPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseOdfSignResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar solicitar la firma pdf para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaSolicitudFirmaMovil(false);
        }


        return elResultado;
    }

    /**
     * PDF token request; it takes a PdfWithTokenRequest and, like the other token requests,
     * returns RespuestaSolicitudMovil.
     */
    public RespuestaSolicitudMovil requestPdfSignatureWithToken(PdfWithTokenRequest losDatos) {
        RespuestaSolicitudMovil elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + pdfSignWithTokenPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseOoxmlSignResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar solicitar la firma pdf para firmar documentos en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaSolicitudMovil(false);
        }


        return elResultado;
    }

    /**
     * Sends a SignatureResultRequest and returns a ResultadoFirmado. The three
     * complete...Signature methods share their request and response types and differ only in the
     * endpoint they post to.
     */
    public ResultadoFirmado completeOdfSignature(SignatureResultRequest losDatos) {
        ResultadoFirmado elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + completeOdfPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            // An empty body gives null here without an exception, so the caller gets null instead
            // of ResultadoFirmado(false).
            elResultado = parseCompleteResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar completar la firma odf para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new ResultadoFirmado(false);
        }

        return elResultado;
    }

    /**
     * OOXML completion, the same exchange as completeOdfSignature against completeOoxmlPath.
     */
    public ResultadoFirmado completeOoxmlSignature(SignatureResultRequest losDatos) {
        ResultadoFirmado elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + completeOoxmlPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseCompleteResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar completar la firma ooxml para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new ResultadoFirmado(false);
        }

        return elResultado;
    }

    /**
     * PDF completion, the same exchange as completeOdfSignature against completePdfPath.
     */
    public ResultadoFirmado completePdfSignature(SignatureResultRequest losDatos) {
        ResultadoFirmado elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + completePdfPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseCompleteResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar completar la firma pdf para firmar documentos en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new ResultadoFirmado(false);
        }

        return elResultado;
    }

    /**
     * Completion with a negative result; it takes a SignatureCompletionRequest instead of a
     * SignatureResultRequest and returns a ResultadoSimple, with ResultadoSimple(false) on
     * failure.
     */
    public ResultadoSimple completeNegativeSignature(SignatureCompletionRequest losDatos) {
        ResultadoSimple elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + completeNegativePath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseCompleteNegativeResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar completar la firma para firmar documentos en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new ResultadoSimple(false);
        }

        return elResultado;
    }

    /**
     * Status query; both variants use parseCheckCompletedResponse and return
     * RespuestaConsulta(false) on any caught failure.
     */
    public RespuestaConsulta checkSignatureCompleted(SignatureStatusRequest losDatos) {
        RespuestaConsulta elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + checkCompletedPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseCheckCompletedResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar consultar si se completo la firma en mibedex.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaConsulta(false);
        }

        return elResultado;
    }

    /**
     * Token variant of checkSignatureCompleted; only the request type and the endpoint differ.
     */
    public RespuestaConsulta checkSignatureCompletedWithToken(SignatureStatusWithTokenRequest losDatos) {
        RespuestaConsulta elResultado;
        HttpURLConnection httpConnection = null;

        try {
            byte[] losDatosEnBytes = ApiKeyRequestSerializer.serializar(losDatos);

            URL laUrlDelServicio = new URL(baseUrl + checkCompletedWithTokenPath);
            httpConnection = (HttpURLConnection)laUrlDelServicio.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(losDatosEnBytes.length));

            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(losDatosEnBytes, 0, losDatosEnBytes.length);

            elResultado = parseCheckCompletedResponse(httpConnection);

            httpConnection.disconnect();

        } catch (Exception laExcepcion) {
            logger.error("Ocurrió un error al intentar consultar si se completo la firma en mibedex con token.", laExcepcion);

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            elResultado = new RespuestaConsulta(false);
        }

        return elResultado;
    }

    /**
     * Reads the whole body as UTF-8, joins its lines and lets Gson map the text to a boolean; for
     * example, a body of true gives true.
     */
    private boolean parseBooleanResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            // The charset is fixed to UTF-8 whatever charset the response's Content-Type header
            // names.
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            // readLine strips line terminators and returns null at end of stream, so a body split
            // over several lines is joined into one string with no separators.
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            // A new Gson is made on every call, so no parser state is kept between requests.
            Gson gson = new Gson();
            // Gson reads a JSON string with Boolean.parseBoolean, so "true" in quotes gives true
            // and any other string gives false instead of throwing.
            boolean elResultado = gson.fromJson(response.toString(), boolean.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            // Exceptions pass unchanged to the public method, whose catch logs them and returns
            // that method's failure value.
            throw laExcepcion;
        }
    }

    /**
     * Same reading steps as parseBooleanResponse; the boxed return type lets a null from Gson
     * reach the caller, where it is unboxed.
     */
    private Integer parseIntegerResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            // Gson accepts a JSON number such as 1024 or a quoted numeric string such as "1024"; a
            // value with a fraction, such as 1.5, throws JsonSyntaxException.
            Integer elResultado = gson.fromJson(response.toString(), Integer.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Gson matches JSON member names to the fields of RespuestaValidacionPdf and skips members
     * that match no field.
     */
    private RespuestaValidacionPdf parseDocumentDataResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            RespuestaValidacionPdf elResultado = gson.fromJson(response.toString(), RespuestaValidacionPdf.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Parses into RespuestaSolicitudFirmaMovil for the plain ODF, OOXML and PDF signing requests;
     * an empty body returns null without an exception.
     */
    private RespuestaSolicitudFirmaMovil parseOdfSignResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            RespuestaSolicitudFirmaMovil elResultado = gson.fromJson(response.toString(), RespuestaSolicitudFirmaMovil.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Parses into RespuestaSolicitudMovil for every WithToken signing request; an empty body
     * returns null without an exception.
     */
    private RespuestaSolicitudMovil parseOoxmlSignResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            RespuestaSolicitudMovil elResultado = gson.fromJson(response.toString(), RespuestaSolicitudMovil.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Shared by the three format-specific completion calls; the reply must be a JSON object, or
     * Gson throws and the caller returns ResultadoFirmado(false).
     */
    private ResultadoFirmado parseCompleteResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            ResultadoFirmado elResultado = gson.fromJson(response.toString(), ResultadoFirmado.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Used only by completeNegativeSignature; it maps the body into ResultadoSimple.
     */
    private ResultadoSimple parseCompleteNegativeResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            ResultadoSimple elResultado = gson.fromJson(response.toString(), ResultadoSimple.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Used by both status queries; it maps the body into RespuestaConsulta, and an empty body
     * returns null.
     */
    private RespuestaConsulta parseCheckCompletedResponse(HttpURLConnection httpConnection) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();

            String output;
            while ((output = reader.readLine()) != null) {
                response.append(output);
            }

            Gson gson = new Gson();
            RespuestaConsulta elResultado = gson.fromJson(response.toString(), RespuestaConsulta.class);

            return elResultado;

        } catch(Exception laExcepcion) {
            throw laExcepcion;
        }
    }
}
