package Contenedores.Respuestas;

import java.io.Serializable;

/**
 * Contenedor de datos que agrupa la información de los dispositivos móviles registrados.
 */
public class DeviceInfo implements Serializable {
    
    /**
     * Identificador del dispositivo móvil.
     */
    @com.google.gson.annotations.SerializedName(value = "IdDispositivoMovil")
    public int deviceId;
    
    /**
     * Marca del dispositivo registrado
     */
    @com.google.gson.annotations.SerializedName(value = "Marca")
    public String brand;
    
    /**
     * Modelo del dispositivo registrado.
     */
    @com.google.gson.annotations.SerializedName(value = "Modelo")
    public String model;
    
    /**
     * Nombre con el que se registró el dispositivo.
     */
    @com.google.gson.annotations.SerializedName(value = "Nombre")
    public String name;
    
    /**
     * Parameters come as brand, model, name, id, which differs from the field order. The JSON keys
     * follow the SerializedName values, not the Java names.
     */
    public DeviceInfo(String laMarca,
            String elModelo,
            String elNombre,
            int elIdDispositivoMovil) {
        brand = laMarca;
        model = elModelo;
        name = elNombre;
        deviceId = elIdDispositivoMovil;
    }
    
}
