/*
 * Single activity state, Activo, whose getValue returns the code 1.
 */
package Estados;

public enum ActivityState {
    Activo(1);

    ActivityState(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
