// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO).
package iaik.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO extends sun.security.pkcs11.wrapper.CK_TOKEN_INFO {

	CK_TOKEN_INFO(sun.security.pkcs11.wrapper.CK_TOKEN_INFO i) {
		super(i.label, i.manufacturerID, i.model, i.serialNumber, i.flags, i.ulMaxSessionCount, i.ulSessionCount,
				i.ulMaxRwSessionCount, i.ulRwSessionCount, i.ulMaxPinLen, i.ulMinPinLen, i.ulTotalPublicMemory,
				i.ulFreePublicMemory, i.ulTotalPrivateMemory, i.ulFreePrivateMemory, i.hardwareVersion,
				i.firmwareVersion, i.utcTime);
	}
}
