/*
 * Builds signing request results: plainSuccess pairs the signed hash and request id with the
 * no-error code, and plainError keeps the caller's error code with a null hash.
 */
package app.core.plain;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;

import Codigos.ClientErrorCode;

public class PlainResults {

    public ResultadoFirmaSolicitud plainSuccess(String elHashFirmado, int elIdSolicitud){
        int elCodigoDeError = ClientErrorCode.SinErrores.getValue();
        return new ResultadoFirmaSolicitud(true, elCodigoDeError, elHashFirmado, elIdSolicitud);
    }
    
    public ResultadoFirmaSolicitud plainError(int elCodigoDeError, int elIdSolicitud){
        return new ResultadoFirmaSolicitud(false, elCodigoDeError, null, elIdSolicitud);
    }
}
