/*
 * Builds signing request results: success carries the signed hash, the request id and the no-error
 * code, while failure keeps the caller's error code and request id with a null hash.
 */
package app.core.signing;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;

import Codigos.ClientErrorCode;

import org.apache.log4j.Logger;

public class SigningResults {
	static final Logger logger = Logger.getLogger(SigningResults.class);

    public ResultadoFirmaSolicitud signedSuccess(String elHashFirmado, int elIdSolicitud){
        int elCodigoDeError = ClientErrorCode.SinErrores.getValue();
        return new ResultadoFirmaSolicitud(true, elCodigoDeError, elHashFirmado, elIdSolicitud);
    }
    
    public ResultadoFirmaSolicitud signedError(int elCodigoDeError, int elIdSolicitud){
        return new ResultadoFirmaSolicitud(false, elCodigoDeError, null, elIdSolicitud);
    }
}
