/*
 * Carries the result of registering a device: its model, brand and name, a new token and a success
 * flag, mapped to JSON by Gson through the SerializedName keys.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DeviceRegistration implements Serializable {

    @SerializedName("Modelo")
    public String model;

    @SerializedName("Marca")
    public String brand;

    @SerializedName("Nombre")
    public String name;

    @SerializedName("NuevoToken")
    public String newToken;

    @SerializedName("FueExitosa")
    public boolean successful;

    /**
     * Only the flag is set here, so model, brand, name and newToken stay null.
     */
    public DeviceRegistration(boolean fueExitosa) {
        successful = fueExitosa;
    }

    public DeviceRegistration(String elModelo, String laMarca, String elNombre, String elNuevoToken, boolean fueExitosa) {
        model = elModelo;
        brand = laMarca;
        name = elNombre;
        newToken = elNuevoToken;
        successful = fueExitosa;
    }
}
