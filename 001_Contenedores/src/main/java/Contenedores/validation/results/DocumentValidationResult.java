/*
 * Top-level Gson result of validating a document: success and failure flags with a message, the
 * document's name, size and format, and the full ValidationReport. The one-argument constructor
 * sets only successful, leaving every other field null or false.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DocumentValidationResult implements Serializable {

    @SerializedName("FueExitosa")
    public boolean successful;

    /**
     * Held apart from successful, so a reply can be successful and still report a failed
     * validation.
     */
    @SerializedName("ExisteUnValidacionFallida")
    public boolean failedValidationExists;

    @SerializedName("MensajeValidacionFallida")
    public String failedValidationMessage;

    @SerializedName("NombreDelDocumento")
    public String documentName;

    /**
     * Size and format stay strings exactly as received, and nothing here converts them to numbers.
     */
    @SerializedName("Tamano")
    public String size;

    @SerializedName("Formato")
    public String format;

    @SerializedName("RespuestaAlValidarElDocumento")
    public ValidationReport validationResponse;

    public DocumentValidationResult(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public DocumentValidationResult(boolean fueExitosa,boolean existeUnValidacionFallida,String elMensajeValidacionFallida,String elNombreDelDocumento,String elTamano,String elFormato,ValidationReport laRespuestaAlValidarElDocumento) {
        successful = fueExitosa;
        failedValidationExists = existeUnValidacionFallida;
        failedValidationMessage = elMensajeValidacionFallida;
        documentName = elNombreDelDocumento;
        size = elTamano;
        format = elFormato;
        validationResponse = laRespuestaAlValidarElDocumento;
    }

}
