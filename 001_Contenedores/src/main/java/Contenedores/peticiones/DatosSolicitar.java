package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

/**
 *Datos de solicitar peticion
 */
public class DatosSolicitar implements Serializable{
 
    @c_2(a = "Token")
    String token;
    
    @c_2(a = "Identificacion")
    String identificacion;
    
    @c_2(a = "CertificadoDeFirma")
    String certificadoDeFirma;
    
    
    /**
     * All three parameters are Strings, so the compiler will not catch a swap of token,
     * identification or certificate.
     */
    public DatosSolicitar(String elToken, String laIdentificacion, String elCertificadoDeFirma){
        this.token = elToken;
        this.identificacion = laIdentificacion;
        this.certificadoDeFirma = elCertificadoDeFirma;
    }
}
