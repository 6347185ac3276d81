package Contenedores.respuestas;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Adds the mobile-signature flag and the polling wait to RespuestaSolicitudFirma. The wait is in
 * seconds, as the field and annotation names state.
 */
public class RespuestaSolicitudFirmaMovil extends RespuestaSolicitudFirma implements Serializable{
    @SerializedName("TieneFirmaMovil")
    public boolean tieneFirmaMovil;
    @SerializedName("TiempoDeEsperaParaConsultarLaFirmaEnSegundos")
    public int tiempoDeEsperaParaConsultarLaFirmaEnSegundos;
    
    /**
     * Constructor con el indicador de exito
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     */
   
    public RespuestaSolicitudFirmaMovil(boolean fueExitosa) {
        // Only exitosa is set; every other field keeps its default of 0, false or null.
        this.exitosa = fueExitosa;
    }
    
    /**
     * Constructor con parametros
     * @param elTiempoMaximoDeFirma es el tiempo maximo de firma
     * @param elIdSolicitud es el ID de la solicitud
     * @param elHashAFirmar es el hash del archivo por firmar
     * @param fueExitosa es un booleano que indica si la operacion fue exitosa
     * @param debeInformarVencimiento es un boolean que indica si debe informar el vencimiento
     * @param elTextoVencimiento es un String con el texto del vencimiento
     * @param tieneFirmaMovil es un boolean que indica si tiene firma movil
     * @param elTiempoDeEsperaParaConsultarLaFirmaEnSegundos es el tiempo de espera en segundos para consultar la firma
     */
   public RespuestaSolicitudFirmaMovil(int elTiempoMaximoDeFirma, int elIdSolicitud, String elHashAFirmar, boolean fueExitosa, boolean debeInformarVencimiento, String elTextoVencimiento, boolean tieneFirmaMovil, int elTiempoDeEsperaParaConsultarLaFirmaEnSegundos){
      // Assigns the inherited fields directly instead of calling the six-argument parent
      // constructor, so anything added there is not run here.
      this.tiempoMaximoDeFirma = elTiempoMaximoDeFirma;
      this.idSolicitud = elIdSolicitud;
      this.hashAFirmar = elHashAFirmar;
      this.exitosa = fueExitosa;
      this.debeInformarVencimiento = debeInformarVencimiento;
      this.textoVencimiento = elTextoVencimiento;
      this.tieneFirmaMovil = tieneFirmaMovil;
      this.tiempoDeEsperaParaConsultarLaFirmaEnSegundos = elTiempoDeEsperaParaConsultarLaFirmaEnSegundos;
    }
}
