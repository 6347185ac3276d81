package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class PeticionConsulta implements Serializable{

    @c_2(a = "DatosParaConsultar")
    DatosDispositivo datosParaConsultar; 
    
    @c_2(a = "ApiKey")
    String apiKey; 
    
   
    
    /**
     * apiKey is the last argument; the other three go unchanged to DatosDispositivo.
     */
    public PeticionConsulta(int elIdDispositivoMovil, String elToken, String laIdentificacion, String elApiKey){
        this.datosParaConsultar= new DatosDispositivo(elIdDispositivoMovil, elToken, laIdentificacion); 
        this.apiKey = elApiKey; 
    }
}
