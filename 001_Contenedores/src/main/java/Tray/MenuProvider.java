package Tray;

/**
 * Una opción del menú de la bandeja. Cada opción da su etiqueta y el componente que se agrega al menú.
 */
public interface MenuProvider {

	String getLabel();

	default void reset() {}

	default void refresh() {}

	default Object getMenuObject() { return null; }

	default Object getMenuComponent() { return null; }
}
