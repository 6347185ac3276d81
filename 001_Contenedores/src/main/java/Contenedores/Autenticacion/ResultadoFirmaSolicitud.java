package Contenedores.Autenticacion;

/**
 * Adds the request id to ResultadoFirma. The constructor relies on ResultadoFirma's empty
 * constructor and assigns the inherited fields directly.
 */
public class ResultadoFirmaSolicitud extends ResultadoFirma{
    
    public int idSolicitud; 
    
    /**
     * Constructor con parametros
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     * @param elCodigoDeError es un int que indica el codigo del error
     * @param elHashFirmado es un String que contiene el hash firmado
     * @param elIdSolicitud es un int que indica el ID de solicitud
     */

    public ResultadoFirmaSolicitud(boolean fueExitosa, int elCodigoDeError, String elHashFirmado, int elIdSolicitud) {
        this.exitosa = fueExitosa;
        this.codigoDeError = elCodigoDeError;
        this.hashFirmado = elHashFirmado;
        this.idSolicitud=elIdSolicitud;

    }
}
