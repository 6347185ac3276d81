/*
 * Wraps one signature's display values in JavaFX properties: signer name, signing date and two
 * status images. Each value has a plain getter and a property accessor, the naming pair that
 * JavaFX bindings and PropertyValueFactory lookups use. There are no setters, so any change goes
 * through the property objects.
 */
package Contenedores.validation;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.ImageView;

public class SignatureRow {
    StringProperty signerName;
    StringProperty signingDate;
    ObjectProperty<ImageView> integrityImage;
    ObjectProperty<ImageView> validityImage;

    /**
     * Each argument goes into a new property object. The ImageView instances are stored by
     * reference, and a JavaFX node can have only one parent in the scene graph.
     */
    public SignatureRow(String elFirmante, String laFechaOficialDeLaFirma, ImageView laGarantiaDeIntegridadYAutenticidad, ImageView laGarantiaDeValidezEnElTiempo) {
        this.signerName = new SimpleStringProperty(elFirmante);
        this.signingDate = new SimpleStringProperty(laFechaOficialDeLaFirma);
        this.integrityImage = new SimpleObjectProperty<>(laGarantiaDeIntegridadYAutenticidad);
        this.validityImage = new SimpleObjectProperty<>(laGarantiaDeValidezEnElTiempo);
    }

    public String getSignerName() {
        return signerName.get();
    }

    public StringProperty signerNameProperty() {
        return signerName;
    }

    public String getSigningDate() {
        return signingDate.get();
    }

    public StringProperty signingDateProperty() {
        return signingDate;
    }

    public ImageView getIntegrityImage() {
        return integrityImage.get();
    }

    public ObjectProperty<ImageView> integrityImageProperty() {
        return integrityImage;
    }

    public ImageView getValidityImage() {
        return validityImage.get();
    }

    public ObjectProperty<ImageView> validityImageProperty() {
        return validityImage;
    }
}
