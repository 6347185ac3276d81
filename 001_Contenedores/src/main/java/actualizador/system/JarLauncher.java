/*
 * Loads classes reflectively from jars whose paths come from PathManager. It reads a version
 * constant from the signer jar, or starts the client or the updater by calling a constructor of an
 * entry class. Each launcher opens a new URLClassLoader on the jar and loads the class with
 * initialization. It then adds the same URL to a new JarClassLoader whose parent is the system
 * loader, and calls the constructor. All methods are static synchronized, so they run one at a
 * time. The client launchers catch and print every exception, while the updater launcher lets them
 * propagate.
 */
package actualizador.system;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import javax.lang.model.util.Types;

public class JarLauncher {

    /*Obtiene la versión del firmador desde su jar*/
    public synchronized static Integer getSignerVersion() {
        try {
            PathManager elManejadorDeRutas = new PathManager();
            String laRutaDelJar = elManejadorDeRutas.getSignerJarPath();
            File ClienteFirmadorBCCR = new File(laRutaDelJar);

            URL url = ClienteFirmadorBCCR.toURI().toURL();

            // The loader is created per call and closed by try-with-resources. Passing true to
            // forName runs the class's static initializers before the field is read.
            try (URLClassLoader loader = new URLClassLoader(new URL[]{url})) {

                Field versionDelFirmadorEnTmpField = Class.forName("Contenedores.InformacionDeVersion", true, loader)
                        .getDeclaredField("VERSION");

                versionDelFirmadorEnTmpField.setAccessible(true);
                // The argument is not an instance of the loaded class, so this succeeds only when
                // VERSION is static. Otherwise get throws and the method returns null.
                Object value = versionDelFirmadorEnTmpField.get(Types.class);
                Integer versionDelFirmador=0;
                // A value that is not an Integer throws ClassCastException, which also ends in
                // null.
                versionDelFirmador = (Integer) value;
                loader.close();

                return versionDelFirmador;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // null is the only failure signal, so callers must check for it.
            return null;
        }
    }

    /*Permite invocar al inicializador del cliente desde su jar temporal dentro del directorio público (cache)*/

    public synchronized static void launchClientInitializer() {
        try {
            PathManager elManejadorDeRutas = new PathManager();
            String laRutaDelJar = elManejadorDeRutas.getTempSignerJarPath();
            File myJar = new File(laRutaDelJar);
            URL url = myJar.toURI().toURL();

            JarClassLoader sysLoader = new JarClassLoader(ClassLoader.getSystemClassLoader());

            URLClassLoader ucl = new URLClassLoader(new URL[]{url});

            // Loading with initialization runs the entry class's static initializers from the
            // temporary jar.
            Class<?> classToLoad = Class.forName("WelleLio.Inicializador", true, ucl);

            sysLoader.addJarUrl(url);
            // The temporary-jar launch uses the constructor that takes an int and passes 0.
            Constructor<?> cs = classToLoad.getConstructor(int.class);
            cs.newInstance(0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*Permite invocar al inicializador del cliente desde su jar dentro del directorio público (cache)*/

    public synchronized static void launchClientInitializerFromJar() {
        try {
            PathManager elManejadorDeRutas = new PathManager();
            String laRutaDelJar = elManejadorDeRutas.getSignerJarPath();
            File myJar = new File(laRutaDelJar);
            URL url = myJar.toURI().toURL();

            JarClassLoader sysLoader = new JarClassLoader(ClassLoader.getSystemClassLoader());

            URLClassLoader ucl = new URLClassLoader(new URL[]{url});

            Class<?> classToLoad = Class.forName("WelleLio.Inicializador", true, ucl);

            sysLoader.addJarUrl(url);
            // The installed-jar launch uses the constructor that takes a String and passes "". If
            // the class has no such constructor, NoSuchMethodException is caught and printed.
            Constructor<?> cs = classToLoad.getConstructor(String.class);
            cs.newInstance("");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*Permite invocar al inicializador del servicio actualizador desde su jar*/

    public synchronized static void launchUpdaterInitializer() throws Exception {
        PathManager direcciones = new PathManager();
        String laRutaDelJarActualizadorPublico = direcciones.getUpdaterJarPath();
        File myJar = new File(laRutaDelJarActualizadorPublico);
        URL url = myJar.toURI().toURL();

        JarClassLoader sysLoader = new JarClassLoader(ClassLoader.getSystemClassLoader());
        URLClassLoader ucl = new URLClassLoader(new URL[]{url});
        // Failures to load or construct the updater's entry class are thrown to the caller.
        Class<?> classToLoad = Class.forName("bccr.principal.CoordinadorActualizacion", true, ucl);
        sysLoader.addJarUrl(url);
        Constructor<?> cs = classToLoad.getConstructor(String.class);
        cs.newInstance("");
    }
}
