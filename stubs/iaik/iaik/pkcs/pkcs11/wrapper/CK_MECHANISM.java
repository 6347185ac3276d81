// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.CK_MECHANISM):
// el llamador asigna el campo mechanism.
package iaik.pkcs.pkcs11.wrapper;

public class CK_MECHANISM extends sun.security.pkcs11.wrapper.CK_MECHANISM {

	public CK_MECHANISM() {
		super(0L);
	}
}
