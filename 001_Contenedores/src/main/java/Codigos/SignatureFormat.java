/*
 * Maps three signature formats to the integers 1 to 3, one above each ordinal; fromName resolves
 * identifiers like "PADES", and allValues returns an array copy.
 */
package Codigos;

public enum SignatureFormat {
    PADES(1),
    OOXML(2),
    ODF(3);    
    
    public static SignatureFormat[] allValues() {
        return values().clone();
    }
    
    public static SignatureFormat fromName(String name) {
        return Enum.valueOf(SignatureFormat.class, name);
    }                

    SignatureFormat(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
    public void setValue(int elValor) { value = elValor; }    
    
}
