/*
 * Mutable holder that pairs a PKCS#11 session handle with the PKCS11 wrapper instance needed later
 * to close that session.
 */
package microsoft.aspnet.signalr.client.contenedor;

import sun.security.pkcs11.wrapper.PKCS11;

public class SesionPkcs11 {


     private long idSesion;
     private PKCS11 pkcs11;


	public long getIdSesion() {
		return idSesion;
	}
	public void setIdSesion(long idSesion) {
		this.idSesion = idSesion;
	}
	public PKCS11 getPkcs11() {
		return pkcs11;
	}
	public void setPkcs11(PKCS11 pkcs11) {
		this.pkcs11 = pkcs11;
	}



}
