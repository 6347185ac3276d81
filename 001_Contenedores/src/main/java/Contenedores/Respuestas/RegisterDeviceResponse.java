package Contenedores.Respuestas;

import java.io.Serializable;

/**
 * Contenedor de datos para la respuesta al requerimiento para registrar un nuevo dispositivo móvil.
 */
public class RegisterDeviceResponse implements Serializable {
    
    /**
     * Valor que indica si la solicitud ha sido satisfactoria.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    public boolean success;
    
    /**
     * Modelo del dispositivo registrado
     */
    @com.google.gson.annotations.SerializedName(value = "Modelo")
    public String model;
    
    /**
     * Marca del dispositivo registrado.
     */
    @com.google.gson.annotations.SerializedName(value = "Marca")
    public String brand;
    
    /**
     * Nombre con el que se registro el dispositivo. 
     */
    @com.google.gson.annotations.SerializedName(value = "Nombre")
    public String name;
    
    /**
     * Token asignado a este dispositivo móvil.
     */
    @com.google.gson.annotations.SerializedName(value = "NuevoToken")
    public String newToken;
    
    /**
     * Crear una nueva instancia de RegisterDeviceResponse con todos los parámetros
     * necesarios.
     * @param elModelo Modelo del dispositivo registrado.
     * @param laMarca Marca del dispositivo registrado.
     * @param elNombre Nombre con el que se registró el dispositivo.
     * @param elNuevoToken Token asignado a este dispositivo móvil.
     * @param fueExitosa Valor que indica si la solicitud ha sido satisfactoria.
     */
    public RegisterDeviceResponse(String elModelo, 
            String laMarca, 
            String elNombre,
            String elNuevoToken,
            boolean fueExitosa) {
        // The first two parameters are model then brand, the reverse of the DeviceInfo
        // constructor. Both are Strings, so swapping them compiles and goes unnoticed.
        model = elModelo;
        brand = laMarca;
        name = elNombre;
        newToken = elNuevoToken;
        success = fueExitosa;
    }
    
    /**
     * Crear una nueva instancia de RegisterDeviceResponse sin modelo, marca, nombre ni token.
     * @param fueExitosa Valor que indica si la solicitud ha sido satisfactoria.
     */
    public RegisterDeviceResponse(boolean fueExitosa) {
        // Model, brand, name and token stay null. Default Gson leaves null fields out of its
        // output, so a failed reply carries only FueExitosa.
        this.success = fueExitosa;
    }
}
