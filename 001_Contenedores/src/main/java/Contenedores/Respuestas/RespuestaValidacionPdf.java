package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RespuestaValidacionPdf implements Serializable{
    @SerializedName("Formato")
    public String formato;
    /**
     * The size is held as a String, not a number.
     */
    @SerializedName("Tamano")
    public String tamano; 
    @SerializedName("FueExitosa")
    public boolean exitosa;
    @SerializedName("SiEsPdf")
    public boolean siEsPdf;
    /**
     * The annotation text differs from the field name, so renaming the field does not change it.
     */
    @SerializedName("ExisteUnValidacionFallida")
    public boolean existeValidacionFallida;
    @SerializedName("MensajeValidacionFallida")
    public String mensajeValidacionFallida;
    /**
     * tipoDeFirma and tipoDeFormato are bare ints; their codes are not defined in this class.
     */
    @SerializedName("TipoDeFirma")
    public int tipoDeFirma;
    @SerializedName("TipoDeFormato")
    public int tipoDeFormato;
     /**
     * Constructor con el indicador de exito
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     */
    public RespuestaValidacionPdf(boolean fueExitosa) {
        // Format, size and message stay null, and both type codes stay 0, which is the same as an
        // explicit 0 code.
        this.exitosa = fueExitosa;
    }
   
   /**
    * Constructor de RespuestaValidacionPdf
    * @param elFormato es el formato del pdf
    * @param elTamano es el tamaño del pdf
    * @param fueExitosa es un booleano que indica si todo fue exitoso
    * @param siEsPdf es un boolean que indica si es pdf
    * @param existeUnValidacionFallida es un boolean que indica si existe alguna validacion fallida
    * @param elMensajeValidacionFallida es un String que contiene algun mensaje de error
    * @param elTipoDeFirma es un int que indica el tipo de firma  
    * @param elTipoDeFormato es un int que indica el formato del pdf
    */
   public RespuestaValidacionPdf(String elFormato, String elTamano, boolean fueExitosa, boolean siEsPdf, boolean existeUnValidacionFallida, String elMensajeValidacionFallida, int elTipoDeFirma, int elTipoDeFormato){
      this.formato = elFormato;
      this.tamano = elTamano;
      this.exitosa = fueExitosa;
      this.siEsPdf = siEsPdf;
      this.existeValidacionFallida = existeUnValidacionFallida;
      this.mensajeValidacionFallida = elMensajeValidacionFallida;
      this.tipoDeFirma = elTipoDeFirma;
      this.tipoDeFormato = elTipoDeFormato;
    }  
}
