package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Fields are package-private with no getters, so outside Contenedores.peticiones they can only be
 * set through the constructor.
 */
public class ResultadoAutenticacion implements Serializable{
    @SerializedName("FueExitosa")
    boolean exitosa;
    
    @SerializedName("Identificacion")
    String identificacion;
    
    @SerializedName("CertificadoDeFirma")
    String certificadoDeFirma;
    
    @SerializedName("IdSolicitud")
    int idSolicitud;
    
    @SerializedName("CodigoDeError")
    int codigoDeError; 
    
    @SerializedName("HashFirmado")
    String hashFirmado; 

    /**
    * @param fueExitosa es un boolean que indica si se logro obtener el resultado
    * @param laIdentificacion es la identificacion del usuario
    * @param elCertificadoDeFirma es un String con el certificado de firma del usuario
    * @param elIdSolicitud es un int con el Id de la solicitud
    * @param elCodigoDeError es un int que indica el error
    * @param elHashFirmado es un String que contiene el hash firmado
    */
    public ResultadoAutenticacion(boolean fueExitosa, String laIdentificacion, String elCertificadoDeFirma, int elIdSolicitud, int elCodigoDeError, String elHashFirmado) {
        // idSolicitud and codigoDeError are adjacent ints, and three Strings sit among the
        // parameters, so swapped arguments still compile.
        this.exitosa= fueExitosa;
        this.identificacion = laIdentificacion;
        this.certificadoDeFirma = elCertificadoDeFirma;
        this.idSolicitud=elIdSolicitud;
        this.codigoDeError = elCodigoDeError;
        this.hashFirmado = elHashFirmado;
    }  
   
}
