package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Repeats the FueExitosa and DocumentoFirmado fields instead of extending ResultadoSimple, so
 * changes made there do not reach this class.
 */
public class RespuestaConsulta implements Serializable{
    
    @SerializedName("FueExitosa")
    public boolean exitosa;
    
    
    @SerializedName("ResultadoConsulta")
    public int resultadoConsulta;
    
    @SerializedName("MensajeDeError")
    public String mensajeDeError;
    
    @SerializedName("DocumentoFirmado")
    public String documentoFirmado;

    /**
    * Constructor con el indicador de exito
    * @param fueExitosa es un booleano que indica si la operacion fue exitosa
    */
    public RespuestaConsulta(boolean fueExitosa) {
        // resultadoConsulta stays 0 and both Strings stay null. That 0 cannot be told apart from
        // an explicit zero result.
        this.exitosa = fueExitosa;
    }
    
    
    /**
     * Constructor con parametros
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     * @param elResultadoConsulta es el resultado de consulta
     * @param elMensajeDeError es un String que contiene el mensaje de error si lo hubiera
     * @param elDocumentoFirmado es el documento firmado si hubiera
     */
    public RespuestaConsulta(boolean fueExitosa, int elResultadoConsulta, String elMensajeDeError, String elDocumentoFirmado) {
        this.exitosa = fueExitosa;
        this.resultadoConsulta = elResultadoConsulta;
        this.mensajeDeError = elMensajeDeError;
        this.documentoFirmado = elDocumentoFirmado;
    } 
}
