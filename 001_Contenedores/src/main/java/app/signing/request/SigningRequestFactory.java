/*
 * Every builder takes holderId from the AppState singleton and passes the fixed apiKey as its last
 * argument. Builders that use a certificate encode AppState.signCertificate afresh on each call,
 * while token builders pass an empty string plus AppState.authToken. Document builders read the
 * whole file and Base64-encode it. Both helpers log and return an empty string on a caught
 * failure, so a request can still be built with an empty certificate or an empty document.
 */
package app.signing.request;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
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

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;

import app.session.AppState;

import org.apache.log4j.Logger;

/**
 * Clase que contiene los metodos para generar los datos de entrada de las
 * opciones del servicio de firma de documentos de mibedex. Las solicitudes con
 * tarjeta llevan el certificado de firma; las solicitudes con token llevan un
 * certificado vacío y el token de autenticación.
 */
public class SigningRequestFactory {
    final static Logger log = Logger.getLogger(SigningRequestFactory.class);

    /**
     * Fixed key appended as the final constructor argument of every request built in this class.
     */
    private static String apiKey = "SIGNING_APP_KEY_PLACEHOLDER";

    /**
     * Request carrying only the certificate and the holder; because the certificate is encoded on
     * each call, it reflects whatever certificate AppState holds at that moment.
     */
    public DatosParaObtenerParametroConApiKey buildSignatureCertificateRequest() {
        return new DatosParaObtenerParametroConApiKey(obtengaElCertificadoDeFirma(), AppState.getInstance().holderId, apiKey);
    }

    /**
     * Token counterpart of buildSignatureCertificateRequest: empty certificate, holder and the
     * current authToken.
     */
    public DatosParaObtenerParametroConApiKeyYToken buildTokenRequest() {
        return new DatosParaObtenerParametroConApiKeyYToken("", AppState.getInstance().holderId, AppState.getInstance().authToken, apiKey);
    }

    /**
     * The whole file is held in memory and Base64 grows it by a third, e.g. a 3 MB file becomes a
     * 4 MB string; an unreadable path yields an empty document rather than an exception.
     */
    public ValidationRequest buildDocumentRequest(String laRutaDelArchivo) {
        return new ValidationRequest(obtengaElCertificadoDeFirma(), AppState.getInstance().holderId,
                readDocumentBase64(laRutaDelArchivo), apiKey);
    }

    public ValidationWithTokenRequest buildDocumentTokenRequest(String laRutaDelArchivo) {
        return new ValidationWithTokenRequest("", AppState.getInstance().holderId,
                readDocumentBase64(laRutaDelArchivo), AppState.getInstance().authToken, apiKey);
    }

    /**
     * laExtensionDelArchivo is passed through unchecked as an integer code, together with the
     * document name.
     */
    public DocumentUploadRequest buildDocumentExtensionRequest(String laRutaDelArchivo, int laExtensionDelArchivo, String elNombreDelDocumento) {
        return new DocumentUploadRequest(obtengaElCertificadoDeFirma(), AppState.getInstance().holderId,
                readDocumentBase64(laRutaDelArchivo), laExtensionDelArchivo, elNombreDelDocumento, apiKey);
    }

    public DocumentUploadWithTokenRequest buildDocumentExtensionTokenRequest(String laRutaDelArchivo, int laExtensionDelArchivo, String elNombreDelDocumento) {
        return new DocumentUploadWithTokenRequest("", AppState.getInstance().holderId,
                readDocumentBase64(laRutaDelArchivo), laExtensionDelArchivo, elNombreDelDocumento,
                AppState.getInstance().authToken, apiKey);
    }

    /**
     * Parameter order here is extension, reason, name, while the constructor takes extension,
     * name, reason; the swap is intentional in this call, so keep it in step if either signature
     * changes.
     */
    public PdfRequest buildDocumentReasonRequest(String laRutaDelArchivo, int laExtensionDelArchivo, String laRazon, String elNombreDelDocumento) {
        return new PdfRequest(obtengaElCertificadoDeFirma(), AppState.getInstance().holderId,
                readDocumentBase64(laRutaDelArchivo), laExtensionDelArchivo, elNombreDelDocumento, laRazon, apiKey);
    }

    /**
     * Same argument reordering as buildDocumentReasonRequest, with an empty certificate and the
     * authToken inserted before apiKey.
     */
    public PdfWithTokenRequest buildDocumentReasonTokenRequest(String laRutaDelArchivo, int laExtensionDelArchivo, String laRazon, String elNombreDelDocumento) {
        return new PdfWithTokenRequest("", AppState.getInstance().holderId,
                readDocumentBase64(laRutaDelArchivo), laExtensionDelArchivo, elNombreDelDocumento, laRazon,
                AppState.getInstance().authToken, apiKey);
    }

    /**
     * Packs the outcome of a card signature (success flag, error code, signed hash, request id)
     * with the holder and the certificate.
     */
    public SignatureResultRequest buildCompletionRequest(ResultadoFirmaSolicitud losDatos) {
        return new SignatureResultRequest(AppState.getInstance().holderId, obtengaElCertificadoDeFirma(),
                losDatos.exitosa, losDatos.codigoDeError, losDatos.hashFirmado, losDatos.idSolicitud, apiKey);
    }

    /**
     * Builds a SignatureCompletionRequest from an error code and a request id using the authToken,
     * with no certificate field.
     */
    public SignatureCompletionRequest buildStatusRequest(int elCodigoDeError, int elIdSolicitud) {
        return new SignatureCompletionRequest(AppState.getInstance().holderId, elCodigoDeError,
                AppState.getInstance().authToken, elIdSolicitud, apiKey);
    }

    /**
     * Query by request id carrying the certificate; buildResultTokenRequest is the token
     * equivalent with an empty certificate.
     */
    public SignatureStatusRequest buildResultRequest(int elIdSolicitud) {
        return new SignatureStatusRequest(elIdSolicitud, AppState.getInstance().holderId, obtengaElCertificadoDeFirma(), apiKey);
    }

    public SignatureStatusWithTokenRequest buildResultTokenRequest(int elIdSolicitud) {
        return new SignatureStatusWithTokenRequest(elIdSolicitud, AppState.getInstance().holderId, "",
                AppState.getInstance().authToken, apiKey);
    }

    /**
     * Devuelve el certificado de firma en base64; si falla la conversión
     * devuelve una cadena vacía
     */
    private String obtengaElCertificadoDeFirma() {
        // Stays empty if encoding fails; only CertificateEncodingException is caught, so a null
        // signCertificate surfaces as a NullPointerException in the calling builder.
        String elCertificadoDeFirma = "";
        try {
            elCertificadoDeFirma =
                    Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
        } catch (CertificateEncodingException laExcepcion) {
            log.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a " +
                    "String en mibedex.", laExcepcion);
        }
        return elCertificadoDeFirma;
    }

    /**
     * Lee el documento de la ruta indicada y lo devuelve en base64;
     * si falla la lectura devuelve una cadena vacía
     */
    private String readDocumentBase64(String laRutaDelArchivo) {
        String elDocumento = "";
        try {
            // Any Exception, such as a missing file or a permission error, is caught below, but
            // Files.readAllBytes signals files too large for one array with OutOfMemoryError,
            // which is not caught.
            elDocumento = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(laRutaDelArchivo).toPath()));
        } catch (Exception laExcepcion) {
            log.error("Ocurrió un error al intentar convertir el documento en " +
                    "base64 al mapear los datos en la opción de firma en mibedex.", laExcepcion);
        }
        return elDocumento;
    }
}
