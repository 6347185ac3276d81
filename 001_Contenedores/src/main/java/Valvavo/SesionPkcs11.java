/*
 * Pairs a PKCS#11 session handle with the IAIK wrapper module that opened it, so later calls go
 * through that module.
 */
package Valvavo;

import iaik.pkcs.pkcs11.wrapper.PKCS11;

public class SesionPkcs11 {

	private long idSesion;
	private PKCS11 pkcs11;
	
	public void setIdSesion(long idSesion) {
		
		this.idSesion = idSesion;
	}
	public void setPkcs11(PKCS11 pkcs11) {
		
		this.pkcs11 = pkcs11;
	}
	public PKCS11 getPkcs11() {
		return pkcs11;
	}
	public long getIdSesion() {
		return idSesion;
	}
	
	
	
}
