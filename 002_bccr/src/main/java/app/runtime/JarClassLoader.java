/*
 * Class loader whose URL list starts empty and grows at run time through addJarUrl; each instance
 * sits on a parent loader, and findJarClassLoader walks a loader's parent chain to find one,
 * returning null when none is found.
 */
package app.runtime;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

public final class JarClassLoader extends URLClassLoader {
        static { registerAsParallelCapable(); }

        public JarClassLoader(String name, ClassLoader parent) {
            super(name, new URL[] {}, parent);
        }

        public JarClassLoader(ClassLoader parent) {
            this("classpath", parent);
        }

        public JarClassLoader() {
            this(Thread.currentThread().getContextClassLoader());
        }

        /**
         * Widens the protected addURL to callers in this package.
         */
        void addJarUrl(URL u) { addURL(u); }

        public static JarClassLoader findJarClassLoader(ClassLoader cl) {
            while (true) {
                if (cl instanceof JarClassLoader) {
                    return (JarClassLoader) cl;
                }
                cl = cl.getParent();

                if (cl == null) {
                    return null;
                }
            }
        }

        @SuppressWarnings("unused")
        private void addJarFile(String jarfile) throws IOException {
            addJarUrl(Paths.get(jarfile).toRealPath().toUri().toURL());
        }
    }
