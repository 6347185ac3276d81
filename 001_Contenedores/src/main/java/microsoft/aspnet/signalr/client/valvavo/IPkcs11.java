/*
 * JNA binding to the C_Control export of a native library.
 */
package microsoft.aspnet.signalr.client.valvavo;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IPkcs11 extends Library {

	/**
	 * Builds a new JNA proxy for the library at that path on every call; nothing here caches it.
	 */
	public static IPkcs11 instanciar(String rutaDelaLibreria) {
		IPkcs11 INSTANCE = (IPkcs11) Native.loadLibrary(rutaDelaLibreria, IPkcs11.class);
		return INSTANCE;
	}


	int C_Control(int slotId, int controlCode, byte[] response ,String size);

}
