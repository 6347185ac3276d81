/*
 * Reinstalls the signer jar and configuration using elevated rights. showCredentialsPrompt hands
 * this object to the credentials form on mac and linux with sudo, and checkPassword keeps the
 * password that performUpdate uses for its privileged copy. performUpdate downloads resources into
 * a recreated download folder, copies them, and clears the folder. It then returns the version
 * read from the installed jar by loading that jar through its own class loader.
 */
package bccr.update;

import bccr.modelos.OperatingSystem;
import app.updater.Updater;
import app.runtime.FileCopier;
import app.runtime.PathPermissions;
import app.runtime.PathResolver;
import app.runtime.SudoCommandRunner;
import bccr.vista.ActualizadorFormController;
import bccr.vista.NotificadorAplicacionDesactualizadaFormController;
import bccr.vista.SolicitanteDeCredencialesFormController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import javax.lang.model.util.Types;

public class PasswordUpdater implements PasswordCallback, UpdateTask {

    private String password;

    public PasswordUpdater() {
    }

    /**
     * Windows and hosts without sudo only get the out-of-date notice; exceptions are printed and
     * swallowed.
     */
    public void showCredentialsPrompt() {
        try {
            switch (OperatingSystem.current) {
                case mac:
                case linux:
                    SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();
                    if (losPermisosSobreRuta.checkSudoAvailable()) {
                        new SolicitanteDeCredencialesFormController(this);
                    } else {
                        new NotificadorAplicacionDesactualizadaFormController("");
                    }
                    break;
                case win:
                    try {
                        new NotificadorAplicacionDesactualizadaFormController("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the attempt before verifying it, so a rejected password stays in the field until the
     * next try overwrites it.
     */
    @Override
    public Boolean checkPassword(String laContrasenaIngresada) {
        this.password = laContrasenaIngresada;
        //Validar la contraseña en sudo
        SudoCommandRunner losPermisosSobreRuta = new SudoCommandRunner();
        return losPermisosSobreRuta.verifyPassword(laContrasenaIngresada);
    }

    @Override
    public void showUpdateForm() {
        new ActualizadorFormController(this);
    }

    /**
     * Follows the same download, privileged copy and public copy order as the name-change jar
     * step. The download folder is cleared even on failure, and the exception is rethrown.
     */
    @Override
    public int performUpdate() throws Exception {
        Updater elDescargadorDeArchivos = new Updater();
        PathResolver elManejadorDeRutas = new PathResolver();
        PathPermissions elCopiadorPrivado = new PathPermissions();
        FileCopier elCopiadorPublico = new FileCopier();
        try {
            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.updateResources();
            elCopiadorPrivado.verifyPublicAndPrivateAccess(this.password);
            elCopiadorPublico.copyConfigFile();
            elCopiadorPublico.copySignerJar();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            elManejadorDeRutas.clearDownloadDirectory();
        }

        // readClientVersion returns null when the version cannot be read from the jar.
        Integer laVersion = readClientVersion();
        if (laVersion == null) {
            throw new Exception("No se pudo leer la versión del jar del cliente firmador");
        }
        return laVersion;
    }

    //Obtiene la versión del jar del cliente firmador
    public Integer readClientVersion() {

        try {
            PathResolver elManejadorDeRutas = new PathResolver();
            String laRutaDelJar = elManejadorDeRutas.getMainJarPath();
            File ClienteFirmadorBCCR = new File(laRutaDelJar);
            URL url = ClienteFirmadorBCCR.toURI().toURL();

            try (URLClassLoader loader = new URLClassLoader(new URL[]{url})) {
            Field versionDelFirmadorEnTmpField = Class.forName("Contenedores.InformacionDeVersion", true, loader).getDeclaredField("VERSION");

            // Needed so that VERSION can be read even when it is not public.
            versionDelFirmadorEnTmpField.setAccessible(true);
            Class<Types> types = Types.class;
            Object value = versionDelFirmadorEnTmpField.get(types);

            Integer versionDelFirmador = 0;

            versionDelFirmador = (Integer) value;
            return versionDelFirmador;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
