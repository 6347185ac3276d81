package app.signing2;

import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.validation.results.DocumentValidationResult;
import Contenedores.validation.ValidateRequest;
import Contenedores.validation.ValidateWithTokenRequest;

import mibedex.client2.MibedexClient;

/**
 * Esta clase es una fachada para comunicarse con el modulo de
 * firma. Esta capa ayuda a salir de la capa de la app
 */
public class SignatureFacade {

    /**
     * Builds a fresh MibedexClient for each check, and every public method checks first, so each
     * operation uses two separate clients.
     */
    private boolean isAvailable() {
        MibedexClient elConsultante = new MibedexClient();
        return elConsultante.isServiceAvailable();
    }
    /**
     * Obtener el máximo tamaño permitido para enviar a firmar
     * o validar
     *
     * @return int entero con el máximo tamaño en bytes
     */
    public int getMaxSize() {
        // Stays 0 when the service is unavailable, so callers cannot tell an outage from a zero
        // limit.
        int elTamanoMaximo = 0;
        boolean estaDisponible = isAvailable();
        if (estaDisponible) {
            DataMapper elMapeador = new DataMapper();
            DatosParaObtenerParametroConApiKey losDatos = elMapeador.buildApiKeyData();
            MibedexClient elConsultante = new MibedexClient();
            elTamanoMaximo = elConsultante.getMaxSizeForDocuments(losDatos);
        }
        return elTamanoMaximo;
    }

    /**
     * Obtener el máximo tamaño permitido para enviar a validar con token
     *
     * @return int entero con el máximo tamaño en bytes
     */
    public int getMaxSizeWithToken() {
        // Same fallback as getMaxSize: 0 means either the service is unavailable or it returned 0.
        int elTamanoMaximo = 0;
        boolean estaDisponible = isAvailable();
        if (estaDisponible) {
            DataMapper elMapeador = new DataMapper();
            DatosParaObtenerParametroConApiKeyYToken losDatos = elMapeador.buildApiKeyTokenData();
            MibedexClient elConsultante = new MibedexClient();
            elTamanoMaximo = elConsultante.getMaxSizeForDocumentsWithToken(losDatos);
        }
        return elTamanoMaximo;
    }

    /**
     * Envía el documento a validar con el certificado de firma
     *
     * @return el resultado de la validación, negativo si el servicio no está disponible
     */
    public DocumentValidationResult validateDocument(String laRutaDelArchivo,
                                         String elNombreDelDocumento) {
        // Returned as-is when the service is unavailable; in that case the document file is never
        // read.
        DocumentValidationResult laRespuesta = new DocumentValidationResult(false);
        boolean estaDisponible = isAvailable();
        if (estaDisponible) {
            DataMapper elMapeador = new DataMapper();
            ValidateRequest losDatos = elMapeador.buildValidationRequest(laRutaDelArchivo, elNombreDelDocumento);
            MibedexClient elConsultante = new MibedexClient();
            laRespuesta = elConsultante.validateDocument(losDatos);
        }
        return laRespuesta;
    }

    /**
     * Envía el documento a validar con el token
     *
     * @return el resultado de la validación, negativo si el servicio no está disponible
     */
    public DocumentValidationResult validateDocumentWithToken(String laRutaDelArchivo,
                                                  String elNombreDelDocumento) {
        // As in sign, without the service the file is not read and this false result is returned.
        DocumentValidationResult laRespuesta = new DocumentValidationResult(false);
        boolean estaDisponible = isAvailable();
        if (estaDisponible) {
            DataMapper elMapeador = new DataMapper();
            ValidateWithTokenRequest losDatos = elMapeador.buildTokenValidationRequest(laRutaDelArchivo, elNombreDelDocumento);
            MibedexClient elConsultante = new MibedexClient();
            laRespuesta = elConsultante.validateDocumentWithToken(losDatos);
        }
        return laRespuesta;
    }
}
