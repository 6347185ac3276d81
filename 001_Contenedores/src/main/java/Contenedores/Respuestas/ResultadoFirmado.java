package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Inherits exitosa and adds the signed document. Both constructors implicitly call
 * ResultadoSimple() before assigning.
 */
public class ResultadoFirmado extends ResultadoSimple implements Serializable{
    @SerializedName("DocumentoFirmado")
    public String documentoFirmado;
    
    

    /**
     * Constructor con parametros
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     */
    public ResultadoFirmado(boolean fueExitosa) {
        // With this constructor, documentoFirmado stays null.
        this.exitosa = fueExitosa;
    }

    /**
     * Constructor con parametros
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     * @param elDocumentoFirmado es un String que contiene el archivo firmado
     */
    public ResultadoFirmado(boolean fueExitosa, String elDocumentoFirmado) {
        this.exitosa = fueExitosa;
        this.documentoFirmado = elDocumentoFirmado;
    }

   
}
