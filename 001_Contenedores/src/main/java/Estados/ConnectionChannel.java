/*
 * Connection channels, Internet and SINPE, exposed as integer codes 1 and 2.
 */
package Estados;

public enum ConnectionChannel {
    Internet(1),
    SINPE(2);

    ConnectionChannel(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
