package Contenedores.peticiones;

import com.a.a.a.c_2;
import java.io.Serializable;

public class PeticionListar implements Serializable{
    
   
    @c_2(a = "DatosParaListar")
    DatosListado datosParaListar; 
    
    @c_2(a = "ApiKey")
    String apiKey; 
    
    /**
     * Both leading Strings go to DatosListado unchanged; a swapped token and identification still
     * compiles.
     */
    public PeticionListar(String elToken, String laIdentificacion, String elApiKey){
        this.datosParaListar = new DatosListado(elToken, laIdentificacion); 
        this.apiKey = elApiKey; 
        
    
    }
}
