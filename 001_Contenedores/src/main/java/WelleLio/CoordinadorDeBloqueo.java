/*
 * Detects a second running copy of the application by taking an exclusive OS lock on a fixed file
 * in the cache directory. ExisteOtraInstancia returns false only when the lock is obtained; the
 * lock then stays held for the life of the process, and a shutdown hook releases it and deletes
 * the file. Every other outcome closes what was opened and returns true.
 */
package WelleLio;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import app.system.AppPaths;

public class CoordinadorDeBloqueo{
	private File elArchivo;
	private FileChannel elCanal;
	private FileLock elBloqueo;
	private RandomAccessFile elAcceso;
	
	public boolean ExisteOtraInstancia()
	{
		try{		
			crearFolderDeConfiguracion();
			String directorioHome = AppPaths.getAppDataDirectory("cache") + System.getProperty("file.separator");
			elArchivo = new File(directorioHome, "Agente-MIBEDEX.tmp");		
			
			elAcceso = new RandomAccessFile(elArchivo, "rw");
	        elCanal = elAcceso.getChannel();
	        
	        try{	        	
	        	// tryLock returns null when another process holds the lock, and throws
	        	// OverlappingFileLockException when this JVM already holds one on the file.
	        	elBloqueo = elCanal.tryLock();	        	        	
	        }
	        catch (OverlappingFileLockException e){
	        	CierreElBloqueo();
	        	return true;
	        }
	 
	        if (elBloqueo == null)
	        {
	        	CierreElBloqueo();
	        	return true;
	        }
	 
	        LibereElArchivoAlCerrarLaAplicacion();
	        return false;		
		}
		catch(Exception e){
			
			CierreElBloqueo();
			return true;			
		}
	}
	
	private void crearFolderDeConfiguracion()
	{
		String directorioHome = AppPaths.getAppDataDirectory("cache") + System.getProperty("file.separator");		
		File folder = new File(directorioHome);		
		if (!folder.exists())
		{
			folder.mkdir();
		}
	}
	
	private void LibereElArchivoAlCerrarLaAplicacion()
	{
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run(){
				CierreElBloqueo();
				BorreElArchivo();
			}
			
		});
	}

	/**
	 * Each close sits in its own try, so a null field or a failing step does not stop the rest.
	 */
	private void CierreElBloqueo()
	{
		try
		{
	        elBloqueo.release();
		}
		catch (Exception e){}
		
		try
		{
	        elCanal.close();
		}
		catch (Exception e){}
		
		try
		{
	        elAcceso.close();
		}
		catch (Exception e){}		
	}
	
	private void BorreElArchivo()
	{
        try{
        	elArchivo.delete();
        }
        catch (Exception e){}
		
	}
}
