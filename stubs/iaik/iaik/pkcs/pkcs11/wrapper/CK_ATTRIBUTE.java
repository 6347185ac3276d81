// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE).
package iaik.pkcs.pkcs11.wrapper;

public class CK_ATTRIBUTE extends sun.security.pkcs11.wrapper.CK_ATTRIBUTE {
}
