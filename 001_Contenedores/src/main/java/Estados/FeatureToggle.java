/*
 * On/off feature flag: Deshabilitado is code 1, Habilitado is code 2.
 */
package Estados;

public enum FeatureToggle {
    Deshabilitado(1),
    Habilitado(2);

    FeatureToggle(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
