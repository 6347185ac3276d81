/*
 * Card events, insertion and removal, exposed as integer codes 1 and 2.
 */
package Estados;

public enum CardEvent {
    Insercion(1),
    Remocion(2);

    CardEvent(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
