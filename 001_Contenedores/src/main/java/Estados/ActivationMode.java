/*
 * Two start modes, each mapped to a fixed integer code by getValue.
 */
package Estados;

public enum ActivationMode {
    Manual(1),
    Automatico(2);

    ActivationMode(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
