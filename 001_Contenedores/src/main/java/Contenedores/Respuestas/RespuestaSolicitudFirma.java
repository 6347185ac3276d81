package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RespuestaSolicitudFirma implements Serializable{
    @SerializedName("TiempoMaximoDeFirma")
    public int tiempoMaximoDeFirma;
    @SerializedName("IdSolicitud")
    public int  idSolicitud;
    @SerializedName("HashAFirmar")
    public String hashAFirmar;
    @SerializedName("FueExitosa")
    public boolean exitosa; 
    @SerializedName("DebeInformarVencimiento")
    public boolean debeInformarVencimiento;
    @SerializedName("TextoVencimiento")
    public String textoVencimiento;
    
    
    
   /**
    * RespuestaSolicitudFirmaMovil's constructors call this one implicitly, so removing it breaks
    * that subclass.
    */
   public RespuestaSolicitudFirma() {
        
    }
    
    /**
     * Constructor con parametros
     * @param elTiempoMaximoDeFirma es el tiempo maximo de firma
     * @param elIdSolicitud es el ID de la solicitud 
     * @param elHashAFirmar es el hash del archivo a firmar
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     * @param debeInformarVencimiento es un boolean que indica si debe informar el vencimiento
     * @param elTextoVencimiento es un String con el texto del vencimiento
     */
  public RespuestaSolicitudFirma(int elTiempoMaximoDeFirma, int elIdSolicitud, String elHashAFirmar, boolean fueExitosa, boolean debeInformarVencimiento, String elTextoVencimiento){
      // Two adjacent booleans and two Strings sit in the parameter list. A swapped argument still
      // compiles, so keep call sites in this order.
      this.tiempoMaximoDeFirma = elTiempoMaximoDeFirma;
      this.idSolicitud=elIdSolicitud;
      this.hashAFirmar=elHashAFirmar;
      this.exitosa=fueExitosa;
      this.debeInformarVencimiento=debeInformarVencimiento;
      this.textoVencimiento=elTextoVencimiento;
    }   
    
}
