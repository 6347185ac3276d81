/*
 * Maps the native PKCS#11 driver's C_Control function through JNA; instanciar loads the library at
 * the given path and returns a proxy bound to it.
 */
package Valvavo;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IPkcs11 extends Library
{
	// PKCS#11 prototypes
	static  IPkcs11 instanciar(String rutaDelaLibreria)
	{
	    
	    IPkcs11 INSTANCE = (IPkcs11) Native.loadLibrary(rutaDelaLibreria, IPkcs11.class);
	    
	    return INSTANCE;
	}	
	
	//implemented functions
	
	int C_Control(int  slotId, int ControlCode, byte[]  response, String passSize);	
}
