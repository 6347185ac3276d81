package Estados;

/**
 * Result codes sent to the hub. The value equals the ordinal, and the first four are the codes of PinOutcome.
 */
public enum SigningOutcome {
    SinErrores,
    PinIncorrecto,
    PinBloqueado,
    ProblemasAlFirmar,
    RechazoDelSuscriptor,
    TimeOutDeFirma,
    SuscriptorBloqueoElPin;

    public int getValue() { return ordinal(); }
}
