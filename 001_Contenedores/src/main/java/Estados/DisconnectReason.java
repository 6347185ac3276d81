/*
 * Disconnect reasons coded 0, 2 and 3; these codes differ from ordinal(), so read getValue.
 */
package Estados;

public enum DisconnectReason {
    DESCONEXION_POR_USUARIO(0),
    DESCONEXION_POR_INACTIVIDAD(2),
    DESCONEXION_POR_NUEVO_INICIO(3);

    DisconnectReason(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
