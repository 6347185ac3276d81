/*
 * Holds a Gson-mapped reply that pairs a success flag with a list of device preregistrations,
 * using the Spanish JSON keys from each SerializedName.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class DeviceListResponse implements Serializable {

    @SerializedName("FueExitosa")
    public boolean successful;

    @SerializedName("Dispositivos")
    public List<DevicePreregistration> devices;

    /**
     * Leaves devices null, so callers should test successful before reading the list.
     */
    public DeviceListResponse(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public DeviceListResponse(boolean fueExitosa, List<DevicePreregistration> losDispositivos) {
        successful = fueExitosa;
        devices = losDispositivos;
    }

}
