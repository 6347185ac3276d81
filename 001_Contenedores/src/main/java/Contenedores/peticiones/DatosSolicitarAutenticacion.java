package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

/**
 * Like DatosSolicitar but without a token. Both fields are Strings, so argument order matters.
 */
public class DatosSolicitarAutenticacion implements Serializable{
    @c_2(a = "Identificacion")
    String identificacion;
    @c_2(a = "CertificadoDeFirma")
    String certificadoDeFirma;
    
    
    public DatosSolicitarAutenticacion(String laIdentificacion, String elCertificadoDeFirma){
        this.identificacion = laIdentificacion;
        this.certificadoDeFirma = elCertificadoDeFirma;
    }
    
}
