/*
 * Opens the Linux start-mode form by clicking the option's Swing menu item, waits for its JavaFX
 * scene, and sets its radio buttons; each result is checked in config.properties and in
 * AppState.startMode. Automático is saved first, so the form opens with that radio selected.
 * Manual is then saved with Aceptar. After reopening, Automático is saved by calling
 * guardarLaConfiguracion on the static instance read by reflection. Cancelar then closes the form.
 */
package Tray;

import static servicios.ServiciosDePrueba.enJavaFx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.ConfiguracionDeAplicacion;
import Estados.ActivationMode;
import app.session.AppState;
import app.system.AppPaths;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;
import servicios.ServiciosDePrueba;

/**
 * El formulario del modo de inicio en Linux, abierto desde la opción "Configuración" de la bandeja: muestra el modo
 * guardado y guarda Manual (Aceptar) o Automático en config.properties (tipoDeInicio 1 o 2). El Aceptar con Automático
 * además conecta; aquí Automático se guarda con el mismo paso del Aceptar. Necesita una pantalla (xvfb-run).
 */
class FormularioDeConfiguracionLinuxControladorTest {

    /**
     * The same option is used to open the form and to read back the saved mode.
     */
    LinuxConfigurationOption laOpcion = new LinuxConfigurationOption();


    /** El menú abre el formulario; devuelve su escena ya mostrada. */
    Scene abra() throws Exception {
        // doClick runs the Swing menu action; the form shows up among the JavaFX windows, so the
        // loop polls without a time limit for a showing window whose scene contains #rbManual.
        laOpcion.menuItem.doClick();
        while (true) {
            Scene laEscena = enJavaFx(() -> Window.getWindows().stream().filter(v -> v.isShowing() && v.getScene().lookup("#rbManual") != null)
                    .map(Window::getScene).findFirst().orElse(null));
            if (laEscena != null) return laEscena;
            Thread.sleep(100);
        }
    }

    static void pulse(Node elBoton) throws Exception {
        // A synthetic single primary-button click fired at the node itself, so the handlers for
        // MOUSE_CLICKED run.
        enJavaFx(() -> { elBoton.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)); return null; });
    }

    static String tipoDeInicio() throws Exception {
        Properties lasPropiedades = new Properties();
        // The file is read fresh on every call, so it shows what the last save wrote.
        lasPropiedades.load(new FileInputStream(AppPaths.getConfigDirectory() + "/config.properties"));
        return lasPropiedades.getProperty("tipoDeInicio");
    }

    @Test
    void guardaManualYAutomatico() throws Exception {
        ServiciosDePrueba.iniciar();
        ConfiguracionDeAplicacion laConfiguracion = new ConfiguracionDeAplicacion();
        laConfiguracion.Inicio = ActivationMode.Automatico;
        // With Automático stored, the opened form should show rbAutomatico selected, which is the
        // first check.
        laOpcion.saveConfiguration(laConfiguracion);

        Scene laEscena = abra();
        RadioButton manual = (RadioButton) laEscena.lookup("#rbManual");
        assertTrue(enJavaFx(((RadioButton) laEscena.lookup("#rbAutomatico"))::isSelected));
        enJavaFx(() -> { manual.setSelected(true); return null; });
        // Aceptar is found by its text among all nodes with the button style class.
        pulse(laEscena.getRoot().lookupAll(".button").stream().filter(b -> "Aceptar".equals(((Button) b).getText())).findFirst().get());
        assertEquals("1", tipoDeInicio());
        assertFalse(laOpcion.isAutomaticLogin());
        // Aceptar updates AppState.startMode as well as the file.
        assertEquals(ActivationMode.Manual, AppState.getInstance().startMode);

        laEscena = abra();
        assertTrue(enJavaFx(((RadioButton) laEscena.lookup("#rbManual"))::isSelected));
        RadioButton automatico = (RadioButton) laEscena.lookup("#rbAutomatico");
        enJavaFx(() -> { automatico.setSelected(true); return null; });
        Field laInstancia = FormularioDeConfiguracionLinuxControlador.class.getDeclaredField("laInstancia");
        laInstancia.setAccessible(true);
        ((FormularioDeConfiguracionLinuxControlador) laInstancia.get(null)).guardarLaConfiguracion();
        assertEquals("2", tipoDeInicio());
        assertTrue(laOpcion.isAutomaticStartup());
        // Cancelar after the save does not undo it: startMode stays Automatico.
        pulse(laEscena.lookup("#btnCancelar"));
        assertEquals(ActivationMode.Automatico, AppState.getInstance().startMode);
    }
}
