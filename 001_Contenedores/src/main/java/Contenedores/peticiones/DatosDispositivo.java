/*
 * Holds the device id, token and user identification that PeticionConsulta nests as its query
 * data; Gson writes each field under the JSON name given in its annotation.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DatosDispositivo implements Serializable{
    @SerializedName("IdDispositivoMovil")
    int idDispositivoMovil; 
    
    @SerializedName("Token")
    String token;
    
    @SerializedName("Identificacion")
    String identificacion;
    
    public DatosDispositivo(int elIdDispositivoMovil, String elToken, String laIdentificacion){
        this.idDispositivoMovil = elIdDispositivoMovil;
        this.token = elToken;
        this.identificacion = laIdentificacion;
    }
}
