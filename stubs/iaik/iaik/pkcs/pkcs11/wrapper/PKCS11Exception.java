// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.PKCS11Exception):
// lleva el texto del error del JDK (p. ej. "CKR_PIN_INCORRECT"), que sale en getMessage y toString.
package iaik.pkcs.pkcs11.wrapper;

public class PKCS11Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public PKCS11Exception(sun.security.pkcs11.wrapper.PKCS11Exception e) {
		super(e.getMessage(), e);
	}
}
