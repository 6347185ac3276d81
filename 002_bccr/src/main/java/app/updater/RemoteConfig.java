/*
 * Reads key=value settings from a configuration file fetched over the network at the service URL
 * plus a fixed server path. Every public getter calls readProperty, which opens a new connection
 * through openConfigReader and scans the file, so each call downloads the file again and values
 * can differ between calls. Getters catch failures and return 0, false, an empty string or a
 * default in their place. The constructor runs StartupGuard.verify, so that check happens on each
 * construction.
 */
package app.updater;

import bccr.modelos.Constantes;
import bccr.modelos.OperatingSystem;
import app.runtime.ServiceUrlResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class RemoteConfig {

    public RemoteConfig() {
        StartupGuard losPermisos = new StartupGuard();
        losPermisos.verify();
    }

    public int getUpdaterVersion() {
        //Obtención de la versión del actualizador
        int laVersionDelActualizador = 0;
        try {
            // readProperty returns an empty string for a missing key, which Integer.parseInt
            // rejects, so the version falls back to 0.
            String version = readProperty("versionDelActualizador");
            laVersionDelActualizador = Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return laVersionDelActualizador;
    }

    public int getClientVersion() {

        int laVersionDelClienteFirmador = 0;
        try {
            String version = readProperty("version");
            laVersionDelClienteFirmador = Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return laVersionDelClienteFirmador;
    }

    /**
     * Succeeds when the configuration URL can be opened; the stream is closed at once without
     * being read.
     */
    public boolean testConnection() {
        try {
            BufferedReader elBuferDelArchivoDescargado = openConfigReader();
            elBuferDelArchivoDescargado.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean shouldDownloadAll() {
        //Determino si debo descargas todos los recursos
        Boolean debeDescargarTodo;
        try {
            // Boolean(String) is true only for "true" in any letter case; a missing key or any
            // other text gives false.
            debeDescargarTodo = new Boolean(readProperty("descargaCompleta"));
        } catch (Exception e) {
            e.printStackTrace();
            debeDescargarTodo = false;
        }
        return debeDescargarTodo;
    }

    public String[] getFilesToUpdate() {
        //Obtengo la lista de recursos a actulizar
        String[] losArchivos = null;
        try {
            // split drops trailing empty entries, so "a.jar;b.jar;" gives two names, while a
            // missing key gives a one-element array holding an empty string.
            losArchivos = readProperty("archivosactualizar").
                    split(";");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return losArchivos;
    }

    public String getLogoFileName() {
        //Obtengo el nombre del archivo del logo
        String[] losArchivos = null;
        String elLogo = "";
        //verifica el SO actual
        try {
            losArchivos = readProperty("logosactualizar").
                    split(";");
            // The list is read by position: the mac name is the second entry and the linux name
            // the first, so for "x;y;z" mac gets y and linux gets x. Other systems, or a list too
            // short, give an empty string.
            switch (OperatingSystem.current) {
                case mac:
                    elLogo = losArchivos[1];
                    break;
                case linux:
                    elLogo = losArchivos[0];
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elLogo;
    }

    public long getLogoSize() {
        //Obtengo el tamaño del archivo del logo
        String[] losArchivos = null;
        long elLogo = 0L;
        //verifica el SO actual
        try {
            // Each system has its own key and only the first field is parsed; for "2048;..." the
            // size is 2048, and other systems or unparseable values give 0.
            switch (OperatingSystem.current) {
                case mac:
                    losArchivos = readProperty("logoTamanoMac").
                            split(";");
                    elLogo = Long.parseLong(losArchivos[0]);
                    break;
                case linux:
                    losArchivos = readProperty("logoTamanoLinux").
                            split(";");
                    elLogo = Long.parseLong(losArchivos[0]);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elLogo;
    }

    public String getLogoTargetFileName() {
        //Obtengo el nombre del archivo para actualizar del logo
        String[] losArchivos = null;
        String elArhivoParaActualizarElLogo = "";
        try {
            losArchivos = readProperty("logosactualizar").
                    split(";");

            // Takes the third entry of the same list the logo name comes from, so "x;y;z" gives z.
            elArhivoParaActualizarElLogo = losArchivos[2];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return elArhivoParaActualizarElLogo;
    }

    /**
     * Takes the first line starting with the key and an equals sign, so "version" does not match a
     * line "versionDelActualizador=7". Every occurrence of key= in that line is removed, not only
     * the prefix: "version=12" gives "12". Lines are not trimmed, and a missing key or read
     * failure yields an empty string.
     */
    private String readProperty(String laLlaveDeLaPropiedad) {

        String elValorDeLaPropiedad = "";
        try (BufferedReader elBuferDelArchivoDescargado = openConfigReader()) {
            String lineaDeLectura;
            while ((lineaDeLectura
                    = elBuferDelArchivoDescargado.readLine()) != null) {
                if (lineaDeLectura.startsWith(laLlaveDeLaPropiedad + "=")) {
                    elValorDeLaPropiedad = lineaDeLectura.
                            replace(laLlaveDeLaPropiedad + "=", "");
                    break;
                }
            }
            return elValorDeLaPropiedad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elValorDeLaPropiedad;
    }

    /**
     * The caller owns the returned reader and must close it; bytes are decoded with the platform
     * default charset.
     */
    private BufferedReader openConfigReader() throws Exception {
        final ServiceUrlResolver elManifest = new ServiceUrlResolver();
        URL directorioVirtualPublico = new URL(elManifest.resolveServiceUrl()+Constantes.RutaEnServidorDelArchivoPropiedadesDeConfiguracion);

        return new BufferedReader(new InputStreamReader(directorioVirtualPublico.openStream()));
    }

    public String getApplicationName() {
        //Obtención del nombre de la aplicación
        String elNombreDeAplicacion = "Agente-MIBEDEX";
        try {
            elNombreDeAplicacion = readProperty("nombreaplicacion");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elNombreDeAplicacion;
    }
    
    public String[] getMacRenameList() {
        //Obtengo la lista de archivos a renombrar
        String[] losArchivos = null;

        try {
            losArchivos = readProperty("cambionombremac").
                    split(";");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return losArchivos;
    }
    
    
    public String[] getLinuxRenameList() {
        //Obtengo la lista de archivos a renombrar
        String[] losArchivos = null;

        try {
            losArchivos = readProperty("archivoscambionombrelinux").
                    split(";");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return losArchivos;
    }
    
    public String getMacRenameSource() {
        //Obtengo el nombre del archivo a renombrar
        String[] losArchivos = null;
        String elArhivoParaCambiarElNombre = "";
        
        try {
            losArchivos = readProperty("archivoscambionombremac").
                    split(";");
            
            // Source and target come from the same list by position: the first entry is the
            // source, and getMacRenameTarget takes the second.
            elArhivoParaCambiarElNombre = losArchivos[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elArhivoParaCambiarElNombre;
    }
    
    public String getMacRenameTarget() {
        //Obtengo el nombre del archivo a renombrar
        String[] losArchivos = null;
        String elArhivoParaCambiarElNombre = "";
        
        try {
            losArchivos = readProperty("archivoscambionombremac").
                    split(";");
            
            elArhivoParaCambiarElNombre = losArchivos[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elArhivoParaCambiarElNombre;
    }

}
