/*
 * Opens the card-cleanup window once for the first reader that has a card, then drives its PIN
 * field and Aceptar button on the JavaFX thread and reads back the button state, the field text
 * and the error label. All tests share the one stage and the controls looked up in abra, so each
 * test sets the PIN text it needs itself.
 */
package Sesiones.Inicio.BorrarCertificados;

import static servicios.ServiciosDePrueba.enJavaFx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Valvavo.InvocadorPKCS11;
import app.session.AppState;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Las reglas del PIN de la ventana que borra los objetos de más de la tarjeta (el token de stubs/tarjeta, PIN 1234):
 * Aceptar apagado sin PIN o con menos de 4 caracteres, a lo sumo 14, y un PIN equivocado da el mensaje de los
 * intentos (SoftHSM no dice cuántos quedan). Necesita una pantalla (xvfb-run).
 */
class BorrarCertificadosFormControllerTest {

    static PasswordField elPin;
    static Button aceptar;
    static Label elError;


    @BeforeAll
    static void abra() throws Throwable {
        // The slot must be in AppState before the controller is built; with no card present,
        // get(0) throws and no test runs.
        AppState.getInstance().cleanupSlotId = InvocadorPKCS11.Instancia().ListeLosLectoresConTarjeta().get(0).getIdObjectHandle();
        new BorrarCertificadosFormController(null);
        while (!enJavaFx(() -> BorrarCertificadosFormController.stage != null && BorrarCertificadosFormController.stage.isShowing())) Thread.sleep(100);
        elPin = (PasswordField) BorrarCertificadosFormController.stage.getScene().lookup("#passwordField");
        aceptar = (Button) BorrarCertificadosFormController.stage.getScene().lookup("#btnAceptar");
        elError = (Label) BorrarCertificadosFormController.stage.getScene().lookup("#lbMensajeDeError");
    }

    /**
     * Setting the text and reading isDisabled in one FX-thread call lets the check see the
     * button's reaction to that text.
     */
    boolean aceptarApagadoCon(String elTexto) throws Exception {
        return enJavaFx(() -> { elPin.setText(elTexto); return aceptar.isDisabled(); });
    }

    @Test
    void aceptarPideDe4A14Caracteres() throws Exception {
        assertTrue(aceptarApagadoCon(""));
        assertTrue(aceptarApagadoCon("   "));
        assertTrue(aceptarApagadoCon("123"));
        assertFalse(aceptarApagadoCon("1234"));
        // Sixteen characters still enable Aceptar because the field keeps only the first 14, as
        // the next assertion shows.
        assertFalse(aceptarApagadoCon("1234567890123456"));
        assertEquals("12345678901234", enJavaFx(elPin::getText));
    }

    @Test
    void elPinEquivocadoDaElMensajeDeLosIntentos() throws Exception {
        // fire() tries the card with a wrong PIN; afterwards the field is emptied, which disables
        // Aceptar, while the field stays editable for another try.
        enJavaFx(() -> { elPin.setText("9999"); aceptar.fire(); return null; });
        assertEquals("PIN de tarjeta incorrecto.", enJavaFx(elError::getText));
        assertEquals("", enJavaFx(elPin::getText));
        assertTrue(enJavaFx(aceptar::isDisabled));
        assertFalse(enJavaFx(elPin::isDisabled));
    }

    @Test
    void enterConUnPinCortoNoUsaLaTarjeta() throws Exception {
        // The text "12" is still there afterwards, so ENTER did not submit it, since a failed
        // attempt empties the field.
        enJavaFx(() -> { elPin.setText("12"); elPin.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false)); return null; });
        assertEquals("12", enJavaFx(elPin::getText));
    }
}
