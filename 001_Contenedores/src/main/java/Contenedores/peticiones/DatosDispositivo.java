package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

/**
 * Nested inside PeticionConsulta. The fields are package-private, so outside the package only this
 * constructor sets them.
 */
public class DatosDispositivo implements Serializable{
    @c_2(a = "IdDispositivoMovil")
    int idDispositivoMovil; 
    
    @c_2(a = "Token")
    String token;
    
    @c_2(a = "Identificacion")
    String identificacion;
    
    public DatosDispositivo(int elIdDispositivoMovil, String elToken, String laIdentificacion){
        this.idDispositivoMovil = elIdDispositivoMovil;
        this.token = elToken;
        this.identificacion = laIdentificacion;
    }
}
