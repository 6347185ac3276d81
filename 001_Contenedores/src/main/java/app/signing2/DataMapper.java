package app.signing2;

import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.validation.ValidateRequest;
import Contenedores.validation.ValidateWithTokenRequest;
import Contenedores.validation.ValidationData;
import Contenedores.validation.ValidationDataWithToken;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;

import app.session.AppState;

import org.apache.log4j.Logger;

/**
 * Clase que contiene los metodos para generar los datos de entrada de las
 * opciones del servicio de mibedex
 */
public class DataMapper {
    final static Logger log = Logger.getLogger(DataMapper.class);
    /**
     * Shared by every request built in this class and sent with each of them.
     */
    private static String apiKey = "YOUR_API_KEY";

    /**
     * Se aprovecha que ya tenemos las propiedades en AppState, podemos obtener
     * todos los datos de ahi
     * de requerir más información lo que hay que hacer es en AppState u otro
     * lugar, setear
     * esa información y obtenerlo de ahi al llenar los parametros de cada
     * método
     */
    public DatosParaObtenerParametroConApiKey buildApiKeyData() {
        // If encoding fails, the error is only logged and the request still goes out with an empty
        // certificate.
        String elCertificadoDeFirma = "";
        try {
            elCertificadoDeFirma =
                    Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
        } catch (CertificateEncodingException laExcepcion) {
            log.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a " +
                    "String en mibedex.", laExcepcion);
        }
        String laIdentificacion = AppState.getInstance().holderId;
        return new DatosParaObtenerParametroConApiKey(elCertificadoDeFirma, laIdentificacion, apiKey);

    }

    /**
     * Se aprovecha que ya tenemos las propiedades en AppState, podemos obtener
     * todos los datos de ahi
     * de requerir más información lo que hay que hacer es en AppState u otro
     * lugar, setear
     * esa información y obtenerlo de ahi al llenar los parametros de cada
     * método
     */
    public DatosParaObtenerParametroConApiKeyYToken buildApiKeyTokenData() {
        // The token variant always sends an empty certificate; the user name and auth token go
        // with it.
        String elCertificadoDeFirma = "";
        String laIdentificacion = AppState.getInstance().holderId;
        String elToken = AppState.getInstance().authToken;
        return new DatosParaObtenerParametroConApiKeyYToken(elCertificadoDeFirma, laIdentificacion, elToken, apiKey);
    }

    /**
     * Se aprovecha que ya tenemos las propiedades en AppState, podemos obtener
     * todos los datos de ahi
     * de requerir más información lo que hay que hacer es en AppState u otro
     * lugar, setear
     * esa información y obtenerlo de ahi al llenar los parametros de cada
     * método
     */
    public ValidateRequest
    buildValidationRequest(String laRutaDelArchivo, String
            elNombreDelDocumento) {
        // Same fallback as buildApiKeyData: an encoding failure leaves the certificate empty.
        String elCertificadoDeFirma = "";
        try {
            elCertificadoDeFirma =
                    Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
        } catch (CertificateEncodingException laExcepcion) {
            log.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a " +
                    "String en mibedex.", laExcepcion);
        }
        String laIdentificacion = AppState.getInstance().holderId;
        // Empty string if the file cannot be read; the request is built anyway.
        String elDocumento = readDocumentBase64(laRutaDelArchivo);
        ValidationData losDatosParaValidar = new ValidationData(elCertificadoDeFirma,
                laIdentificacion, elDocumento,
                elNombreDelDocumento);
        return new ValidateRequest(losDatosParaValidar, apiKey);
    }

    /**
     * Se aprovecha que ya tenemos las propiedades en AppState, podemos obtener
     * todos los datos de ahi
     * de requerir más información lo que hay que hacer es en AppState u otro
     * lugar, setear
     * esa información y obtenerlo de ahi al llenar los parametros de cada
     * método
     */
    public ValidateWithTokenRequest
    buildTokenValidationRequest(String laRutaDelArchivo, String
            elNombreDelDocumento) {
        // The certificate is always empty here, as in buildApiKeyTokenData.
        String elCertificadoDeFirma = "";
        String laIdentificacion = AppState.getInstance().holderId;
        String elDocumento = readDocumentBase64(laRutaDelArchivo);
        String elToken = AppState.getInstance().authToken;
        ValidationDataWithToken losDatosParaValidarConToken =
                new ValidationDataWithToken(elCertificadoDeFirma,
                        laIdentificacion, elDocumento, elNombreDelDocumento,
                        elToken);
        return new ValidateWithTokenRequest(losDatosParaValidarConToken, apiKey);
    }

    /**
     * Lee el documento de la ruta indicada y lo devuelve en base64;
     * si falla la lectura devuelve una cadena vacía
     */
    private String readDocumentBase64(String laRutaDelArchivo) {
        // The whole file is loaded into memory before encoding. Base64 gives 4 characters per 3
        // bytes, rounded up, so a 3,000,000-byte file becomes 4,000,000 characters.
        byte[] elDocumentoEnArregloDeByte = {};
        String elDocumento = "";
        try {
            File elArchivo = new File(laRutaDelArchivo);
            elDocumentoEnArregloDeByte = Files.readAllBytes(elArchivo.toPath());
            elDocumento = Base64.getEncoder().encodeToString(elDocumentoEnArregloDeByte);
        } catch (Exception laExcepcion) {
            log.error("Ocurrió un error al intentar convertir el documento en " +
                    "base64 al mapear los datos en la opción de validacion en mibedex.",
                    laExcepcion);
        }
        return elDocumento;
    }
}
