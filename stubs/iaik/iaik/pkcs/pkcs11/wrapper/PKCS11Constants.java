// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.PKCS11Constants):
// las constantes son las del JDK.
package iaik.pkcs.pkcs11.wrapper;

public interface PKCS11Constants extends sun.security.pkcs11.wrapper.PKCS11Constants {
}
