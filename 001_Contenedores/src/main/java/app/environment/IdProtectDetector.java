package app.environment;

import app.system.AppPaths;

import sun.security.pkcs11.wrapper.CK_VERSION;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Lee la versión del componente de firma instalado (la biblioteca PKCS#11) con C_GetInfo, como "mayor.menor".
 */
public class IdProtectDetector {

	public VersionResult detectIdProtect() {
		try {
			CK_VERSION laVersion = PKCS11.getInstance(AppPaths.getPkcsLibraryPath(), "C_GetFunctionList", null, false).C_GetInfo().libraryVersion;
			return new VersionResult(laVersion.major + "." + laVersion.minor, true);
		} catch (Throwable e) {
			return new VersionResult("", false);
		}
	}
}
