/*
 * Checked exception whose fixed Spanish message reports a wrong PIN.
 */
package app.signing.errors;

public class PinIncorrectException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public PinIncorrectException() {
        super("El PIN es incorrecto");
    }
    
}
