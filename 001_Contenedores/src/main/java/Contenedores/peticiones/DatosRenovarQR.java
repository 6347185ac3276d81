package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class DatosRenovarQR implements Serializable{
    @c_2(a = "Identificacion")
    String identificacion;
    
    @c_2(a = "Token")
    String token; 
    
    /**
     * The order is identificacion then token, the reverse of DatosListado and DatosSolicitar.
     */
    public DatosRenovarQR(String laIdentificacion, String elToken){
            this.identificacion = laIdentificacion;
            this.token = elToken;
        
    }
    
}
