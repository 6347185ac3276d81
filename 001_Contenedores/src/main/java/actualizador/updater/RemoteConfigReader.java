package actualizador.updater;

import actualizador.system.ConfigProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class RemoteConfigReader {
    /*Lee el archivo de configuración remoto*/

    public RemoteConfigReader() {
        PermissionInitializer losPermisos = new PermissionInitializer();
        losPermisos.initialize();
    }

    public boolean isAvailable() {
        //Consulta si el configuracion.properties está disponible en el servidor remoto

        try {
            BufferedReader elBuferDelArchivoDescargado = openConfigReader();
            elBuferDelArchivoDescargado.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isFullDownloadEnabled() {
        //Indica si debe realizarse una descarga completa de todos los elementos del servidor

        Boolean debeDescargarTodo;
        try {
            debeDescargarTodo = new Boolean(readProperty("descargaCompleta"));
        } catch (Exception e) {
            e.printStackTrace();
            debeDescargarTodo = false;
        }
        return debeDescargarTodo;
    }

    public String[] getFilesToUpdate() {
        //Obtiene los nombres de los archivos a actualizar separados por un punto y coma

        String[] losArchivos = null;
        try {
            losArchivos = readProperty("archivosactualizar").split(";");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return losArchivos;
    }

    private String readProperty(String laLlaveDeLaPropiedad) {
        //Retorna el valor de una propiedad del archivo remoto de propiedades

        String elValorDeLaPropiedad = "";
        try (BufferedReader elBuferDelArchivoDescargado = openConfigReader()) {
            String lineaDeLectura;
            while ((lineaDeLectura = elBuferDelArchivoDescargado.readLine()) != null) {
                if (lineaDeLectura.startsWith(laLlaveDeLaPropiedad + "=")) {
                    elValorDeLaPropiedad = lineaDeLectura.replace(laLlaveDeLaPropiedad + "=", "");
                    break;
                }
            }
            elBuferDelArchivoDescargado.close();
            return elValorDeLaPropiedad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private BufferedReader openConfigReader() throws Exception {
        //Obtiene el configuracion.properties remoto

        ConfigProperties lasPropiedadesDeConfiguracionLocal = new ConfigProperties();
        URL directorioVirtualPublico = new URL(lasPropiedadesDeConfiguracionLocal.getServiceUrl() + "recursosLiberica17/configuracion.properties");


        return new BufferedReader(new InputStreamReader(directorioVirtualPublico.openStream()));
    }
}
