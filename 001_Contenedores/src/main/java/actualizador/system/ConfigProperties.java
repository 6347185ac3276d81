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
        lasPropiedades.load(new FileInputStream(laRutaDelServicio));

        String elValorDeLaPropiedad = (String) lasPropiedades.get(laPropiedad);


        return elValorDeLaPropiedad;
    }
}
