/*
 * Connection states coded 1 to 4; getValue and getCode both return the same stored integer.
 */
package Estados;

public enum ConnectionState2 {
    Conectando(1),
    Conectado(2),
    Reconectando(3),
    Desconectado(4);

    ConnectionState2(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
    public int getCode() { return value; }
}
