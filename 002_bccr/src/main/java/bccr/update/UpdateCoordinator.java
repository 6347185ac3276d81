/*
 * Decides at start-up which update path to take and launches it. runUpdate checks that the server
 * answers, then determineUpdateType compares the local application name, the updater version and
 * the logo size with the server's values, in that order of priority. It hands off to the matching
 * updater. When nothing needs updating, it makes sure a valid signer jar is present and then
 * either shows the update form or starts the client. An exception reaching runUpdate ends the
 * process.
 */
package bccr.update;

import bccr.modelos.OperatingSystem;
import bccr.modelos.UpdateType;
import app.updater.RemoteConfig;
import app.runtime.CertificateVerifier;
import app.runtime.ClientJarHandler;
import app.runtime.FileCopier;
import app.runtime.PathResolver;
import app.runtime.VersionLoader;
import bccr.vista.ActualizadorFormController;
import bccr.vista.NotificadorAplicacionDesactualizadaFormController;

import java.io.File;

public class UpdateCoordinator {

    /**
     * Empty until determineUpdateType reads it from the server; the name-change updater receives
     * it from here.
     */
    public String serverAppName;

    public UpdateCoordinator() {
        this.serverAppName = "";
    }

    /**
     * An unreachable server leads to the service-unavailable screen instead of any update attempt.
     * Any exception reaching the catch exits the JVM with status 0.
     */
    public void runUpdate() {
        try {

            if (this.isServerReachable()) {
                UpdateType elTipoDeActualizacion = this.determineUpdateType();

                switch (elTipoDeActualizacion) {
                    case ActualizacionPorCambioDeNombre:
                    case ActualizacionPorCambioDeNombreLogo:
                        this.launchNameChangeUpdate(elTipoDeActualizacion, this.serverAppName);
                        break;
                    case ActualizacionPorCambioDeVersion:
                        this.launchVersionUpdate();
                        break;
                    case ActualizacionPorCambioDeLogo:
                        this.launchLogoUpdate();
                        break;
                    case NoDebeActualizar:
                        this.handleNoUpdate();
                        break;
                    default:
                        break;
                };
            } else {
                this.showServiceUnavailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.exitApplication();
        }
    }

    private Boolean isServerReachable() {
        //Conexion con el servidor
        RemoteConfig elServicio = new RemoteConfig();
        return elServicio.testConnection();
    }

    /**
     * A name mismatch takes priority over everything, and within it a logo mismatch upgrades to
     * the combined type. Only when the names match is the updater version compared, and then the
     * logo. For example, the same name with local updater 3 and server 5 gives
     * ActualizacionPorCambioDeVersion even if the logo also differs.
     */
    private UpdateType determineUpdateType() {
        UpdateType elTipoDeActualizacion = UpdateType.NoDebeActualizar;

        VersionLoader elManejadorDeJarActualizador = new VersionLoader();
        RemoteConfig lasPropiedadesDeConfiguracionEnServidor = new RemoteConfig();

        int laVersionDelActualizadorEnLaPrivada = elManejadorDeJarActualizador.readUpdaterVersion();
        int laVersionDelActualizadorEnServidor = lasPropiedadesDeConfiguracionEnServidor.getUpdaterVersion();
        // serverAppName is set here as a side effect, so it only holds the server value after this
        // call.
        this.serverAppName = lasPropiedadesDeConfiguracionEnServidor.getApplicationName();
        String elNombreDeAplicacionEnPrivada = this.getLocalAppName();

        if (!elNombreDeAplicacionEnPrivada.equals(this.serverAppName)) {
            elTipoDeActualizacion = UpdateType.ActualizacionPorCambioDeNombre;

            //Validar el logo tambien
            if (this.isLogoOutdated()) {
                elTipoDeActualizacion = UpdateType.ActualizacionPorCambioDeNombreLogo;
            }
        } else if (laVersionDelActualizadorEnLaPrivada < laVersionDelActualizadorEnServidor) {
            elTipoDeActualizacion = UpdateType.ActualizacionPorCambioDeVersion;
        } else if (isLogoOutdated()) {
            elTipoDeActualizacion = UpdateType.ActualizacionPorCambioDeLogo;
        }

        return elTipoDeActualizacion;
    }

    /**
     * Treats any size difference as outdated: 10240 bytes locally against 10300 on the server
     * returns true, while equal sizes count as current. Errors are reported as not outdated.
     */
    private Boolean isLogoOutdated() {
        //Compare file size
        try {
            RemoteConfig lasPropiedadesDeConfiguracionEnServidor = new RemoteConfig();
            PathResolver elManejadorDeRutas = new PathResolver();

            String laRutaDelLogo = elManejadorDeRutas.getResourcesDirectory();

            String elNombreDelArchivoLogo = lasPropiedadesDeConfiguracionEnServidor.getLogoFileName();
            String laRutaFinalDelLogo = laRutaDelLogo + "/" + elNombreDelArchivoLogo;

            long elTamanoDelArchivoEnPrivada = elManejadorDeRutas.getFileLength(laRutaFinalDelLogo);
            long elTamanoDelArchivoEnServidor = lasPropiedadesDeConfiguracionEnServidor.getLogoSize();

            if (elTamanoDelArchivoEnPrivada != elTamanoDelArchivoEnServidor) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getLocalAppName() {
        boolean existeLaAplicacion = false;
        String elNombreDeAplicacion = "Agente-MIBEDEX";
        String laRutaEjecutable = "";

        switch (OperatingSystem.current) {
            case mac:
                laRutaEjecutable = "/Applications/Agente-MIBEDEX.app/Contents/MacOS/Agente-MIBEDEX";
                existeLaAplicacion = (new File(laRutaEjecutable)).exists();
                break;
            case linux:
                laRutaEjecutable = "/opt/Agente-MIBEDEX/bin/Agente-MIBEDEX";
                existeLaAplicacion = (new File(laRutaEjecutable)).exists();
                break;
            default:
                break;
        }

        if (existeLaAplicacion) {
            elNombreDeAplicacion = "Agente-MIBEDEX";
        }

        return elNombreDeAplicacion;
    }

    private void launchNameChangeUpdate(UpdateType elTipoDeActualizacion, String elNombreDeAplicacionEnServidor) {
        NameChangeUpdater elActualizadorConCredencialesCambioDeNombreVersionYLogo = new NameChangeUpdater();
        elActualizadorConCredencialesCambioDeNombreVersionYLogo.update(elTipoDeActualizacion, elNombreDeAplicacionEnServidor);
    }

    private void launchLogoUpdate() {
        //Solo el logo cambió
        LogoUpdater elActualizadorDeLogoConCredenciales = new LogoUpdater();
        elActualizadorDeLogoConCredenciales.showCredentialsPrompt();
    }

    /**
     * When the server asks for a full download, only the out-of-date notice is shown; otherwise
     * the credentialed jar reinstall starts.
     */
    private void launchVersionUpdate() {
        if (this.checkNewerVersion()) {
            new NotificadorAplicacionDesactualizadaFormController("");
        } else {

            this.launchPasswordUpdate();
        }
    }

    private Boolean checkNewerVersion() {
        //Conexion con el servidor
        RemoteConfig elServicio = new RemoteConfig();

        return elServicio.shouldDownloadAll();
    }

    private void showServiceUnavailable() throws Exception {
        ActualizadorFormController elUIActualizador = new ActualizadorFormController(0);
        elUIActualizador.MuestreLaPantallaDeServicioNoDisponible();
    }

    private void launchPasswordUpdate() {
        //Si la versión es mas vieja
        PasswordUpdater actualizador = new PasswordUpdater();

        //Pedir credenciales
        actualizador.showCredentialsPrompt();
    }

    /**
     * A missing jar, or one whose signature check fails, is copied again first so the version
     * check below reads a jar that is present. Because of short-circuit evaluation, the signature
     * is checked only when the jar exists.
     */
    private void handleNoUpdate() throws Exception {
        //Solo ejecutar firmador
        if (!this.isClientJarPresent() || !this.isSignatureValid()) {
            this.copyClientJar();
        }

        //Valida si esta desactualizado
        if (this.isClientOutdated()) {
            //Mostrar interfac de actualizacion
            this.runUpdateWithUI();

        } else {
            //Ejecutar el cliente firmador
            this.startClientThread();
        }
    }

    private Boolean isClientJarPresent() {
        ClientJarHandler elManejadorDeJarClienteFirmador = new ClientJarHandler();

        return elManejadorDeJarClienteFirmador.jarExists();
    }

    private void copyClientJar() throws Exception {
        FileCopier elCopiador = new FileCopier();
        elCopiador.copySignerJar();
    }

    private Boolean isSignatureValid() {
        CertificateVerifier elValidadorDeFirma = new CertificateVerifier();

        return elValidadorDeFirma.verify();
    }

    /**
     * Outdated only when the local version is strictly lower. For example, local 7 and server 7
     * runs the client, while local 6 and server 7 opens the update form.
     */
    private Boolean isClientOutdated() {
        RemoteConfig elServicio = new RemoteConfig();

        int laVersionEnServidor = elServicio.getClientVersion();

        int laVersionLocal = ClientJarHandler.readFirmadorVersion();

        if (laVersionLocal < laVersionEnServidor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public entry point; it does the same as runUpdate.
     */
    public void start() {
        this.runUpdate();
    }

    private void runUpdateWithUI() throws Exception{
        ServerUpdater elActualizadorConUI = new ServerUpdater();
        elActualizadorConUI.showUpdateUI();
    }

    /**
     * Starts the client on a separate thread so that this method returns at once.
     */
    private void startClientThread() {
        Thread hiloCliente = new Thread() {
            @Override
            public void run() {
                ClientJarHandler.launchClient();
            }
        };

        hiloCliente.start();
    }

    private void exitApplication() {
        System.exit(0);
    }

}
