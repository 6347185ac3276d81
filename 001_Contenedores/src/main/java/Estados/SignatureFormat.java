/*
 * Signature formats coded 1 to 5, from PADES through the two XAdES authentication variants.
 */
package Estados;

public enum SignatureFormat {
    PADES(1),
    OOXML(2),
    ODF(3),
    XADESAUTENTICACION(4),
    XADESAUTENTICACIONMODERNA(5);

    SignatureFormat(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
