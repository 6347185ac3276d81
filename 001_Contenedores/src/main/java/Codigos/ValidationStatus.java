/*
 * Maps three validation results to the integers 0 to 2, with NoValido as 0 and Valido as 2;
 * fromName resolves a constant identifier and throws on unknown names.
 */
package Codigos;

public enum ValidationStatus {
    NoValido(0),
    ValidoConAdvertencia(1),
    Valido(2);     
    
    public static ValidationStatus[] allValues() {
        return values().clone();
    }
    
    public static ValidationStatus fromName(String name) {
        return Enum.valueOf(ValidationStatus.class, name);
    }                

    ValidationStatus(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
    public void setValue(int elValor) { value = elValor; }
}
