/*
 * Maps seven client-side result codes to the integers 1 to 7, one above each ordinal, so
 * FalloAlCompletar has value 6 but ordinal 5.
 */
package Codigos;

public enum ClientErrorCode {
    SinErrores(1),
    RechazadaEnElCliente(2),
    PinBloqueadoEnElCliente(3),
    TiempoDeFirmaExpiradoEnElCliente(4),
    ProblemasAlFirmarEnElCliente(5),
    FalloAlCompletar(6),
    CanceladaPorElProcesoDeCancelacion(7);
    
    public static ClientErrorCode[] allValues() {
        return values().clone();
    }
    
    /**
     * Matches the constant identifier exactly; an unknown name throws IllegalArgumentException.
     */
    public static ClientErrorCode fromName(String name) {
        return Enum.valueOf(ClientErrorCode.class, name);
    }                

    ClientErrorCode(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
    public void setValue(int elValor) { value = elValor; }    
    
}
