package Estados;

/**
 * The value equals the ordinal: the code sends either as the result code.
 */
public enum PinOutcome {
    SinErrores,
    PinIncorrecto,
    PinBloqueado,
    ProblemasAlFirmar;

    public int getValue() { return ordinal(); }
}
