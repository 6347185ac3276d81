/*
 * Copies the contents of the download folder into the install directory with sudo. It returns true
 * only when both the copy and the chmod run by CommandRunner succeed.
 */
package actualizador.system;

import java.io.File;

public class PrivilegedCopier {
    /*Permite copiar desde el directorio de descarga hasta el directorio privado*/

    public Boolean copyWithPrivileges(String laContrasena)
    {
        PathManager elManejadorDeRutas = new PathManager();
        CommandRunner losPermisosSobreRuta = new CommandRunner();

        String todosLosArchivosDeLaCarpeta = ".";
        // The trailing "/." makes cp -R copy the folder's contents, hidden files included, into
        // the destination instead of creating a descarga subfolder there.
        String elDirectorioDeDescargasPublica = elManejadorDeRutas.getDownloadDirectory() + File.separator + todosLosArchivosDeLaCarpeta;
        String elDirectorioPrivado = elManejadorDeRutas.getInstallDirectory();

        return losPermisosSobreRuta.copyDirectoryWithSudo(laContrasena, elDirectorioDeDescargasPublica, elDirectorioPrivado);
    }
}
