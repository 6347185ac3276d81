package Mapeo.Autenticacion;

import Contenedores.Autenticacion.Dispositivo;
import Contenedores.Autenticacion.ResultadoFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.Respuestas.RegisterDeviceResponse;

import Codigos.ClientErrorCode;

import org.apache.log4j.Logger;

/**
 * <p>
 * The AuthResults class is used for building operation results.
 * </p>
 * 
 */
public class AuthResults {
	static final Logger logger = Logger.getLogger(AuthResults.class);

    /**
     * Gets a successful result for a request.
     */
    public ResultadoFirmaSolicitud authSuccess(String elHashFirmado, int elIdSolicitud){
        // A success always carries the SinErrores code together with the signed hash.
        int elCodigoDeError = ClientErrorCode.SinErrores.getValue();
        return new ResultadoFirmaSolicitud(true, elCodigoDeError, elHashFirmado, elIdSolicitud);
    }
    
    /**
     * Gets an error result for a failed request.
     */
    public ResultadoFirmaSolicitud authError(int elCodigoDeError, int elIdSolicitud){
        // An error carries a null hash, so callers should read the hash only when the success flag
        // is true.
        return new ResultadoFirmaSolicitud(false, elCodigoDeError, null, elIdSolicitud);
    }
    
    /**
     * Gets a successful result without a request id.
     */
    public ResultadoFirma authTokenSuccess(String elHashFirmado){
        int elCodigoDeError = ClientErrorCode.SinErrores.getValue();
        // Same rule as authSuccess, but with no request id, for token-based flows.
        return new ResultadoFirma(true, elCodigoDeError, elHashFirmado);
    }
    
    /**
     * Gets an error result without a request id.
     */
    public ResultadoFirma authTokenError(int elCodigoDeError){
        return new ResultadoFirma(false, elCodigoDeError, null);
    }

    /**
     * Copies only model, brand and name from the registration response into the Dispositivo.
     */
    public Dispositivo toResponse(RegisterDeviceResponse losDatos) {
        return new Dispositivo(losDatos.model, losDatos.brand, losDatos.name);
    }
}
