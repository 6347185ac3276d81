/*
 * Copies one of three installed files (the updater jar, the signer jar, the config file) to the
 * location PathResolver gives for its working copy. Each public method makes a new PathResolver,
 * takes the source and destination paths from it and passes them to copyFile, which streams the
 * bytes and overwrites any existing destination.
 */
package app.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {
    
    public void copyUpdaterJar() throws Exception{
        
        PathResolver elManejadorDeRutas = new PathResolver();
        
        String laRutaDelJarActualizadorPrivado = 
                elManejadorDeRutas.getInstalledUpdaterJarPath();
        String laRutaDelJarActualizadorPublicoTemporal = 
                elManejadorDeRutas.getUpdaterJarPath();

        copyFile(new File(laRutaDelJarActualizadorPrivado), 
                new File(laRutaDelJarActualizadorPublicoTemporal));
    
    }
    
    public void copySignerJar() throws Exception{
        
        PathResolver elManejadorDeRutas = new PathResolver();
        
        String laRutaDelJarClienteFirmadorPrivado= 
                elManejadorDeRutas.getInstalledMainJarPath();
        String laRutaDelJarClienteFirmadorPublico= 
                elManejadorDeRutas.getMainJarPath();

        copyFile(new File(laRutaDelJarClienteFirmadorPrivado), 
                new File(laRutaDelJarClienteFirmadorPublico));
    
    }
    
    public void copyConfigFile() throws Exception{
        
        PathResolver elManejadorDeRutas = new PathResolver();
        
        String laRutaDelArchivoConfigPrivado= 
                elManejadorDeRutas.getInstalledConfigFilePath();
        String laRutaDelArchivoConfigPublico= 
                elManejadorDeRutas.getUserConfigFilePath();

        copyFile(new File(laRutaDelArchivoConfigPrivado), 
                new File(laRutaDelArchivoConfigPublico));
    
    }
    
    /**
     * Streams the source into the destination in 1024-byte chunks; FileOutputStream truncates an
     * existing destination first. If the destination cannot be opened, the already-open source is
     * closed before the exception is rethrown, so its handle does not stay open.
     */
    private void copyFile(File elArchivoOrigen, File elArchivoDestino) throws Exception{

            InputStream in = new FileInputStream(elArchivoOrigen);
        OutputStream out;
        try {
            out = new FileOutputStream(elArchivoDestino);
        } catch (Exception e) {
            in.close();
            throw e;
        }
            
            byte[] buffer = new byte[1024];
            int len;
        try {
            // read returns 0 only for a zero-length buffer, so the loop ends at end of stream
            // (-1).
            while((len = in.read(buffer)) > 0){
                out.write(buffer, 0, len);
            }
            out.flush();   
        } catch (Exception e){
            throw e;
        } finally {
            in.close();
            out.close();
            
        }
    }
}
