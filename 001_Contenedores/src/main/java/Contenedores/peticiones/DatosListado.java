package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class DatosListado implements Serializable{
    @c_2(a = "Token")
    String token;
    @c_2(a = "Identificacion")
    String identificacion;
    
    /**
     * Token comes before identification here, the reverse of DatosRenovarQR.
     */
    public DatosListado(String elToken, String laIdentificacion){
        this.token = elToken;
        this.identificacion = laIdentificacion;
    }
    
}
