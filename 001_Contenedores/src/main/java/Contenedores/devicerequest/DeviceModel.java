/*
 * Holds a device's brand, model, name and id as JavaFX observable properties. UI controls bound
 * through the xxxProperty accessors see any change made through those properties. Each plain
 * getter reads the property's current value.
 */
package Contenedores.devicerequest;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DeviceModel {

    StringProperty brand;
    StringProperty model;
    StringProperty name;
    /**
     * The id is held as an ObjectProperty<Integer>, not an int property. The constructor autoboxes
     * its int argument into it.
     */
    ObjectProperty<Integer> deviceId;

    public DeviceModel(String laMarca, String elModelo, String elNombre, int elIdDispositivoMovil) {
        brand = new SimpleStringProperty(laMarca);
        model = new SimpleStringProperty(elModelo);
        name = new SimpleStringProperty(elNombre);
        deviceId = new SimpleObjectProperty<>(elIdDispositivoMovil);
    }

    public String getBrand() {
        return brand.get();
    }

    public StringProperty brandProperty() {
        return brand;
    }

    public String getModel() {
        return model.get();
    }

    public StringProperty modelProperty() {
        return model;
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    /**
     * This unboxes the Integer inside the property. If deviceIdProperty is set to null, the call
     * throws NullPointerException.
     */
    public int  getDeviceId() { return deviceId.get(); }

    public ObjectProperty<Integer> deviceIdProperty() {
        return deviceId;
    }
}
