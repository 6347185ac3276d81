/*
 * Reads a named setting from the installed config.properties file located by PathManager.
 * getServiceUrl returns the urlDelServicio entry, and each call reopens and reparses the file.
 */
package actualizador.system;

import java.io.FileInputStream;
import java.util.Properties;

public class ConfigProperties {
    public String getServiceUrl() throws Exception {
        return readProperty("urlDelServicio");
    }

    private String readProperty(String laPropiedad) throws Exception {
        PathManager elManejadorDeRutas = new PathManager();

        Properties lasPropiedades = new Properties();

        String laRutaDelServicio = elManejadorDeRutas.getConfigPropertiesPath() ;
        try (FileInputStream elArchivo = new FileInputStream(laRutaDelServicio)) {
            lasPropiedades.load(elArchivo);
        }

        // A missing key gives null. A missing or unreadable file throws from the load above to the
        // caller.
        String elValorDeLaPropiedad = (String) lasPropiedades.get(laPropiedad);


        return elValorDeLaPropiedad;
    }
}
