/*
 * Outcome status where success is code 0 and failure is code 1.
 */
package Estados;

public enum OutcomeStatus {
    Correcto(0),
    Fallido(1);

    OutcomeStatus(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
