/*
 * Calls the token driver's C_Control entry through JNA to read user-PIN information for a slot,
 * using the driver path taken from AppPaths at construction.
 */
package Valvavo;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import app.system.AppPaths;
import app.system.ControlCode;

import org.apache.log4j.Logger;

public class Pkcs11Impl {

	/**
	 * Stays empty when the path lookup in the constructor fails.
	 */
	private String laRutaDelaLibreria = "";
	
	static final Logger logger = Logger.getLogger(Pkcs11Impl.class);

	public Pkcs11Impl() {
		try {
			laRutaDelaLibreria = AppPaths.getPkcsLibraryPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the library anew on each call and passes a 3-byte buffer, with its size given as the
	 * string "3"; returns byte 1 of the reply, sign-extended, so 0x80 to 0xFF come back negative,
	 * or -1 when the call throws or the library cannot be linked.
	 */
	public int obtenerInformacionDePinDeUsuario(int slotID) {
		String size = "3";
		byte[] respuesta = new byte[3];
		try {
			IPkcs11.instanciar(laRutaDelaLibreria).C_Control(slotID,
			ControlCode.CONTROL_GET_USER_PIN_INFO.getValue(), respuesta, size);
		} catch (Exception | UnsatisfiedLinkError e) {
			logger.error("obtenerInformacionDePinDeUsuario ",e);
			return -1;
		}
		return respuesta[1];
	}

	private SesionPkcs11 abrirSesionDeTarjeta(long slotID) {
		PKCS11 pkcs11 = null;
		SesionPkcs11 sesionPkcs11 = new SesionPkcs11();

		try {
			Module elModulo = Module.getInstance(laRutaDelaLibreria);

			elModulo.initialize(null);
			pkcs11 = elModulo.getPKCS11Module();

			long idSesion = pkcs11.C_OpenSession(slotID, PKCS11Constants.CKF_SERIAL_SESSION, null, null);

			sesionPkcs11.setIdSesion(idSesion);
			sesionPkcs11.setPkcs11(pkcs11);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return sesionPkcs11;
	}

	@SuppressWarnings("unused")
	private void cerrarSession(SesionPkcs11 sesionPkcs11) {
		try {
			sesionPkcs11.getPkcs11().C_CloseSession(sesionPkcs11.getIdSesion());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
