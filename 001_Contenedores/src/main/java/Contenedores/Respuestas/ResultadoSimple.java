package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * With the no-argument constructor, exitosa stays false; ResultadoFirmado relies on that
 * constructor implicitly.
 */
public class ResultadoSimple implements Serializable{
    @SerializedName("FueExitosa")
    public boolean exitosa;
    
    /**
    * Constructor por defecto
    */
    public ResultadoSimple() {
     //// Vacio
    }

    /**
     * Constructor con parametros
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     */
    public ResultadoSimple(boolean fueExitosa) {
        this.exitosa = fueExitosa;
    }
   
}
