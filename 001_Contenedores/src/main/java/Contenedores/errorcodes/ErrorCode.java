/*
 * Enumerates the validation outcomes, from 0 (no errors) to 4 (revoked certificate). Each constant
 * carries an int value. The @SerializedName digits make Gson write a constant as its digit string;
 * for example, CertificadoNoVigente becomes "3".
 */
package Contenedores.errorcodes;

import com.google.gson.annotations.SerializedName;

public enum ErrorCode {

    @SerializedName(value = "0")
    SinErrores(0),

    @SerializedName(value = "1")
    ProblemasAlValidar(1),

    @SerializedName(value = "2")
    CertificadoNoValido(2),

    @SerializedName(value = "3")
    CertificadoNoVigente(3),

    @SerializedName(value = "4")
    CertificadoRevocado(4);

    private int value;

    public static ErrorCode[] allCodes() {
        return ErrorCode.values().clone();
    }

    /**
     * Looks a constant up by its Java name, such as "CertificadoRevocado", not by its digit. An
     * unknown name throws IllegalArgumentException.
     */
    public static ErrorCode fromName(String name) {
        return Enum.valueOf(ErrorCode.class, name);
    }

    ErrorCode(int elValor) {
        value = elValor;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int elValor) {
        this.value = elValor;
    }

    /**
     * Scans the constants in declaration order. For example, 4 returns CertificadoRevocado, and 7
     * returns null instead of throwing.
     */
    public static ErrorCode fromValue(int elValor) {
        for (ErrorCode type: ErrorCode.allCodes()) {
            if (type.getValue() == elValor) {
               return type;
            }
        }
        return null;
    }
}
