/*
 * Checked exception with an empty message, thrown by RepositorioDeConfiguracion when a URL is
 * missing or the file cannot be read.
 */
package Configuracion;

public class ExcepcionDeConfiguracion extends Exception{

	private static final long serialVersionUID = 1L;

	public ExcepcionDeConfiguracion() {
		super("");
	}
}
