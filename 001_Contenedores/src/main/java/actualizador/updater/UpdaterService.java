/*
 * Downloads every file named in the remote configuration from the service's update folder into the
 * local download directory. update gets the names from RemoteConfigReader and builds each URL from
 * the base URL in the local config. downloadFile then streams each response into a file of the
 * same name. The first failing download throws and skips the remaining files. The constructor runs
 * PermissionInitializer before any network use.
 */
package actualizador.updater;

import actualizador.system.ConfigProperties;
import actualizador.system.PathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdaterService {
    /*Descarga los archivos a actualizar al directorio de descarga*/

    public UpdaterService() {
        PermissionInitializer losPermisos = new PermissionInitializer();
        losPermisos.initialize();
    }

    public void update() throws Exception {
        RemoteConfigReader elServicio = new RemoteConfigReader();
        PathManager elManejadorDeRutas = new PathManager();

        // getFilesToUpdate returns null when the remote read fails, and the loop below then throws
        // NullPointerException.
        String[] losRecursosAActualizar = elServicio.getFilesToUpdate();
        ConfigProperties lasPropiedadesDeConfiguracionLocal = new ConfigProperties();
        // The configured base URL must end with a slash, because the folder name is appended
        // directly.
        String laUrlDelServicio = lasPropiedadesDeConfiguracionLocal.getServiceUrl() + "recursosLiberica17/actualizador/";
        String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirectory();
        String laUrl = "";
        // Download all resources required for client update
        for (String elNombreDelRecurso : losRecursosAActualizar) {
            laUrl = laUrlDelServicio + elNombreDelRecurso;
            // getDownloadDirectory does not create descarga, so the folder must already exist, or
            // FileOutputStream throws FileNotFoundException.
            downloadFile(laUrl, laRutaLocalDestino);
        }
    }

    private void downloadFile(String laUrlDelArchivoADescargar, String laRutaLocalDestino) throws Exception {
        //Descarga un recurso

        URL url = new URL(laUrlDelArchivoADescargar);


        byte[] buffer = new byte[16 * 1024];
        int tamanioArchivo = 0;
        URLConnection urlConnection = url.openConnection();
        InputStream inputStream = urlConnection.getInputStream();
        String archivoDePropiedades = url.getFile();
        // The local name is the text after the last slash of the URL path. For example,
        // ".../actualizador/a.jar" is saved as "a.jar", and an existing file with that name is
        // overwritten.
        String NombreDelArchivo = archivoDePropiedades.substring(archivoDePropiedades.lastIndexOf("/") + 1, archivoDePropiedades.length());
        String laRutaDelArchivoDestino = laRutaLocalDestino + File.separator + NombreDelArchivo;
        FileOutputStream fileOutputStream = new FileOutputStream(new File(laRutaDelArchivoDestino));
        try {

            int off = 0;
            // read returns -1 at end of stream. Each chunk of tamanioArchivo bytes is written from
            // offset 0 of the 16 KiB buffer.
            while ((tamanioArchivo = inputStream.read(buffer)) >= 0) {
                fileOutputStream.write(buffer, off, tamanioArchivo);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            // On an I/O error the partial file is closed and deleted before the exception is
            // rethrown.
            fileOutputStream.close();
            deleteFile(new File(laRutaDelArchivoDestino));
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // The nested finally still closes the input stream if closing the file throws.
                fileOutputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }

    private void deleteFile(File recurso) {
        //Elimina un recurso

        try {
            // The boolean result of delete is ignored, so a file that cannot be removed stays
            // without notice.
            recurso.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
