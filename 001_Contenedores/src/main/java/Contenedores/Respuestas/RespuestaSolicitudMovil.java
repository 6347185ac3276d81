package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Extends RespuestaSolicitud, not RespuestaSolicitudFirma, so it carries no hash or expiry text.
 */
public class RespuestaSolicitudMovil extends RespuestaSolicitud implements Serializable{
    
    @SerializedName("TieneFirmaMovil")
    public boolean tieneFirmaMovil;
    @SerializedName("TiempoDeEsperaParaConsultarLaFirmaEnSegundos")
    public int tiempoDeEsperaParaConsultarLaFirmaEnSegundos;
    
    /**
     * Constructor con el indicador de exito
     * @param fueExitosa indica si la solicitud fue exitosa
     */
    public RespuestaSolicitudMovil(boolean fueExitosa) {
        // Other fields keep their defaults: tieneFirmaMovil is false and both ints are 0.
        this.exitosa = fueExitosa;
    }
    
    /**
     * Constructor por parametros
     * @param elTiempoMaximoDeFirma Es el tiempo maximo de firma
     * @param elIdSolicitud Es el ID de la solicitud
     * @param fueExitosa Indica si la solicitud fue exitosa
     * @param tieneFirmaMovil En caso de tener una firma movil
     * @param elTiempoDeEsperaParaConsultarLaFirmaEnSegundos El tiempo de espera para consultar la firma en segundos
     */
   public RespuestaSolicitudMovil(int elTiempoMaximoDeFirma, int elIdSolicitud, boolean fueExitosa, boolean tieneFirmaMovil, int elTiempoDeEsperaParaConsultarLaFirmaEnSegundos){
      // Sets the inherited fields directly; the three-argument parent constructor is bypassed.
      this.tiempoMaximoDeFirma = elTiempoMaximoDeFirma;
      this.idSolicitud = elIdSolicitud;
      this.exitosa = fueExitosa;
      this.tieneFirmaMovil = tieneFirmaMovil;
      this.tiempoDeEsperaParaConsultarLaFirmaEnSegundos = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
    }
}
