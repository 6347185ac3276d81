package Contenedores.respuestas;

import com.a.a.a.c_2;
import java.io.Serializable;

public class RespuestaValidacionPdf implements Serializable{
    @c_2(a = "Formato")
    public String formato;
    /**
     * The size is held as a String, not a number.
     */
    @c_2(a = "Tamano")
    public String tamano; 
    @c_2(a = "FueExitosa")
    public boolean exitosa;
    @c_2(a = "SiEsPdf")
    public boolean siEsPdf;
    /**
     * The annotation text differs from the field name, so renaming the field does not change it.
     */
    @c_2(a = "ExisteUnValidacionFallida")
    public boolean existeValidacionFallida;
    @c_2(a = "MensajeValidacionFallida")
    public String mensajeValidacionFallida;
    /**
     * tipoDeFirma and tipoDeFormato are bare ints; their codes are not defined in this class.
     */
    @c_2(a = "TipoDeFirma")
    public int tipoDeFirma;
    @c_2(a = "TipoDeFormato")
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
