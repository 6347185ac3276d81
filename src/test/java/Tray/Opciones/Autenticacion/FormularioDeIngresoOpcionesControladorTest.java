/*
 * Before each test, loads the login form's FXML with a new controller, reads its private controls
 * by reflection and selects the second tab. It then types into the identification field key by
 * key. Each test checks the formatted text and whether btnAutenticar is disabled, for national and
 * foreign identifications.
 */
package Tray.Opciones.Autenticacion;

import static servicios.ServiciosDePrueba.enJavaFx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Las reglas de la identificación en la pestaña Móvil del formulario de ingreso, tecleando sobre
 * la vista FXML. Necesita una pantalla (xvfb-run).
 */
class FormularioDeIngresoOpcionesControladorTest {

    FormularioDeIngresoOpcionesControlador elFormulario;
    TextField laIdentificacion;
    Button autenticar;

    @BeforeAll
    static void prepare() {
        // Starts the JavaFX toolkit once, before FXMLLoader or enJavaFx are used.
        new JFXPanel();
    }


    <T> T campo(String elNombre) throws Exception {
        Field elCampo = FormularioDeIngresoOpcionesControlador.class.getDeclaredField(elNombre);
        elCampo.setAccessible(true);
        return (T) elCampo.get(elFormulario);
    }

    @BeforeEach
    void abra() throws Exception {
        elFormulario = new FormularioDeIngresoOpcionesControlador();
        enJavaFx(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getClassLoader()
                    .getResource("Recursos/Opciones/Autenticacion/FormularioDeIngresoOpcionesFx.fxml"));
            loader.setController(elFormulario);
            // The loader fills the controller's @FXML fields and runs its handlers' wiring on the
            // instance set above.
            return loader.load();
        });
        laIdentificacion = campo("txtIdentificacion");
        autenticar = campo("btnAutenticar");
        TabPane lasPestanas = campo("tabIngreso");
        // Tab index 1 is the Móvil tab the rules below apply to.
        enJavaFx(() -> { lasPestanas.getSelectionModel().select(1); return null; });
    }

    /** Cada tecla: se presiona, el campo recibe el carácter y se suelta, como al teclear. */
    String teclee(String losCaracteres) throws Exception {
        return enJavaFx(() -> {
            for (char elCaracter : losCaracteres.toCharArray()) {
                // Digits map to DIGIT0 to DIGIT9; other characters use the key named by their
                // upper-case form, for example 'a' gives A. The text is appended between PRESSED
                // and RELEASED, so release handlers see the new character.
                KeyCode laTecla = Character.isDigit(elCaracter) ? KeyCode.valueOf("DIGIT" + elCaracter) : KeyCode.getKeyCode(String.valueOf(Character.toUpperCase(elCaracter)));
                laIdentificacion.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", laTecla, false, false, false, false));
                laIdentificacion.appendText(String.valueOf(elCaracter));
                laIdentificacion.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", laTecla, false, false, false, false));
            }
            return laIdentificacion.getText();
        });
    }

    @Test
    void nacionalAgregaElCeroYLosGuiones() throws Exception {
        assertTrue(autenticar.isDisable());
        // "12345678" turns into "01-2345-678": a leading 0 is added and hyphens follow the second
        // and sixth digits.
        assertEquals("01-2345-678", teclee("12345678"));
        assertTrue(autenticar.isDisable());
        // The ninth digit completes "01-2345-6789" and enables the button; a tenth digit, typed
        // next, is dropped.
        assertEquals("01-2345-6789", teclee("9"));
        assertFalse(autenticar.isDisable());
        assertEquals("01-2345-6789", teclee("1"));
    }

    @Test
    void soltarMayusculasOTabuladorNoBorraUnDigito() throws Exception {
        teclee("12345678");
        assertEquals("01-2345-678", enJavaFx(() -> {
            // Releasing SHIFT or TAB must not count as an edit that trims the last digit.
            laIdentificacion.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.SHIFT, false, false, false, false));
            laIdentificacion.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.TAB, false, false, false, false));
            return laIdentificacion.getText();
        }));
    }

    @Test
    void unaLetraSeBorra() throws Exception {
        // The '1' already became "01-" and the letter is removed.
        assertEquals("01-", teclee("1a"));
    }

    @Test
    void extranjeroEmpiezaConUnoOCincoYSeRecortaADoce() throws Exception {
        RadioButton extranjero = campo("rbExtranjero");
        enJavaFx(() -> { extranjero.setSelected(true); return null; });
        // A first digit other than 1 or 5 is removed, leaving the field empty.
        assertEquals("", teclee("3"));
        // Twelve digits enable the button; a thirteenth is cut off and the button stays enabled.
        assertEquals("155812345678", teclee("155812345678"));
        assertFalse(autenticar.isDisable());
        assertEquals("155812345678", teclee("9"));
        assertFalse(autenticar.isDisable());
    }
}
