/*
 * URLClassLoader whose URL list starts empty and can grow at run time through addJarUrl, which
 * opens the protected addURL to this package. It registers as parallel capable so that classes can
 * be loaded concurrently.
 */
package actualizador.system;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

/**
 Cargador de clases al que se pueden agregar jars en tiempo de ejecución
 */
public final class JarClassLoader extends URLClassLoader
{
    static {
        registerAsParallelCapable();
    }

    public JarClassLoader(String elNombre, ClassLoader parent) {
        super(elNombre, new URL[0], parent);
    }

    public JarClassLoader(ClassLoader parent) {
        this("classpath", parent);
    }

    public JarClassLoader() {
        this(Thread.currentThread().getContextClassLoader());
    }

    void addJarUrl(URL url) {
        addURL(url);
    }

    /**
     * Walks up from cl through its parents and returns the first JarClassLoader, or null. A null
     * argument throws at getParent.
     */
    public static JarClassLoader findJarClassLoader(ClassLoader cl) {
        do {
            if (cl instanceof JarClassLoader) {
                return (JarClassLoader)cl;
            }
            cl = cl.getParent();
        } while (cl != null);

        return null;
    }

    private void addJarFile(String jarfile) throws IOException {
        // toRealPath resolves symbolic links and throws if the file does not exist.
        addJarUrl(Paths.get(jarfile).toRealPath().toUri().toURL());
    }
}
