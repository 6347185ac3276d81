/*
 * Carries the outcome of a signing step (success flag, error code and signed hash) together with
 * the user's token and identification; PeticionGenerarQR builds it as its generation data.
 */
package Contenedores.peticiones;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Datos de generar QR
 */
public class DatosGenerarQR implements Serializable{
    @SerializedName("FueExitosa")
    boolean exitosa;
    @SerializedName("CodigoDeError")
    int codigoDeError;
    @SerializedName("HashFirmado")
    String hashFirmado;
    
    @SerializedName("Token")
    String token;
    
    @SerializedName("Identificacion")
    String identificacion;
    
    /**
     * Stores each argument unchanged, in the order given; no value is checked or converted here.
     */
    public DatosGenerarQR(boolean fueExitosa, int elCodigoDeError, String elHashFirmado, String elToken, String laIdentificacion){
        this.exitosa = fueExitosa; 
        this.codigoDeError = elCodigoDeError; 
        this.hashFirmado = elHashFirmado; 
        this.token= elToken;
        this.identificacion = laIdentificacion;
        
    }    
}
