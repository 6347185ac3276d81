/*
 * Describes one preregistered mobile device as Gson reads or writes it: brand, model, name, an
 * integer id and two dates. Field names differ from the JSON keys, which come from each
 * SerializedName.
 */
package Contenedores.Firma;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DevicePreregistration implements Serializable {

    @SerializedName("Marca")
    public String brand;

    @SerializedName("Modelo")
    public String model;

    @SerializedName("Nombre")
    public String name;

    /**
     * Both dates stay as raw strings, and no parsing or format check happens here.
     */
    @SerializedName("FechaDelPreregistro")
    public String preregistrationDate;

    @SerializedName("FechaDelPreregistroVencimiento")
    public String preregistrationExpirationDate;

    @SerializedName("IdDispositivoMovil")
    public int mobileDeviceId;

    public DevicePreregistration(String laMarca, String elModelo, String elNombre, String laFechaDelPreregistro, String laFechaDelPreregistroVencimiento,int elIdDispositivoMovil) {
        brand = laMarca;
        model = elModelo;
        name = elNombre;
        preregistrationDate = laFechaDelPreregistro;
        preregistrationExpirationDate = laFechaDelPreregistroVencimiento;
        mobileDeviceId = elIdDispositivoMovil;
    }

}
