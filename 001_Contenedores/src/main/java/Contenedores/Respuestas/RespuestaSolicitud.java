package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Same time limit, request id and success flag as RespuestaSolicitudFirma, but without the hash or
 * expiry text.
 */
public class RespuestaSolicitud implements Serializable{
    
    @SerializedName("TiempoMaximoDeFirma")
    public int tiempoMaximoDeFirma;
    @SerializedName("IdSolicitud")
    public int  idSolicitud;
    @SerializedName("FueExitosa")
    public boolean exitosa; 
    
    /**
     * Constructor por defecto de RespuestaSolicitud
     */
    public RespuestaSolicitud() {
        
    }
  /**
   * Constructor con parametros 
   * @param elTiempoMaximoDeFirma Es el tiempo maximo de firma
   * @param elIdSolicitud Es el ID de la solicitud
   * @param fueExitosa Indica si la solicitud fue exitosa
   * 
   */
  public RespuestaSolicitud(int elTiempoMaximoDeFirma, int elIdSolicitud, boolean fueExitosa){
      // The empty constructor above is the one RespuestaSolicitudMovil calls implicitly, so it
      // must stay.
      this.tiempoMaximoDeFirma = elTiempoMaximoDeFirma;
      this.idSolicitud=elIdSolicitud;
      this.exitosa=fueExitosa;
    }   
    
}
