/*
 * Maps three error categories to the integers 0 to 2, with NINGUNA as 0; fromName takes the
 * constant identifier, such as "FIRMA", not its number.
 */
package Codigos;

public enum ErrorCategory {
    NINGUNA(0),
    VALIDACION(1),
    FIRMA(2);     
    
    public static ErrorCategory[] allValues() {
        return values().clone();
    }
    
    public static ErrorCategory fromName(String name) {
        return Enum.valueOf(ErrorCategory.class, name);
    }                

    ErrorCategory(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
    public void setValue(int elValor) { value = elValor; }
}
