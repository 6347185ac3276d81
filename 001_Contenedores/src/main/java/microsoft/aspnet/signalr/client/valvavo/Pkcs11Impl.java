package microsoft.aspnet.signalr.client.valvavo;

import java.io.IOException;
import java.security.KeyStoreException;

import microsoft.aspnet.signalr.client.contenedor.SesionPkcs11;
import microsoft.aspnet.signalr.client.utileria.UtileriaDeRutas;

import device.control.ControlCode;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class Pkcs11Impl {

	private String laRutaDelaLibreria = "";

	/**
	 * If the path lookup throws, the field keeps its initial value and every later library load
	 * uses it.
	 */
	public  Pkcs11Impl() {
		try {
			laRutaDelaLibreria = UtileriaDeRutas.ObtengaLaRutaDeLaLibreriaPKCS11();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * Opens a session on the slot, sends the control code, closes the session and returns byte 1
	 * of the reply. The byte is signed, so values above 127 come back negative. If the call throws,
	 * -1 is returned, which callers read as unknown.
	 */
	public int  obtenerInformacionDePinDeUsuario(int slotID) {
		// The length is passed as text and must match the 3-byte buffer below; keep the two in
		// step.
		String size = "3";
		SesionPkcs11 sesionPkcs11 = abrirSesionDeTarjeta(slotID);
		byte[] respuesta = new byte[3];
		try {
			IPkcs11.instanciar(laRutaDelaLibreria).C_Control(slotID, ControlCode.CONTROL_GET_USER_PIN_INFO.getCode(),
				 respuesta, size);
		
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			cerrarSession(sesionPkcs11);
		}
		// El segundo byte de la respuesta contiene la cantidad de intentos restantes del PIN
		return respuesta[1];
	}

	/**
	 * On any failure this returns the holder with id 0 and a null pkcs11. cerrarSession then
	 * throws inside its catch-all and only prints the stack trace.
	 */
	private SesionPkcs11 abrirSesionDeTarjeta(long slotID) {
		PKCS11 pkcs11 = null;
		SesionPkcs11 sesionPkcs11 = new SesionPkcs11(); 
		try {
			// C_GetFunctionList is the standard PKCS#11 entry point used to reach the library's
			// functions.
			pkcs11 = PKCS11.getInstance(laRutaDelaLibreria, "C_GetFunctionList", null, false);
			// 4 = CKF_SERIAL_SESSION
			long idSesion = pkcs11.C_OpenSession(slotID, 4L, null, null);
			sesionPkcs11.setIdSesion(idSesion);
			sesionPkcs11.setPkcs11(pkcs11);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return sesionPkcs11;
	}

	
	private void cerrarSession(SesionPkcs11 sesionPkcs11) {
		try {
			sesionPkcs11.getPkcs11().C_CloseSession(sesionPkcs11.getIdSesion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Manual check on slot 1. The session opened here is separate from the one the query opens and
	 * closes.
	 */
	public static void main(String[] args) throws PKCS11Exception, KeyStoreException, IOException {
		Pkcs11Impl elPkcs11Impl = new Pkcs11Impl();
		SesionPkcs11 sesionPkcs11 = elPkcs11Impl.abrirSesionDeTarjeta(1L);
		System.out.println("cantidad de intentos restantes :" + elPkcs11Impl.obtenerInformacionDePinDeUsuario(1));
		elPkcs11Impl.cerrarSession(sesionPkcs11);
	}

}
