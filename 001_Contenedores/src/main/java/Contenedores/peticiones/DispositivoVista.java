package Contenedores.peticiones;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Holds each value in a JavaFX property. Each getX/xProperty pair follows the JavaFX naming
 * pattern, so rename both together.
 */
public class DispositivoVista {
    
    StringProperty marca;
    StringProperty modelo;
    StringProperty nombre;
    StringProperty fechaPreregistro;
    StringProperty fechaPreregistroVencimiento;
    /**
     * The id is boxed in ObjectProperty<Integer>. If it is ever set to null, getIdDispositivoMovil
     * throws NullPointerException when unboxing.
     */
    ObjectProperty<Integer> idDispositivoMovil;
    
    /**
     * Constructor del dispositivo
     * @param laMarca es la marca del dispositivo
     * @param elModelo es el modelo del dispositivo
     * @param elNombre es el nombre del dispositivo
     * @param laFechaDelPreregistro es la fecha del pre registro
     * @param laFechaDelPreregistroVencimiento es la fecha de vencimiento del pre registro
     * @param elIdDispositivoMovil es el id del dispositivo movil
     */
    public DispositivoVista(String laMarca, String elModelo, String elNombre, String laFechaDelPreregistro, String laFechaDelPreregistroVencimiento, int elIdDispositivoMovil){
        // Marca comes first here, while Dispositivo takes modelo first.
        this.marca = new SimpleStringProperty(laMarca);
        this.modelo = new SimpleStringProperty(elModelo);
        this.nombre = new SimpleStringProperty(elNombre);
        // Dates are kept as the Strings given; nothing here parses or formats them.
        this.fechaPreregistro = new SimpleStringProperty(laFechaDelPreregistro);
        this.fechaPreregistroVencimiento = new SimpleStringProperty(laFechaDelPreregistroVencimiento);
        this.idDispositivoMovil = new SimpleObjectProperty<>(elIdDispositivoMovil);
    }

   /**
    * Me devuelve la marca del dispositivo
    * @return la marca del dispositivo
    */
    public String getMarca() {
        return marca.get();
    }

    /**
     * Returns the live property, so a change made through it is seen by getMarca and by any
     * listener or binding on it.
     */
    public StringProperty marcaProperty() {
        return marca;
    }
    /**
     * Me devuelve el modelo del dispositivo
     * @return el modelo del dispositivo
     */
    public String getModelo() {
        return modelo.get();
    }

    public StringProperty modeloProperty() {
        return modelo;
    }
/**
     * Me devuelve el nombre del dispositivo
     * @return el nombre del dispositivo
     */
    public String getNombre() {
        return nombre.get();
    }

    public StringProperty nombreProperty() {
        return nombre;
    }
  /**
   * Me devuelve la fecha del pre registro 
   * @return la fecha del pre registro
   */
    public String getFechaPreregistro() {
        return fechaPreregistro.get();
    }

    public StringProperty fechaPreregistroProperty() {
        return fechaPreregistro;
    }
/**
     * Me devuelve la fecha de vencimiento del pre registro 
     * @return la fecha de vencimiento del pre registro
     */
    public String getFechaPreregistroVencimiento() {
        return fechaPreregistroVencimiento.get();
    }

    public StringProperty fechaPreregistroVencimientoProperty() {
        return fechaPreregistroVencimiento;
    }

    /**
     * Me devuelve el id el dispositivo movil
     * @return el id del dispositivo movil
     */
    public int getIdDispositivoMovil() {
        return idDispositivoMovil.get();
    }

    public ObjectProperty<Integer> idDispositivoMovilProperty() {
        return idDispositivoMovil;
    }   
}
