package Contenedores.Autenticacion;

/**
 * Takes modelo before marca, the reverse of DispositivoVista. Both are Strings, so a swap
 * compiles.
 */
public class Dispositivo {
    public String modelo;
    public String marca;
    public String nombre;
    
    /**
     * Constructor con parametros
     * @param elModelo es el modelo
     * @param laMarca es la marca del dispositivo
     * @param elNombre es el nombre del dispositivo
     */
    public Dispositivo(String elModelo, String laMarca, String elNombre){
        this.modelo = elModelo;
        this.marca = laMarca;
        this.nombre = elNombre;
        
    }
}
