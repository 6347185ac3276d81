/*
 * Works with the updater jar at PathResolver.getUpdaterJarPath through its own class loaders:
 * readUpdaterVersion reads a static version constant from it by reflection, and launchCoordinator
 * instantiates its coordinator class so that its constructor runs. Both are synchronized, but on
 * different locks, the instance and the class.
 */
package app.runtime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import javax.lang.model.util.Types;

public class VersionLoader {

    /**
     * Loads bccr.modelos.Constantes from the jar with initialisation and returns its
     * VERSION_DE_ACTUALIZADOR field; any failure, such as a missing jar, class or field or a
     * non-Integer value, gives 0.
     */
    public synchronized Integer readUpdaterVersion() {
        PathResolver elManejadorDeRutas = new PathResolver();
        URLClassLoader loader = null;
        Integer versionDelActualizador;

        try {
            String jarACargar = elManejadorDeRutas.getUpdaterJarPath();
            File ActualizadorClienteFirmadorBCCR = new File(jarACargar);
            URL url = ActualizadorClienteFirmadorBCCR.toURI().toURL();
            loader = new URLClassLoader(new URL[]{url});

            Field versionDelActualizadorEnTmpField = Class.forName("bccr.modelos.Constantes", true, loader).getDeclaredField("VERSION_DE_ACTUALIZADOR");

            versionDelActualizadorEnTmpField.setAccessible(true);
            // For a static field Field.get ignores its argument, so the Types.class passed here is
            // never read.
            Object value = versionDelActualizadorEnTmpField.get(Types.class);
            versionDelActualizador = (Integer) value;

            loader.close();
        } catch (Exception e) {
            e.printStackTrace();
            versionDelActualizador = 0;
        } finally {
            if (loader != null) {
                try {
                    // The loader may already be closed here; a second URLClassLoader.close has no
                    // effect.
                    loader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return versionDelActualizador;
    }

    public static synchronized void launchCoordinator() throws Exception {
        //Obtener la ruta del actualizador
        PathResolver direcciones = new PathResolver();
        String laRutaDelJarActualizadorPublico = direcciones.getUpdaterJarPath();
            File myJar = new File(laRutaDelJarActualizadorPublico);
             URL url = myJar.toURI().toURL();

        //Carga del actualizador
        try {
            JarClassLoader sysLoader =
                    new JarClassLoader(ClassLoader.getSystemClassLoader());

            Class classToLoad = Class.forName("bccr.principal.CoordinadorActualizacion",
                    true,
                    new URLClassLoader(new URL[]{url}));

                    
            sysLoader.addJarUrl(url);
            // The coordinator needs a public constructor taking one int; it is called with 0 and
            // the new object is discarded, so the constructor's side effects are what matter.
            Constructor cs = classToLoad.getConstructor(int.class);
            cs.newInstance(0);

        } catch (Exception e) {
            throw e;
        }
    }
}
