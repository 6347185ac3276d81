/*
 * Holds the user identification and signing certificate, with no token, that
 * PeticionSolicitarAutenticacion nests under "DatosParaSolicitarAutenticacion".
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DatosSolicitarAutenticacion implements Serializable{
    @SerializedName("Identificacion")
    String identificacion;
    @SerializedName("CertificadoDeFirma")
    String certificadoDeFirma;
    
    
    public DatosSolicitarAutenticacion(String laIdentificacion, String elCertificadoDeFirma){
        this.identificacion = laIdentificacion;
        this.certificadoDeFirma = elCertificadoDeFirma;
    }
    
}
