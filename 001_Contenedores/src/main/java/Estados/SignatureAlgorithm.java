/*
 * Signature algorithm codes: 0 is the default, 1 is RSA, 2 is SHA256 with RSA.
 */
package Estados;

public enum SignatureAlgorithm {
    AlgoritmoPorDefault(0),
    RSA(1),
    SHA256_RSA(2);

    SignatureAlgorithm(int elValor) {
        value = elValor;
    }
    private int value;
    public int getValue() { return value; }
}
