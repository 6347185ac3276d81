/*
 * Loads the signing form's FXML after resetting its static state and setting a maximum size. It
 * then writes files with chosen names and sizes into a temporary folder and runs the private
 * format and size checks by reflection. The path, the limit and the result live in static fields,
 * so the helpers reset them and read esValido with a null target. The last test builds the
 * signed-document form with content that is not base64, and checks that the error notice appears
 * and that no file is written.
 */
package Tray.Opciones.FirmarDocumentos;

import static servicios.ServiciosDePrueba.enJavaFx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Notificaciones.NotificacionesControlador;
import Notificaciones.NotificadorDeFirma;
import app.session.AppState;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Las comprobaciones del archivo elegido para firmar (formato y tamaño) del formulario de firma,
 * con su vista FXML. Necesita una pantalla (xvfb-run).
 */
class FormularioFirmaControladorTest {

    /**
     * JUnit creates this folder once for the class and removes it afterwards; it is static because
     * the static helpers write into it.
     */
    @TempDir
    static Path carpeta;

    @BeforeAll
    static void prepare() {
        new JFXPanel();
    }


    /**
     * Passing null as elObjeto reads a static field.
     */
    static Object campo(Object elObjeto, String elNombre) throws Exception {
        Field elCampo = FormularioFirmaControlador.class.getDeclaredField(elNombre);
        elCampo.setAccessible(true);
        return elCampo.get(elObjeto);
    }

    static void asigne(String elNombre, Object elValor) throws Exception {
        Field elCampo = FormularioFirmaControlador.class.getDeclaredField(elNombre);
        elCampo.setAccessible(true);
        elCampo.set(null, elValor);
    }

    /** Abre la vista con el máximo indicado, como lo hace el formulario al recibir el tamaño. */
    static FormularioFirmaControlador formulario(int elTamanoMaximo) throws Exception {
        // The limit is in megabytes: with 1, exactly 1048576 base64 characters are admitted. The
        // other statics are reset so that a previous test's choice does not carry over.
        asigne("elTamanoMaximo", elTamanoMaximo);
        asigne("laRutaDelArchivo", "");
        asigne("errorAlValidar", false);
        asigne("mensajeDeErrorAlValidar", "");
        asigne("esValido", false);
        FormularioFirmaControlador elFormulario = new FormularioFirmaControlador();
        enJavaFx(() -> {
            FXMLLoader loader = new FXMLLoader(FormularioFirmaControlador.class.getClassLoader()
                    .getResource("Recursos/Opciones/FirmarDocumentos/FormularioFirmaFx.fxml"));
            loader.setController(elFormulario);
            return loader.load();
        });
        return elFormulario;
    }

    /** Elige el archivo y devuelve el mensaje de error que queda visible ("" si se acepta). */
    static String elija(FormularioFirmaControlador elFormulario, Path elArchivo) throws Exception {
        asigne("laRutaDelArchivo", elArchivo.toString());
        return enJavaFx(() -> {
            // Format runs first and size second, and both run every time; the label text read
            // afterwards is what the two checks left.
            for (String elMetodo : new String[] {"ValideElFormatoDelDocumento", "ValideElTamanoDelDocumento"}) {
                Method laComprobacion = FormularioFirmaControlador.class.getDeclaredMethod(elMetodo);
                laComprobacion.setAccessible(true);
                laComprobacion.invoke(elFormulario);
            }
            return ((TextField) campo(elFormulario, "lblError")).getText();
        });
    }

    static Path archivo(String elNombre, int losBytes) throws Exception {
        // Writes a zero-filled file of exactly losBytes bytes; only the name and the length matter
        // to the checks.
        return Files.write(carpeta.resolve(elNombre), new byte[losBytes]);
    }

    @Test
    void unFormatoNoAdmitidoSeRechaza() throws Exception {
        FormularioFirmaControlador elFormulario = formulario(1);
        assertEquals("No es posible firmar el documento porque el formato no es válido.", elija(elFormulario, archivo("notas.txt", 10)));
        assertFalse((boolean) campo(null, "esValido"));
        // The extension check ignores case, so ".PDF" is accepted and esValido becomes true.
        assertEquals("", elija(elFormulario, archivo("Contrato.PDF", 10)));
        assertTrue((boolean) campo(null, "esValido"));
    }

    @Test
    void elTamanoSeMideEnBase64YElMaximoExactoSeAdmite() throws Exception {
        FormularioFirmaControlador elFormulario = formulario(1);
        // 786432 bytes son 1048576 caracteres en base64: exactamente 1 MB.
        assertEquals("", elija(elFormulario, archivo("justo.docx", 786432)));
        assertTrue((boolean) campo(null, "esValido"));
        // 800000 bytes son 1066668 caracteres: 1.017 MB.
        assertEquals("No es posible firmar el documento porque el tamaño (1.02 MB) supera el máximo permitido.",
                elija(elFormulario, archivo("grande.odt", 800000)));
        // The message shows 1066668 / 1048576 ≈ 1.0173 rounded to two decimals as 1.02, and the
        // rejection sets esValido back to false.
        assertFalse((boolean) campo(null, "esValido"));
    }

    @Test
    void sinTamanoMaximoNoSePuedeSeleccionar() throws Exception {
        FormularioFirmaControlador elFormulario = formulario(0);
        // With a maximum of 0, the select button starts disabled, so no file can be chosen.
        assertTrue(((Button) campo(elFormulario, "btnSeleccionar")).isDisable());
    }

    @Test
    void unDocumentoFirmadoQueNoSeGuardaMuestraElErrorDeFirma() throws Exception {
        // Starting from false means finding true afterwards shows the form reset the flag after
        // the failure.
        AppState.getInstance().canOpenSign = false;
        Scene elAvisoAnterior = NotificacionesControlador.scene;
        new FormularioFirmaDocFirmadoControlador(carpeta.resolve("contrato.pdf").toString(), "no es base64");
        // Polls up to about 10 seconds until the notification scene differs from the one saved
        // before.
        for (int i = 0; i < 100 && NotificacionesControlador.scene == elAvisoAnterior; i++) Thread.sleep(100);
        assertTrue(NotificacionesControlador.scene != elAvisoAnterior);
        assertTrue(AppState.getInstance().canOpenSign);
        // When decoding fails, nothing is written at the target path.
        assertFalse(Files.exists(carpeta.resolve("contrato.pdf")));
        // Closes the notice so it does not stay open for later tests.
        NotificadorDeFirma.getInstancia().cerrarNotificaciones();
    }
}
