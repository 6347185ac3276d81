/*
 * Keeps one updater at a time by holding an operating-system lock on the file at
 * PathResolver.getTempUpdaterJarPath. isOtherInstanceRunning only probes: a missing file, or one
 * it can lock and then delete, means there is no other instance, and anything else means there is
 * one. acquire opens the file and tries the lock; on success it registers a shutdown hook. The
 * fields keep the open channel and lock until that hook releases them and deletes the file.
 */
package bccr.principal;

import app.runtime.PathResolver;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class UpdaterLock
{
	/**
	 * Closing the channel or file drops the lock, so these stay open for the life of the process,
	 * and the shutdown hook reads them.
	 */
	private File lockFile;
	private FileChannel channel;
	private FileLock lock;
	private RandomAccessFile randomFile;
	
	// The lock file cannot be locked while another instance holds its lock
	public boolean isOtherInstanceRunning() 
	{
	    Boolean existeOtraInstancia;
        	
        PathResolver elControladorDeDirecciones = new PathResolver();
        String laRutaDelArchivoBloqueoActualizador = elControladorDeDirecciones.getTempUpdaterJarPath();
        
	    File elArchivo = new File(laRutaDelArchivoBloqueoActualizador);
	    
	    if(elArchivo.exists())
	    {
	        // When the lock is free, a leftover file from an earlier run is removed.
	        Boolean pudoBorrarlo = false;
	        try (RandomAccessFile elAcceso = new RandomAccessFile(elArchivo, "rw");
	             FileChannel elCanal = elAcceso.getChannel())
	        {
	            // If this JVM already holds the lock, tryLock throws OverlappingFileLockException;
	            // the catch below leaves pudoBorrarlo false, so the result is true.
	            FileLock elBloqueo = elCanal.tryLock();
	            if (elBloqueo != null)
	            {
	                elBloqueo.release();
	                pudoBorrarlo = true;
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        if (pudoBorrarlo)
	        {
	            // A failed delete also counts as a running instance.
	            pudoBorrarlo = elArchivo.delete();
	        }
	        if(pudoBorrarlo)
	        {
	            existeOtraInstancia = false;
	        }
	        else
	        {
	            existeOtraInstancia = true;
	        }
	    }
	    else 
	    {
	        existeOtraInstancia = false;
	    }
	    
	    return existeOtraInstancia;
	}
	
	public void acquire()
	{
		try
		{
	        PathResolver elControladorDeDirecciones = new PathResolver();
	        String laRutaDelArchivoBloqueoActualizador = elControladorDeDirecciones.getTempUpdaterJarPath();
			lockFile = new File(laRutaDelArchivoBloqueoActualizador);
			// Mode "rw" creates the file if it is missing.
			randomFile = new RandomAccessFile(lockFile, "rw");
			channel = randomFile.getChannel();
			try
			{
				// Returns null, without throwing, when another process holds the lock. The method
				// then releases its resources and returns.
				lock = channel.tryLock();
			}
			catch (OverlappingFileLockException e)
			{
				releaseResources();
				e.printStackTrace();
				return;
			}
			if (lock == null)
			{
				releaseResources();
				return;
			}
			// Reached only when the lock was obtained, so the file is deleted at exit only by its owner.
			registerShutdownHook();
		}
		catch (Exception e)
		{
			releaseResources();
			e.printStackTrace();
		}
	}

	private void registerShutdownHook()
	{
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				releaseResources();
				deleteLockFile();
			}
		});
	}
	
	private void releaseResources()
	{
		try
		{
			// Each close has its own try, so a failure releasing the lock still lets the channel
			// and file close.
			if (lock != null)
			{
				lock.release();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (channel != null)
			{
				channel.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (randomFile != null)
			{
				randomFile.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void deleteLockFile() 
	{
		try
		{
		    if (lockFile != null)
		    {
		        lockFile.delete();
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
