package Contenedores.Respuestas;

import java.io.Serializable;
import java.util.List;

/**
 * Contenedor de datos para la respuesta al servicio de 
 * consulta de los dispositivos registrados de un usuario.
 */
public class DeviceListResponse implements Serializable {
    
    /**
     * Valor que indica si la solicitud ha sido satisfactoria.
     */
    @com.google.gson.annotations.SerializedName(value = "FueExitosa")
    public boolean success;
    
    /**
     * Información agrupada de los dispositivos registrados.
     */
    @com.google.gson.annotations.SerializedName(value = "Dispositivos")
    public List<DeviceInfo> devices;
    
    /**
     * The list is kept as passed, not copied, so later changes made by the caller show up in this
     * response.
     */
    public DeviceListResponse(boolean fueExitosa, List<DeviceInfo> losDispositivos) {
        this.success = fueExitosa;
        this.devices = losDispositivos;
    }
    
    /**
     * devices stays null rather than becoming an empty list.
     */
    public DeviceListResponse(boolean fueExitosa) {
        this.success = fueExitosa;
    }
    
}
