/*
 * Verifies a typed password and then opens the update form.
 */
package bccr.update;

public interface PasswordCallback {
    Boolean checkPassword(String laContrasenaIngresada);
    void showUpdateForm();
}
