package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

/**
 * Datos de generar QR
 */
public class DatosGenerarQR implements Serializable{
    @c_2(a = "FueExitosa")
    boolean exitosa;
    @c_2(a = "CodigoDeError")
    int codigoDeError;
    @c_2(a = "HashFirmado")
    String hashFirmado;
    
    @c_2(a = "Token")
    String token;
    
    @c_2(a = "Identificacion")
    String identificacion;
    
    /**
     * Carries the signing outcome (success flag, error code, signed hash) together with the token
     * and identification in one object.
     */
    public DatosGenerarQR(boolean fueExitosa, int elCodigoDeError, String elHashFirmado, String elToken, String laIdentificacion){
        this.exitosa = fueExitosa; 
        this.codigoDeError = elCodigoDeError; 
        this.hashFirmado = elHashFirmado; 
        this.token= elToken;
        this.identificacion = laIdentificacion;
        
    }    
}
