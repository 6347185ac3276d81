package servicios;

/**
 * Define la operación para consultar si un servicio está disponible o no.
 */
public abstract class ServicioDisponibilidad {
    /**
     * Indica si el servicio está disponible.
     * @return <code>true</code> si el servicio está disponible, <code>false</code> en caso contrario.
     */
    public abstract boolean estaDisponible(String laUrl);
}
