/*
 * Shared string constants: lowercase fragments matched against the os.name property, a name=value
 * entry, and the PKCS#11 library location for each platform, with separate Linux paths for 64-bit
 * and 32-bit builds.
 */
package microsoft.aspnet.signalr.client.ssl;

public class Constantes {
    public static final String PROPERTY_OS_NAME = "os.name";
    public static final String WINDOWS_OS_NAME = "windows";
    public static final String MAC_OS_NAME = "os x";
    public static final String LINUX_OS_NAME = "linux";
    
	public static final String NOMBRE_LIBRERIA = "name=Athena";
	public static final String PKCS11_WINDOWS = "asepkcs.dll";
	public static final String PKCS11_LINUX_X64 = "/usr/lib/x64-athena/libASEP11.so";
	public static final String PKCS11_LINUX_X86 = "/usr/lib/x86-athena/libASEP11.so";
	public static final String PKCS11_MAC = "/usr/local/lib/libASEP11.dylib";
}
