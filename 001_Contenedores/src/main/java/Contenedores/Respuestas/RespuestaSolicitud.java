package Contenedores.respuestas;

import com.a.a.a.c_2;
import java.io.Serializable;

/**
 * Same time limit, request id and success flag as RespuestaSolicitudFirma, but without the hash or
 * expiry text.
 */
public class RespuestaSolicitud implements Serializable{
    
    @c_2(a = "TiempoMaximoDeFirma")
    public int tiempoMaximoDeFirma;
    @c_2(a = "IdSolicitud")
    public int  idSolicitud;
    @c_2(a = "FueExitosa")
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
