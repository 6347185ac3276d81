/*
 * Sends requests to the signing service in two families: one authenticated by API key alone and
 * one by API key plus token. Each family has methods to read the maximum size, validate a PDF,
 * start a signature and poll its status, and completion and the negative report are also sent
 * here. signDocument, signDocumentWithToken and completeSignature take an integer format code and
 * route to the ODF, OOXML or PAdES method. Each of those asks SigningRequestFactory for the
 * matching request object and passes it to the matching MibedexSignatureClient call. Whatever that
 * client returns is handed back to the caller unchanged.
 */
package app.signing.request;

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
import Contenedores.respuestas.RespuestaConsulta;
import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.RespuestaSolicitudMovil;
import Contenedores.respuestas.RespuestaValidacionPdf;
import Contenedores.respuestas.ResultadoFirmado;
import Contenedores.respuestas.ResultadoSimple;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;

import app.mibedex.MibedexSignatureClient;

import Codigos.SignatureFormat;

/**
 * Front end over MibedexSignatureClient. Every remote operation first checks whether the service is
 * available; if it is not, the method returns a placeholder built with false (or 0 for sizes) and
 * sends nothing. Each call creates fresh MibedexSignatureClient and SigningRequestFactory
 * instances, so nothing is kept between calls.
 */
public class SigningServiceClient {

    /**
     * Every method below that talks to the service calls this first, so each remote operation
     * makes two client calls on two separate client objects: this check, then the operation
     * itself.
     */
    private boolean isServiceAvailable() {
        MibedexSignatureClient elConsultante = new MibedexSignatureClient();
        return elConsultante.checkAvailability();
    }

    public int getMaxSizeWithApiKey() {

        // 0 comes back both when the service is unavailable and when the service itself reports a
        // limit of 0, so a caller cannot tell those two cases apart from the value alone.
        int elTamanoMaximo = 0;

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            // API-key-only variant: the factory's buildSignatureCertificateRequest supplies the
            // DatosParaObtenerParametroConApiKey that the size query needs.
            DatosParaObtenerParametroConApiKey losDatos = elMapeador.buildSignatureCertificateRequest();
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            elTamanoMaximo = elConsultante.getMaxSignSize(losDatos);
        }

