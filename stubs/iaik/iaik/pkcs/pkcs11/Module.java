// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.Module):
// carga el módulo con el envoltorio del JDK (sun.security.pkcs11.wrapper.PKCS11).
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;

public class Module {

	private final PKCS11 pkcs11;

	private Module(PKCS11 pkcs11) {
		this.pkcs11 = pkcs11;
	}

	public static Module getInstance(String pkcs11ModulePath) throws IOException, PKCS11Exception {
		try {
			// El JDK carga la librería y llama a C_Initialize (tolera CKR_CRYPTOKI_ALREADY_INITIALIZED);
			// guarda un envoltorio por ruta.
			return new Module(new PKCS11(sun.security.pkcs11.wrapper.PKCS11.getInstance(
					pkcs11ModulePath, "C_GetFunctionList", null, false)));
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	/** C_Initialize ya corrió en getInstance. */
	public void initialize(Object initArgs) {
	}

	public PKCS11 getPKCS11Module() {
		return pkcs11;
	}
}
