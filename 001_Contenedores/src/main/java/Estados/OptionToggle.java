/*
 * On/off option flag with the same codes: Deshabilitado 1, Habilitado 2.
 */
package Estados;

public enum OptionToggle {
    Deshabilitado(1),
    Habilitado(2);

    OptionToggle(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