        return elTamanoMaximo;
    }

    /**
     * Same shape as getMaxSizeWithApiKey, but buildTokenRequest adds the token and the client's
     * token-aware size query is used. An unavailable service again yields 0.
     */
    public int getMaxSizeWithApiKeyAndToken() {

        int elTamanoMaximo = 0;

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {

            SigningRequestFactory elMapeador = new SigningRequestFactory();
            DatosParaObtenerParametroConApiKeyYToken losDatos = elMapeador.buildTokenRequest();
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            elTamanoMaximo = elConsultante.getMaxSignSizeWithToken(losDatos);
        }

        return elTamanoMaximo;
    }

    public RespuestaValidacionPdf validateFile(String laRutaDelArchivo) {

        // This default is what the caller receives when the service is down. It is replaced only
        // by the client's response.
        RespuestaValidacionPdf laRespuesta = new RespuestaValidacionPdf(false);

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            // The path goes to the factory unchanged, and the request object is built there. This
            // method opens no file and does not check the path.
            ValidationRequest losDatos = elMapeador.buildDocumentRequest(laRutaDelArchivo);

            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.getDocumentData(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Token variant of validateFile with the same fallback. The request comes from
     * buildDocumentTokenRequest and is sent through getDocumentDataWithToken.
     */
    public RespuestaValidacionPdf validateFileAlternative(String laRutaDelArchivo) {

        RespuestaValidacionPdf laRespuesta = new RespuestaValidacionPdf(false);

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            ValidationWithTokenRequest losDatos = elMapeador.buildDocumentTokenRequest(laRutaDelArchivo);

            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.getDocumentDataWithToken(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Compares the code with each SignatureFormat value in turn: ODF, then OOXML, then PADES. Only
     * the PAdES branch passes laRazon on; the other two drop it. A code that matches none returns
     * the false response without even checking availability, so no request is sent.
     */
    public RespuestaSolicitudFirmaMovil signDocument(int elTipoDeFirma, String laRutaDelArchivo, int laExtensionDelArchivo, String laRazon, String elNombreDelDocumento) {

        RespuestaSolicitudFirmaMovil laRespuesta = new RespuestaSolicitudFirmaMovil(false);

        if (elTipoDeFirma == SignatureFormat.ODF.getValue()) {
            laRespuesta = requestOdfSignature(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
        } else if (elTipoDeFirma == SignatureFormat.OOXML.getValue()) {
            laRespuesta = requestOoxmlSignature(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
        } else if (elTipoDeFirma == SignatureFormat.PADES.getValue()) {
            laRespuesta = requestPdfSignature(laRutaDelArchivo, laExtensionDelArchivo, laRazon,elNombreDelDocumento);
        }

        return laRespuesta;
    }

    /**
     * Token twin of signDocument, with the same dispatch order and the same handling of laRazon.
     * It returns RespuestaSolicitudMovil from the WithToken methods, and an unknown code again
     * contacts nothing.
     */
    public RespuestaSolicitudMovil signDocumentWithToken(int elTipoDeFirma, String laRutaDelArchivo, int laExtensionDelArchivo, String laRazon, String elNombreDelDocumento) {

        RespuestaSolicitudMovil laRespuesta = new RespuestaSolicitudMovil(false);

        if (elTipoDeFirma == SignatureFormat.ODF.getValue()) {
            laRespuesta = requestOdfSignatureWithToken(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
        } else if (elTipoDeFirma == SignatureFormat.OOXML.getValue()) {
            laRespuesta = requestOoxmlSignatureWithToken(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
        } else if (elTipoDeFirma == SignatureFormat.PADES.getValue()) {
            laRespuesta = requestPdfSignatureWithToken(laRutaDelArchivo, laExtensionDelArchivo, laRazon,elNombreDelDocumento);
        }

        return laRespuesta;
    }

    /**
     * ODF and OOXML requests are both built by buildDocumentExtensionRequest. Only the
     * MibedexSignatureClient method they reach differs.
     */
    public RespuestaSolicitudFirmaMovil requestOdfSignature(String laRutaDelArchivo, int laExtensionDelArchivo, String elNombreDelDocumento) {

        RespuestaSolicitudFirmaMovil laRespuesta = new RespuestaSolicitudFirmaMovil(false);

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            // laExtensionDelArchivo and elNombreDelDocumento reach the factory as given; this
            // method does not check them.
            DocumentUploadRequest losDatos = elMapeador.buildDocumentExtensionRequest(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.requestOdfSignature(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Token variant of requestOdfSignature. It uses buildDocumentExtensionTokenRequest, the same
     * builder requestOoxmlSignatureWithToken uses, so only the final client call separates the
     * two.
     */
    public RespuestaSolicitudMovil requestOdfSignatureWithToken(String laRutaDelArchivo, int laExtensionDelArchivo, String elNombreDelDocumento) {

        RespuestaSolicitudMovil laRespuesta = new RespuestaSolicitudMovil(false);

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            DocumentUploadWithTokenRequest losDatos = elMapeador.buildDocumentExtensionTokenRequest(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.requestOdfSignatureWithToken(losDatos);
        }

        return laRespuesta;
    }

    /**
     * The request is built exactly as in requestOdfSignature; only the client method that receives
     * it differs.
     */
    public RespuestaSolicitudFirmaMovil requestOoxmlSignature(String laRutaDelArchivo, int laExtensionDelArchivo, String elNombreDelDocumento) {

        RespuestaSolicitudFirmaMovil laRespuesta = new RespuestaSolicitudFirmaMovil(false);

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            DocumentUploadRequest losDatos = elMapeador.buildDocumentExtensionRequest(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.requestOoxmlSignature(losDatos);
        }

        return laRespuesta;
    }

    /**
     * OOXML start with token: the same request as the ODF token path, sent to
     * requestOoxmlSignatureWithToken.
     */
    public RespuestaSolicitudMovil requestOoxmlSignatureWithToken(String laRutaDelArchivo, int laExtensionDelArchivo, String elNombreDelDocumento) {

        RespuestaSolicitudMovil laRespuesta = new RespuestaSolicitudMovil(false);

        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            DocumentUploadWithTokenRequest losDatos = elMapeador.buildDocumentExtensionTokenRequest(laRutaDelArchivo, laExtensionDelArchivo, elNombreDelDocumento);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.requestOoxmlSignatureWithToken(losDatos);
        }

        return laRespuesta;
    }

    /**
     * PAdES start: unlike the ODF and OOXML paths, the request also carries laRazon, so it is
     * built by buildDocumentReasonRequest and typed as PdfRequest.
     */
    public RespuestaSolicitudFirmaMovil requestPdfSignature(String laRutaDelArchivo, int laExtensionDelArchivo, String laRazon, String elNombreDelDocumento) {

        RespuestaSolicitudFirmaMovil laRespuesta = new RespuestaSolicitudFirmaMovil(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            PdfRequest losDatos = elMapeador.buildDocumentReasonRequest(laRutaDelArchivo, laExtensionDelArchivo, laRazon,elNombreDelDocumento);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.requestPdfSignature(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Token variant of requestPdfSignature. buildDocumentReasonTokenRequest builds the request
     * from the same four values.
     */
    public RespuestaSolicitudMovil requestPdfSignatureWithToken(String laRutaDelArchivo, int laExtensionDelArchivo, String laRazon, String elNombreDelDocumento) {

        RespuestaSolicitudMovil laRespuesta = new RespuestaSolicitudMovil(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            PdfWithTokenRequest losDatos = elMapeador.buildDocumentReasonTokenRequest(laRutaDelArchivo, laExtensionDelArchivo, laRazon,elNombreDelDocumento);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.requestPdfSignatureWithToken(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Same dispatch as signDocument, applied to the finishing step. The code chosen here decides
     * which client completion method receives losDatos. An unrecognised code returns
     * ResultadoFirmado(false) without any service call.
     */
    public ResultadoFirmado completeSignature(int elTipoDeFirma, ResultadoFirmaSolicitud losDatos) {

        ResultadoFirmado laRespuesta = new ResultadoFirmado(false);

        if (elTipoDeFirma == SignatureFormat.ODF.getValue()) {
            laRespuesta = completeOdfSignature(losDatos);
        } else if (elTipoDeFirma == SignatureFormat.OOXML.getValue()) {
            laRespuesta = completeOoxmlSignature(losDatos);
        } else if (elTipoDeFirma == SignatureFormat.PADES.getValue()) {
            laRespuesta = completePdfSignature(losDatos);
        }

        return laRespuesta;
    }

    /**
     * The three completion methods build an identical SignatureResultRequest from losDatos through
     * buildCompletionRequest; only the client call at the end differs.
     */
    public ResultadoFirmado completeOdfSignature(ResultadoFirmaSolicitud losDatos) {

        ResultadoFirmado laRespuesta = new ResultadoFirmado(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            SignatureResultRequest losDatosParaCompletar = elMapeador.buildCompletionRequest(losDatos);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.completeOdfSignature(losDatosParaCompletar);
        }

        return laRespuesta;
    }

    public ResultadoFirmado completeOoxmlSignature(ResultadoFirmaSolicitud losDatos) {

        ResultadoFirmado laRespuesta = new ResultadoFirmado(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            SignatureResultRequest losDatosParaCompletar = elMapeador.buildCompletionRequest(losDatos);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.completeOoxmlSignature(losDatosParaCompletar);
        }

        return laRespuesta;
    }

    public ResultadoFirmado completePdfSignature(ResultadoFirmaSolicitud losDatos) {

        ResultadoFirmado laRespuesta = new ResultadoFirmado(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            SignatureResultRequest losDatosParaCompletar = elMapeador.buildCompletionRequest(losDatos);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.completePdfSignature(losDatosParaCompletar);
        }

        return laRespuesta;
    }

    /**
     * Sends elCodigoDeError for request elIdSolicitud. Unlike completion it does not depend on the
     * format, and no token variant of it appears here.
     */
    public ResultadoSimple completeNegativeSignature(int elCodigoDeError, int elIdSolicitud) {

        ResultadoSimple laRespuesta = new ResultadoSimple(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            // The factory's buildStatusRequest is what yields the SignatureCompletionRequest sent
            // below.
            SignatureCompletionRequest losDatos = elMapeador.buildStatusRequest(elCodigoDeError, elIdSolicitud);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.completeNegativeSignature(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Asks whether request elIdSolicitud has finished signing. The request is built by
     * buildResultRequest from the id alone, and an unavailable service yields
     * RespuestaConsulta(false).
     */
    public RespuestaConsulta checkSignatureCompleted(int elIdSolicitud) {

        RespuestaConsulta laRespuesta = new RespuestaConsulta(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            SignatureStatusRequest losDatos = elMapeador.buildResultRequest(elIdSolicitud);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.checkSignatureCompleted(losDatos);
        }

        return laRespuesta;
    }

    /**
     * Token variant of checkSignatureCompleted, with the same false fallback, using
     * buildResultTokenRequest and the client's token-aware query.
     */
    public RespuestaConsulta checkSignatureCompletedWithToken(int elIdSolicitud) {

        RespuestaConsulta laRespuesta = new RespuestaConsulta(false);
        boolean estaDisponible = isServiceAvailable();

        if (estaDisponible) {
            SigningRequestFactory elMapeador = new SigningRequestFactory();
            SignatureStatusWithTokenRequest losDatos = elMapeador.buildResultTokenRequest(elIdSolicitud);
            MibedexSignatureClient elConsultante = new MibedexSignatureClient();
            laRespuesta = elConsultante.checkSignatureCompletedWithToken(losDatos);
        }

        return laRespuesta;
    }

}
