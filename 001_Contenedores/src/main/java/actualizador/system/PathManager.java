/*
 * Builds the file and directory paths the updater uses from two roots chosen by
 * SistemaOperativo.actual. One is a per-user data directory under the home folder and the other is
 * a fixed install directory. Most getters just join a root with a file name. getDataDirectory also
 * creates its folder when missing, so every data-path call may touch the file system. The clean-up
 * methods remove downloaded files and other data-directory entries, but keep the signer jars and
 * config.properties.
 */
package actualizador.system;

import actualizador.SistemaOperativo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PathManager {
    public String getCacertsPath() {
        return  getInstallDirectory() + File.separator +"bccr.cacerts";
    }

    public String getConfigPropertiesPath(){
        return getInstallDirectory() + File.separator + "config.properties";
    }

    /**
     * The data-directory copy of the signer jar has the same file name as the installed copy from
     * getInstalledSignerJarPath.
     */
    public String getSignerJarPath(){
        return getDataDirectory() + File.separator + "bccr-firma-fva-clienteMultiplataforma.jar";
    }

    public String getUpdaterJarPath(){
        return getInstallDirectory() + File.separator + "ServicioActualizadorClienteBCCR.jar";
    }

    public String getInstalledSignerJarPath()
    {
        return getInstallDirectory() + File.separator + "bccr-firma-fva-clienteMultiplataforma.jar";
    }

    public String getInstalledConfigPath(){
        return getInstallDirectory() + File.separator + "config.properties";
    }

    public String getDataConfigPath(){
        return getDataDirectory() + File.separator + "config.properties";
    }

    /**
     * Only the path is returned; the descarga folder is created by recreateDownloadDirectory, not
     * here.
     */
    public String getDownloadDirectory() {
        return getDataDirectory() + File.separator + "descarga";
    }

    /**
     * The temporary jar sits next to the data copy and is one of the names that
     * cleanPublicDirectory keeps.
     */
    public String getTempSignerJarPath(){
        return getDataDirectory() + File.separator + "bccr-firma-fva-clienteMultiplataforma-temp.jar";
    }

    public void clearDownloadDirectory() throws Exception {
        String elDirectorio = getDataDirectory() + File.separator + "descarga" ;

        File elArchivoDirectorio = new File(elDirectorio);
        if(elArchivoDirectorio.exists()){
            String[] losArchivosEnLaCarpeta = elArchivoDirectorio.list();
            // Only direct entries are deleted and the results are ignored. File.delete removes
            // only files and empty folders, so a subfolder inside descarga stays, and so does
            // descarga itself.
            for(String elArchivo: losArchivosEnLaCarpeta) {
                File elArchivoAEliminar = new File(elArchivoDirectorio.getPath(), elArchivo);
                elArchivoAEliminar.delete();
            }
            elArchivoDirectorio.delete();
        }
    }

    public void recreateDownloadDirectory() throws Exception {
        // Emptying first means each download cycle starts with an empty descarga folder.
        // createDirectories also makes missing parents and succeeds if the folder already exists.
        clearDownloadDirectory();
        String elDirectorio = getDataDirectory() + File.separator + "descarga";// Note that this is _not_ a file!
        Path elPathDelDirectorio = Paths.get(elDirectorio);
        Files.createDirectories(elPathDelDirectorio);

    }

    public void cleanPublicDirectory() throws Exception
    {
        String elDirectorio = getDataDirectory();

        File elDirectorioPublico = new File(elDirectorio);
        if(elDirectorioPublico.exists()){
            // Only direct entries of the data directory are considered. descarga is a folder, so
            // it is removed here only when it is empty.
            String[] losArchivosEnLaCarpeta = elDirectorioPublico.list();
            for(String elArchivo: losArchivosEnLaCarpeta) {
                if(isRemovable(elArchivo))
                {
                    File elArchivoAEliminar = new File(elDirectorioPublico.getPath(), elArchivo);
                    elArchivoAEliminar.delete();
                }
            }
        }
    }

    private Boolean isRemovable(String elNombreDelArchivo)
    {
        // Matching uses contains, not equality, so any name that includes a kept name is also
        // kept. For example, "old-config.properties" survives the cleanup.
        if (!elNombreDelArchivo.contains("bccr-firma-fva-clienteMultiplataforma.jar") && !elNombreDelArchivo.contains("bccr-firma-fva-clienteMultiplataforma-temp.jar")
        && !elNombreDelArchivo.contains("config.properties"))
        {
            return true;
        }
        else{
            return false;
        }
    }

    private String getDataDirectory() {
        String laCarpetaCache = "cache";
        Path laCarpetaPersona = Paths.get(System.getProperty("user.home"));
        String laRutaDelDirectorioPublico;
        // On mac and linux the path ends in a "/." segment that refers to the same folder. With
        // home /home/u on linux, names are then joined after /home/u/.cache/<folder>/. and still
        // resolve.
        switch (SistemaOperativo.actual) {
            case mac:
                laRutaDelDirectorioPublico = laCarpetaPersona
                        .resolve("Library")
                        .resolve("Application Support")
                        .resolve("Firmador-BCCR") + File.separator + ".";
                break;
            case win:
                laRutaDelDirectorioPublico = laCarpetaPersona
                        .resolve("AppData")
                        .resolve("Local")
                        .resolve("Firmador-BCCR")
                        .toString();
                break;
            case linux:
                laRutaDelDirectorioPublico = laCarpetaPersona
                        .resolve("." + laCarpetaCache)
                        .resolve("Firmador-BCCR")
                        .toString() + File.separator + ".";
                break;
            // Any other system uses a hidden folder directly inside the home directory.
            default:
                laRutaDelDirectorioPublico = laCarpetaPersona
                        .resolve(".Firmador-BCCR")
                        .toString();
                break;
        }

        // This runs on every call. A failure to create the folder is rethrown unchecked as
        // RuntimeException.
        ensureDirectoryExists(laRutaDelDirectorioPublico);
        return laRutaDelDirectorioPublico;
    }

    private void ensureDirectoryExists(String laRutaDelDirectorioPublico) {
        Path elPathDelDirectorio = Paths.get(laRutaDelDirectorioPublico);
        if (!Files.exists(elPathDelDirectorio)) {
            try {
                Files.createDirectories(elPathDelDirectorio);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    //Obtiene el directorio privado / de instalación

    public String getInstallDirectory()
    {
        String laRutaDeLaInstalacion = "";
        switch (SistemaOperativo.actual) {
            case mac:
                laRutaDeLaInstalacion = "/Applications/Firmador-BCCR.app/Contents/app/";
                break;
            case win:
                laRutaDeLaInstalacion = System.getenv("ProgramFiles") + "/Firmador-BCCR/app/";
                break;
            case linux:
                laRutaDeLaInstalacion = "/opt/Firmador-BCCR/lib/app/";
                break;
            // For any other system the root stays empty, so a joined name starts with the
            // separator alone.
            default:
                break;
        }

        // Paths.get drops the trailing slash, so callers can append File.separator without
        // doubling it. For example, "/opt/Firmador-BCCR/lib/app/" becomes
        // "/opt/Firmador-BCCR/lib/app".
        return Paths.get(laRutaDeLaInstalacion).toString();
    }


}
