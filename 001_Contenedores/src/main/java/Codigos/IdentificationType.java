/*
 * Maps four identification kinds to a display description and an integer from 1 to 4; callers read
 * getDescription for text and getValue for the code.
 */
package Codigos;

public enum IdentificationType {
    
    Nacional("Cédula", 1),
    DIMEX("DIMEX", 2),
    DIDI("DIDI", 3),
    Entidad("Jurídica", 4);
    
    public static IdentificationType[] allValues() {
        return values().clone();
    }
    
    /**
     * Takes the constant identifier, so "Nacional" resolves but its description "Cédula" throws
     * IllegalArgumentException.
     */
    public static IdentificationType fromName(String name) {
        return Enum.valueOf(IdentificationType.class, name);
    }

    IdentificationType(String laDescripcion, int elValor) {
        description = laDescripcion;
        value = elValor;
    }
    private String description;
    private int value;
    public String getDescription() { return description; }
    public void setDescription(String laDescripcion) { description = laDescripcion; }
    public int getValue() { return value; }
    public void setValue(int elValor) { value = elValor; }
}
