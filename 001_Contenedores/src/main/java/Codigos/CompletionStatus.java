/*
 * Maps four completion states to the integers 0 to 3, which here equal their ordinals; getValue
 * gives the number to use and fromName resolves a constant identifier.
 */
package Codigos;

public enum CompletionStatus {
    
    CompletadaSinErroresEnElCliente(0),
    CompletadaSinErroresEnElMovil(1),
    CompletadaConCodigoDeError(2),
    NoCompletada(3);
    
    public static CompletionStatus[] allValues() {
        return values().clone();
    }
    
    public static CompletionStatus fromName(String name) {
        return Enum.valueOf(CompletionStatus.class, name);
    }                

    CompletionStatus(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
    public void setValue(int elValor) { value = elValor; }
    
}
