/*
 * Moves an installation to the application name the server reports, optionally refreshing the logo
 * as well. update records the update type and server name, then on mac and linux with sudo it
 * opens the credentials form with this object; checkPassword stores the password that every
 * privileged step later reads. performUpdate validates the server name as a single path component,
 * installs logo files for the logo variant, copies the downloaded jar and config into place, and
 * renames the installed binary, config, launchers or plists, and app folder. Each stage recreates
 * and clears one shared download folder, so the stages must run one after another.
 */
package bccr.update;

import bccr.modelos.OperatingSystem;
import bccr.modelos.UpdateType;
import app.updater.Updater;
import app.runtime.ClientJarHandler;
import app.runtime.FileCopier;
import app.runtime.PathPermissions;
import app.runtime.PathResolver;
import app.runtime.SudoCommandRunner;
import bccr.vista.ActualizadorFormController;
import bccr.vista.NotificadorAplicacionDesactualizadaFormController;
import bccr.vista.SolicitanteDeCredencialesFormController;

import java.io.File;

public class NameChangeUpdater implements PasswordCallback, UpdateTask {

    /**
     * Set by checkPassword and null until then; it is passed to every privileged operation.
     */
    private String password;
    /**
     * Name reported by the server, used to build every new path; that is why performUpdate rejects
     * names containing separators.
     */
    private String serverAppName;
    /**
     * Decides in performUpdate whether logo files are installed before the jar copy; any other
     * value skips straight to reading the version.
     */
    private UpdateType updateType;

    public NameChangeUpdater() {
    }

