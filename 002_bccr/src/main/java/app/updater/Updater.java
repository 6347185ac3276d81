/*
 * Downloads files from the service into local directories. Each public method resolves the server
 * base URL through ServiceUrlResolver, appends a server folder constant and a file name, then
 * hands the URL and a PathResolver directory to downloadFile, which names the local file after the
 * last path segment. The names mostly come from a new RemoteConfig, whose constructor repeats the
 * StartupGuard check, and each RemoteConfig getter fetches the remote configuration again. A
 * failed download throws, so in the loops the remaining files are skipped.
 */
package app.updater;

import bccr.modelos.Constantes;
import bccr.modelos.OperatingSystem;
import app.runtime.PathResolver;
import app.runtime.ServiceUrlResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Updater {
    
    /**
     * Runs the StartupGuard check on construction, before any download method can be called.
     */
    public Updater(){
        //Verify folder permission
        StartupGuard losPermisos = new StartupGuard();
        losPermisos.verify();
    }

    public void downloadSignerJar() throws Exception{
        ServiceUrlResolver elManifest = new ServiceUrlResolver();
        PathResolver elManejadorDeRutas= new PathResolver();
        
        // Unlike the other methods this one writes to the user data directory rather than the
        // download directory, and its file name is fixed instead of read from the configuration.
        final String laRutaLocalDestino = elManejadorDeRutas.getUserDataDirectory();
        
        //Constructor de la url del archivo a actualizar
        String laUrlDelArchivo = elManifest.resolveServiceUrl()
                        + Constantes.RutaEnServidorDeLaCarpetaDeRecursosMasRecientes
                        + "bccr-firma-fva-clienteMultiplataforma.jar";

        //Intento de descarga del archivo del servicio
        downloadFile(laUrlDelArchivo, laRutaLocalDestino);
            
    } 
    
    public void updateResources() throws Exception {

        RemoteConfig elServicio = new RemoteConfig();
        PathResolver elManejadorDeRutas = new PathResolver();

        String[] losRecursosAActualizar = elServicio.getFilesToUpdate();
        final ServiceUrlResolver elManifest=new ServiceUrlResolver();
        String laUrlDelServicio = elManifest.resolveServiceUrl()
                + Constantes.RutaEnServidorDeLaCarpetaDeRecursosMasRecientes;
        final String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirPath();

        String laUrl = "";
        
        // Each name becomes its own URL under the latest-resources folder; an empty name, as from
        // a missing key, points the request at the folder URL itself.
        for (String elNombreDelRecurso : losRecursosAActualizar) {

            laUrl = laUrlDelServicio + elNombreDelRecurso;
            this.downloadFile(laUrl, laRutaLocalDestino);

        }

    }

    public void updateLogo() throws Exception {

        RemoteConfig elServicio = new RemoteConfig();
        PathResolver elManejadorDeRutas = new PathResolver();

        // The name depends on the operating system and is empty on systems other than mac and
        // linux.
        String elNombreDelArchivoLogo = elServicio.getLogoFileName();
        final ServiceUrlResolver lasPropiedadesDeConfiguracionLocal=new ServiceUrlResolver();
        String laUrlDelServicio = lasPropiedadesDeConfiguracionLocal.resolveServiceUrl()
                + Constantes.RutaEnServidorDeLaCarpetaDeRecursosMasRecientes;
        final String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirPath();

        String laUrl = "";
            laUrl = laUrlDelServicio + elNombreDelArchivoLogo;
            this.downloadFile(laUrl, laRutaLocalDestino);

    }
    
    public void updateFile() throws Exception {

        RemoteConfig elServicio = new RemoteConfig();
        PathResolver elManejadorDeRutas = new PathResolver();

        // Downloads the third entry of the logo list, from the same folder as the logo.
        String elArchivoADescargar = elServicio.getLogoTargetFileName();
        final ServiceUrlResolver lasPropiedadesDeConfiguracionLocal=new ServiceUrlResolver();
        String laUrlDelServicio = lasPropiedadesDeConfiguracionLocal.resolveServiceUrl()
                + Constantes.RutaEnServidorDeLaCarpetaDeRecursosMasRecientes;
        final String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirPath();

        String laUrl = "";
            laUrl = laUrlDelServicio + elArchivoADescargar;
            this.downloadFile(laUrl, laRutaLocalDestino);

    }
    
    public void updateRenamedFiles() throws Exception {

        RemoteConfig elServicio = new RemoteConfig();
        PathResolver elManejadorDeRutas = new PathResolver();

        String[] losRecursosAActualizar = new String[0];
        
         //verifica el SO actual
        switch (OperatingSystem.current) {
            case mac:
                losRecursosAActualizar = elServicio.getMacRenameList();
                break;
            case linux:
                losRecursosAActualizar = elServicio.getLinuxRenameList();
                break;
            default:
                break;
        }

        final ServiceUrlResolver elManifest= new ServiceUrlResolver();
        
        String laUrlDelServicio = elManifest.resolveServiceUrl()
                + Constantes.RutaEnServidorDeLaCarpetaDeArchivosNuevoNombre;
        final String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirPath();

        String laUrl = "";
        
        for (String elNombreDelRecurso : losRecursosAActualizar) {

            laUrl = laUrlDelServicio + elNombreDelRecurso;
            this.downloadFile(laUrl, laRutaLocalDestino);
           
        }

    }
    
    public void downloadRenameTarget() throws Exception {

        RemoteConfig elServicio = new RemoteConfig();
        PathResolver elManejadorDeRutas = new PathResolver();

        // The mac rename list is read by position: this method fetches the second entry and
        // downloadRenameSource the first, both from the renamed-files folder.
        String elArchivoADescargar=elServicio.getMacRenameTarget();
        final ServiceUrlResolver lasPropiedadesDeConfiguracionLocal=new ServiceUrlResolver();
        String laUrlDelServicio = lasPropiedadesDeConfiguracionLocal.resolveServiceUrl()
                + Constantes.RutaEnServidorDeLaCarpetaDeArchivosNuevoNombre;
        final String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirPath();

        String laUrl = "";
            laUrl = laUrlDelServicio + elArchivoADescargar;
            this.downloadFile(laUrl, laRutaLocalDestino);

    }
    
    public void downloadRenameSource() throws Exception {

        RemoteConfig elServicio = new RemoteConfig();
        PathResolver elManejadorDeRutas = new PathResolver();

        String elArchivoADescargar=elServicio.getMacRenameSource();
        final ServiceUrlResolver lasPropiedadesDeConfiguracionLocal=new ServiceUrlResolver();
        String laUrlDelServicio = lasPropiedadesDeConfiguracionLocal.resolveServiceUrl()
                + Constantes.RutaEnServidorDeLaCarpetaDeArchivosNuevoNombre;
        final String laRutaLocalDestino = elManejadorDeRutas.getDownloadDirPath();

        String laUrl = "";
            laUrl = laUrlDelServicio + elArchivoADescargar;
            this.downloadFile(laUrl, laRutaLocalDestino);

    }
    
    
    /**
     * Método para descargar un archivo de una url y almacenarlo en un lugar
     * determinado
     *
     * @param laUrlDelArchivoADescargar
     * @param laRutaLocalDestino
     * @throws Exception
     */
    private void downloadFile(String laUrlDelArchivoADescargar,
            String laRutaLocalDestino) throws Exception {
        //  Descarga del archivo
        URL url = new URL(laUrlDelArchivoADescargar);

        //  Definiciones del descargador
        byte[] buffer = new byte[16384];
        int tamanioArchivo = 0;

        //  Apertura del stream de entrada
        URLConnection urlConnection = url.openConnection();
        // The connection is opened before the local file is created, so a request that fails
        // leaves no file behind.
        InputStream inputStream = urlConnection.getInputStream();

        //  Extraigo el nombre del archivo
        String archivoDePropiedades = url.getFile();
        // url.getFile() is the path plus any query, and the name is what follows its last slash:
        // "/dir/app.jar" gives "app.jar".
        String NombreDelArchivo = archivoDePropiedades.substring(
                archivoDePropiedades.lastIndexOf("/") + 1,
                archivoDePropiedades.length());

        //  Define la ruta completa para guardar el fichero   
        final String laRutaDelArchivoDestino = laRutaLocalDestino
                + File.separator + NombreDelArchivo;

        //  Manera sencilla, crear un FileOutputStream para escribir el fichero en disco
        FileOutputStream fileOutputStream;
        try {
            // FileOutputStream truncates an existing file of the same name; if it cannot be
            // opened, the input stream is closed before the exception is rethrown.
            fileOutputStream = new FileOutputStream(
                    new File(laRutaDelArchivoDestino));
        } catch (Exception e) {
            inputStream.close();
            throw e;
        }

        try {

            int off = 0;

            //  Bucle para leer de stream y escribir en fichero
            while ((tamanioArchivo = inputStream.read(buffer)) >= 0) {
                fileOutputStream.write(buffer, off, tamanioArchivo);
            }

            fileOutputStream.flush();

        } catch (IOException e) {

            // A read or write failure tries to remove the partly written file before the exception
            // is rethrown, so a truncated copy is not left in the download directory.
            deleteFile(new File(laRutaDelArchivoDestino));
            e.printStackTrace();
            throw e;

        } finally {

            //  Cerrar el stream de salida
            try {
                // The nested finally closes the input even if closing the output throws.
                fileOutputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * File.delete reports failure by returning false, which is ignored here; the catch only sees
     * exceptions such as SecurityException.
     */
    private void deleteFile(File recurso) {

        try {

            recurso.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
