package Mapeo.Datos;

import Contenedores.Autenticacion.ResultadoFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.Autenticacion.Dispositivo;
import Contenedores.Firma.DeviceRegistration;

import Codigos.ClientErrorCode;

import org.apache.log4j.Logger;

/**
 * <p>
 * The VerifyResults class is used for building operation results.
 * </p>
 * 
 */
public class VerifyResults {
	static final Logger logger = Logger.getLogger(VerifyResults.class);

    /**
     * Used for getting a successful result for a request.
     */
    public ResultadoFirmaSolicitud verifySuccess(String elHashFirmado, int elIdSolicitud) {
        // A success always pairs the SinErrores code with the signed hash and the request id.
        int elCodigoDeError = ClientErrorCode.SinErrores.getValue();
        return new ResultadoFirmaSolicitud(true, elCodigoDeError, elHashFirmado, elIdSolicitud);
    }

    /**
     * Used for getting an error result for a failed request.
     */
    public ResultadoFirmaSolicitud verifyError(int elCodigoDeError, int elIdSolicitud) {
        // An error result has a null hash, so callers read the hash only when the success flag is
        // true.
        return new ResultadoFirmaSolicitud(false, elCodigoDeError, null, elIdSolicitud);
    }

    /**
     * Used for getting a successful result without a request id.
     */
    public ResultadoFirma verifyTokenSuccess(String elHashFirmado) {
        int elCodigoDeError = ClientErrorCode.SinErrores.getValue();
        // Same rule as verifySuccess, with no request id.
        return new ResultadoFirma(true, elCodigoDeError, elHashFirmado);
    }

    /**
     * Used for getting an error result without a request id.
     */
    public ResultadoFirma verifyTokenError(int elCodigoDeError) {
        return new ResultadoFirma(false, elCodigoDeError, null);
    }

    /**
     * Copies only model, brand and name from the device registration.
     */
    public Dispositivo toResponse(DeviceRegistration losDatos) {
        return new Dispositivo(losDatos.model, losDatos.brand, losDatos.name);
    }
}
