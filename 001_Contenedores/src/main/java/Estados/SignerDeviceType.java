/*
 * Signing device kind: card is code 1, mobile device is code 2.
 */
package Estados;

public enum SignerDeviceType {
    Tarjeta(1),
    Movil(2);

    SignerDeviceType(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
