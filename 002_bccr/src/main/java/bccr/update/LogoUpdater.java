/*
 * Refreshes the installed logo using elevated rights. On mac and linux with sudo available,
 * showCredentialsPrompt hands this object to the credentials form. Its checkPassword keeps the
 * typed password in a field that later privileged copies read, so checkPassword has to run before
 * performUpdate. performUpdate downloads the logo into a freshly recreated download folder and
 * copies it into the private folder with that password. On mac it also installs the icon file. It
 * clears the download folder whatever happens, then returns the signer jar version.
 */
package bccr.update;

import bccr.modelos.OperatingSystem;
import app.updater.Updater;
import app.runtime.ClientJarHandler;
import app.runtime.PathPermissions;
import app.runtime.PathResolver;
import app.runtime.SudoCommandRunner;
import bccr.vista.ActualizadorFormController;
import bccr.vista.NotificadorAplicacionDesactualizadaFormController;
import bccr.vista.SolicitanteDeCredencialesFormController;

public class LogoUpdater implements PasswordCallback, UpdateTask {

    private String password;

    public LogoUpdater() {
        
    }

    /**
     * Windows gets only the out-of-date notice, as do mac and linux hosts without sudo, and other
     * systems do nothing. Exceptions are printed, not thrown, so the caller sees no failure.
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
     * Keeps the password before verifying it, so the field holds the latest attempt even when sudo
     * rejects it; the result of the sudo check is returned.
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
     * The steps run in a fixed order: the folder is recreated before the download, and the
     * privileged copy follows the download. The finally block clears the download folder on
     * success and failure alike, and any failure is rethrown so no version is returned.
     */
    @Override
    public int performUpdate() throws Exception {
        Updater elDescargadorDeArchivos = new Updater();
        PathResolver elManejadorDeRutas = new PathResolver();
        PathPermissions elCopiadorPrivado = new PathPermissions();

        try {
            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.updateLogo();
            elCopiadorPrivado.verifyPrivateFolderAccess(this.password);
            this.copyMacLogo();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            elManejadorDeRutas.clearDownloadDirectory();
        }

        // Reached only when every step succeeded; a null version becomes an exception rather than
        // being unboxed.
        Integer laVersion = ClientJarHandler.readFirmadorVersion();
        if (laVersion == null) {
            throw new Exception("No se pudo leer la versión del jar del cliente firmador");
        }
        return laVersion;
    }

    /**
     * Mac-only second stage that fetches the icon file and installs it with the stored password;
     * other systems pass through untouched. It clears the shared download folder in its own
     * finally, which runs before the one in performUpdate.
     */
    private void copyMacLogo() throws Exception {
        switch (OperatingSystem.current) {
            case mac:
                Updater elDescargadorDeArchivos = new Updater();
                PathResolver elManejadorDeRutas = new PathResolver();
                PathPermissions elCopiadorPrivado = new PathPermissions();

                try {
                    elDescargadorDeArchivos.updateFile();
                    elCopiadorPrivado.verifyIconAccess(this.password);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    elManejadorDeRutas.clearDownloadDirectory();
                }
                break;
            default:
                break;
        }
    }

}
