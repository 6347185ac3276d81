// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.CK_SLOT_INFO).
package iaik.pkcs.pkcs11.wrapper;

public class CK_SLOT_INFO extends sun.security.pkcs11.wrapper.CK_SLOT_INFO {

	CK_SLOT_INFO(sun.security.pkcs11.wrapper.CK_SLOT_INFO i) {
		super(i.slotDescription, i.manufacturerID, i.flags, i.hardwareVersion, i.firmwareVersion);
	}
}
