package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Peticion de autenticacion
 */
public class PeticionAutenticacion implements Serializable{
    /**
     * apiKey is the first constructor argument here but the last one in the other Peticion
     * classes.
     */
    @SerializedName("ApiKey")
    String apiKey; 
    
    @SerializedName("DatosParaCompletarAutenticacion")
    ResultadoAutenticacion datosParaCompletarAutenticacion; 
    
  /**
   * Constructor 
   * @param elApiKey Es la api key del servicio
   * @param fueExitosa es un boolean que indica si termino la operacion
   * @param laIdentificacion es la identificacion del usuario
   * @param elCertificadoDeFirma es un String con el certificado de firma del usuario
   * @param elIdSolicitud es un int con el Id de la solicitud
   * @param elCodigoDeError es un int que indica el error
   * @param elHashFirmado es un String que contiene el hash firmado
   */

    public PeticionAutenticacion(String elApiKey,boolean fueExitosa, String laIdentificacion, String elCertificadoDeFirma, int elIdSolicitud, int elCodigoDeError, String elHashFirmado) {
        // Builds the nested ResultadoAutenticacion from the remaining arguments in the same order.
        // apiKey stays at the outer level beside it.
        this.datosParaCompletarAutenticacion= new ResultadoAutenticacion(fueExitosa, laIdentificacion, elCertificadoDeFirma, elIdSolicitud, elCodigoDeError, elHashFirmado);
        this.apiKey = elApiKey;    
    }
      
}
