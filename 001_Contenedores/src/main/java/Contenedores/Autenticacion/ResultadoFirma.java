package Contenedores.Autenticacion;

/**
 * Not Serializable and unannotated, unlike the respuestas and peticiones classes. The empty
 * constructor is required by ResultadoFirmaSolicitud.
 */
public class ResultadoFirma {
    public boolean exitosa;
    public int codigoDeError;
    public String hashFirmado; 
    
    
    /**
     * Constructor por defecto 
     */
    public ResultadoFirma(){
    //Seria vacio 
    }
    /**
     * Constructor con parametros
     * @param fueExitosa es un boolean que indica si la operacion fue exitosa
     * @param elCodigoDeError es un int que indica el codigo del error
     * @param elHashFirmado es un String que contiene el hash firmado
     */
    public ResultadoFirma(boolean fueExitosa, int elCodigoDeError, String elHashFirmado) {
        this.exitosa = fueExitosa;
        this.codigoDeError = elCodigoDeError;
        this.hashFirmado = elHashFirmado;

    }
    
   
}
