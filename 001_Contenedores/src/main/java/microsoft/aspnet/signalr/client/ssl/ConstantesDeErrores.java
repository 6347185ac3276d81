/*
 * User-facing card PIN error messages; the remaining-attempts text ends with a space so a count
 * can be appended.
 */
package microsoft.aspnet.signalr.client.ssl;

public class ConstantesDeErrores {
    public static final String  ERROR_PIN_INCORRECTO = "PIN de tarjeta incorrecto.";
    public static final String  ERROR_PIN_BLOQUEADO = "PIN de tarjeta bloqueado.";
    public static final String  ERROR_PIN_INTENTOS_RESTANTES = "Número de intentos restantes: ";
}