    /**
     * The fields are stored before the switch so they are in place for whatever the form later
     * triggers. Windows and hosts without sudo only get the out-of-date notice, and exceptions are
     * printed and swallowed.
     */
    public void update(UpdateType elTipoDeActualizacion, String elNombreDeAplicacionEnServidor) {
        try {
            this.updateType = elTipoDeActualizacion;

            this.serverAppName = elNombreDeAplicacionEnServidor;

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
     * Stores the password before verifying it, so the field holds the latest attempt even if sudo
     * rejects it.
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
     * The name check comes first so nothing is downloaded or renamed for a bad name. For example,
     * "../x" or "a/b" throws IllegalArgumentException, and the finally block still clears the
     * download folder afterwards.
     */
    @Override
    public int performUpdate() throws Exception {
        PathResolver elManejadorDeRutas = new PathResolver();

        try {
            if (!isSingleFileName(this.serverAppName)) {
                throw new IllegalArgumentException("Nombre de aplicación no válido: " + this.serverAppName);
            }

            // The plain rename only copies jars and renames shortcuts, while the logo variant
            // installs logo files first. Failures from copyJarFiles propagate, but updateShortcuts
            // catches its own.
            if (this.updateType == UpdateType.ActualizacionPorCambioDeNombre) {
                
                this.copyJarFiles();
                this.updateShortcuts();
   
            } else if (this.updateType == UpdateType.ActualizacionPorCambioDeNombreLogo) {
                
                this.prepareCopy();
                this.copyJarFiles();
                this.updateShortcuts();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            elManejadorDeRutas.clearDownloadDirectory();
        }
        
        // Read after the jar copy so the version reflects the newly installed jar; null becomes an
        // exception.
        Integer laVersion = ClientJarHandler.readFirmadorVersion();
        if (laVersion == null) {
            throw new Exception("No se pudo leer la versión del jar del cliente firmador");
        }
        return laVersion;
    }

    /**
     * Accepts only a non-empty name that is not "." or ".." and has no slash, backslash or NUL, so
     * joining it to a directory stays inside that directory. For example, "App" passes, while
     * "..", "a\\b" and "" fail.
     */
    private static boolean isSingleFileName(String elNombre) {
        return elNombre != null
                && !elNombre.isEmpty()
                && !elNombre.equals(".")
                && !elNombre.equals("..")
                && elNombre.indexOf('/') < 0
                && elNombre.indexOf('\\') < 0
                && elNombre.indexOf('\0') < 0;
    }
    
    /**
     * Dispatches logo installation by operating system; Windows and other systems do nothing here.
     */
    private void prepareCopy() throws Exception{
        Updater elDescargadorDeArchivos = new Updater();
        PathResolver elManejadorDeRutas = new PathResolver();
        PathPermissions elCopiadorPrivado = new PathPermissions();

        switch (OperatingSystem.current) {
            case mac:
                this.copyMacFiles();
                break;
            case linux:
                this.copyLinuxFiles();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Downloads the logo into a freshly recreated download folder and copies it into the private
     * folder with the password. The folder is cleared whatever happens, and failures are rethrown.
     */
    private void copyLinuxFiles() throws Exception{
        PathResolver elManejadorDeRutas = new PathResolver();
        
        try {
        
            Updater elDescargadorDeArchivos = new Updater();
            PathPermissions elCopiadorPrivado = new PathPermissions();

            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.updateLogo();

            elCopiadorPrivado.verifyPrivateFolderAccess(this.password);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            elManejadorDeRutas.clearDownloadDirectory();
        }

    }
    
    /**
     * Runs two download-and-install rounds, logo first and then the icon file, recreating the
     * download folder before each so the second round starts empty. Exceptions here are printed
     * but not rethrown, so performUpdate carries on to the jar copy.
     */
    private void copyMacFiles() throws Exception{
        PathResolver elManejadorDeRutas = new PathResolver();

        try {
            Updater elDescargadorDeArchivos = new Updater();
            PathPermissions elCopiadorPrivado = new PathPermissions();

            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.updateLogo();

            elCopiadorPrivado.verifyPrivateFolderAccess(this.password);

            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.updateFile();

            elCopiadorPrivado.verifyIconAccess(this.password);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            elManejadorDeRutas.clearDownloadDirectory();
        }
        
    }
    
    /**
     * Downloads resources first, then runs the privileged public and private copy with the
     * password, and then copies the config file and signer jar. The copies work on files the
     * download just placed. Failures are rethrown after the folder is cleared.
     */
    private void copyJarFiles() throws Exception{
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
    }

    /**
     * Renames launcher entries on linux and plist-based entries on mac; other systems are left as
     * they are.
     */
    private void updateShortcuts() {
        //Renamed links
        switch (OperatingSystem.current) {
            case mac:
                this.updateMacPlists();
                break;
            case linux:
                this.updateLinuxLaunchers();
                break;
            default:
                break;
        }
    }

    /**
     * Renames the installation from the fixed current name to serverAppName. Most steps first
     * check that their source exists, so a partly renamed installation can be run again without
     * failing on missing files. Any exception stops the remaining steps and is printed, not
     * rethrown.
     */
    private void updateLinuxLaunchers() {
        /*Desktop updates*/
        try {
            String elNombreActual = "Agente-MIBEDEX";

            Updater elDescargadorDeArchivos = new Updater();

            PathPermissions elCopiadorPrivado = new PathPermissions();
            PathPermissions elCopiadorDeArchivosDePublicaAPrivada = new PathPermissions();
            PathResolver elManejadorDeRutas = new PathResolver();

            String laRutaLogoActual = elManejadorDeRutas.getLogoFile(elNombreActual);
            String laRutaArchivoCfgActual = elManejadorDeRutas.getCfgFile(elNombreActual);
            String laRutaArchivoCfgNuevo = elManejadorDeRutas.getCfgFile(serverAppName);
            String laRutaAplicacionActual = elManejadorDeRutas.getBinFile(elNombreActual);
            String laRutaAplicacionNuevo = elManejadorDeRutas.getBinFile(serverAppName);
            String laRutaEnPrivada = elManejadorDeRutas.getLibDirectory();
            String laRutaDeSistema = elManejadorDeRutas.getDesktopEntriesDirectory();
            String laRutaArchivoDesktopPrivadaActual = elManejadorDeRutas.getDesktopLauncherFile(elNombreActual);
            String laRutaArchivoDesktopPrivadaNuevo = elManejadorDeRutas.getDesktopLauncherFile(serverAppName);
            String laRutaArchivoDesktopSistemaActual = elManejadorDeRutas.getDesktopFilePath(elNombreActual);
            String laRutaCarpetaAplicacionActual = elManejadorDeRutas.getAppFolderPath(elNombreActual);
            String laRutaCarpetaAplicacionNuevo = elManejadorDeRutas.getAppFolderPath(serverAppName);
            String laRutaCarpetaAutoInicio = elManejadorDeRutas.getAutostartFile(elNombreActual);

            // Fixed system autostart directory into which the new launcher is moved.
            String laRutaDeArchivoAutoInicioNuevo = "/etc/xdg/autostart/";

            //rename bin
            if (new File(laRutaAplicacionActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.renameWithPermission(password, laRutaAplicacionActual, laRutaAplicacionNuevo);
            }
            //delete logo
            if (new File(laRutaLogoActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.deleteWithPermission(password, laRutaLogoActual);
            }

            //rename cfg
            if (new File(laRutaArchivoCfgActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.renameWithPermission(password, laRutaArchivoCfgActual, laRutaArchivoCfgNuevo);
            }

            //Create new ones
            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.updateRenamedFiles();
            elCopiadorPrivado.verifyFolderAccess(this.password, laRutaEnPrivada);
            elManejadorDeRutas.clearDownloadDirectory();

            //delete actual desktop launcher
            if (new File(laRutaArchivoDesktopPrivadaActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.deleteWithPermission(password, laRutaArchivoDesktopPrivadaActual);
            }

             //Updates current desktop launcher
            if (new File(laRutaArchivoDesktopSistemaActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.moveWithPermission(password, laRutaArchivoDesktopPrivadaNuevo, laRutaDeSistema);
                elCopiadorDeArchivosDePublicaAPrivada.deleteWithPermission(password, laRutaArchivoDesktopSistemaActual);
            }

            //Updates current "startup" launcher
            if (laRutaCarpetaAutoInicio != null) {
                elCopiadorDeArchivosDePublicaAPrivada.moveWithPermission(password, laRutaArchivoDesktopPrivadaNuevo, laRutaDeArchivoAutoInicioNuevo);
                elCopiadorDeArchivosDePublicaAPrivada.deleteWithPermission(password, laRutaCarpetaAutoInicio);
            }

            //Rename app Folder
            if (new File(laRutaCarpetaAplicacionActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.renameWithPermission(password, laRutaCarpetaAplicacionActual, laRutaCarpetaAplicacionNuevo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mac counterpart of the linux rename: it renames bin and cfg, deletes the old logo, installs
     * two downloaded plists, and then renames the app folder. An exception stops the remaining
     * steps and is only printed.
     */
    private void updateMacPlists() {
        /*Plist updates*/
        try {

            String elNombreActual = "Agente-MIBEDEX";

            Updater elDescargadorDeArchivos = new Updater();

            PathPermissions elCopiadorPrivado = new PathPermissions();
            PathPermissions elCopiadorDeArchivosDePublicaAPrivada = new PathPermissions();

            PathResolver elManejadorDeRutas = new PathResolver();

            String laRutaLogoActual = elManejadorDeRutas.getLogoFile(elNombreActual);
            String laRutaArchivoCfgActual = elManejadorDeRutas.getCfgFile(elNombreActual);
            String laRutaArchivoCfgNuevo = elManejadorDeRutas.getCfgFile(serverAppName);
            String laRutaAplicacionActual = elManejadorDeRutas.getBinFile(elNombreActual);

            String laRutaAplicacionNuevo = elManejadorDeRutas.getBinFile(serverAppName);
            String laRutaEnPrivadaInfo = elManejadorDeRutas.getMacAppContentsPath();
            String laRutaEnPrivadaLaunchservicio = elManejadorDeRutas.getInstallDirectory();
            String laRutaCarpetaAplicacionActual = elManejadorDeRutas.getAppFolderPath(elNombreActual);
            String laRutaCarpetaAplicacionNuevo = elManejadorDeRutas.getAppFolderPath(serverAppName);

            //rename bin
            if (new File(laRutaAplicacionActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.renameWithPermission(password, laRutaAplicacionActual, laRutaAplicacionNuevo);
            }
            //delete logo
            if (new File(laRutaLogoActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.deleteWithPermission(password, laRutaLogoActual);
            }

            //rename cfg
            if (new File(laRutaArchivoCfgActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.renameWithPermission(password, laRutaArchivoCfgActual, laRutaArchivoCfgNuevo);
            }

            //Update plists
            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.downloadRenameTarget();
            elCopiadorPrivado.copyWithPermission(password, "Info.plist", laRutaEnPrivadaInfo);

            elManejadorDeRutas.recreateDownloadDirectory();
            elDescargadorDeArchivos.downloadRenameSource();
            elCopiadorPrivado.copyWithPermission(password, "com.bccr.Launchserviciofirmadigital.plist", laRutaEnPrivadaLaunchservicio);
            elManejadorDeRutas.clearDownloadDirectory();

            //Rename app Folder
            if (new File(laRutaCarpetaAplicacionActual).exists()) {
                elCopiadorDeArchivosDePublicaAPrivada.renameWithPermission(password, laRutaCarpetaAplicacionActual, laRutaCarpetaAplicacionNuevo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
