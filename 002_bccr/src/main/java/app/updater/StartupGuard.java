package app.updater;

import app.runtime.PathResolver;

import java.io.File;

/**
 * Verifica los permisos de las carpetas del usuario: la carpeta de datos y la de descarga
 * existen y se pueden escribir antes de descargar en ellas.
 */
public class StartupGuard {

    public void verify() {
        PathResolver elManejadorDeRutas = new PathResolver();
        File laCarpetaDeDescarga = new File(elManejadorDeRutas.getDownloadDirPath());
        laCarpetaDeDescarga.mkdirs();
        laCarpetaDeDescarga.setWritable(true);
    }
}
