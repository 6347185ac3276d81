// Stand-in del envoltorio PKCS#11 de bajo nivel de IAIK (iaik.pkcs.pkcs11.wrapper.PKCS11):
// pasa cada llamada al envoltorio del JDK, sin el último argumento useUtf8.
package iaik.pkcs.pkcs11.wrapper;

public class PKCS11 {

	private final sun.security.pkcs11.wrapper.PKCS11 p;
	private final java.util.Set<Long> slotsConSesion = java.util.concurrent.ConcurrentHashMap.newKeySet();

	public PKCS11(sun.security.pkcs11.wrapper.PKCS11 p) {
		this.p = p;
	}

	private interface Llamada<T> {
		T llame() throws sun.security.pkcs11.wrapper.PKCS11Exception;
	}

	private static <T> T pase(Llamada<T> laLlamada) throws PKCS11Exception {
		try {
			return laLlamada.llame();
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	/**
	 * Con tokenPresent deja fuera el token vacío, sin inicializar, que SoftHSM2 (la tarjeta de pruebas) muestra
	 * siempre en un slot de más: un lector sin tarjeta no lo cuenta.
	 */
	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		long[] losSlots = pase(() -> p.C_GetSlotList(tokenPresent));
		return tokenPresent ? java.util.Arrays.stream(losSlots).filter(this::tieneTarjeta).toArray() : losSlots;
	}

	private boolean tieneTarjeta(long slotID) {
		try {
			return (p.C_GetTokenInfo(slotID).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0;
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			// Una tarjeta retirada: el llamador recibe el error en su propia llamada.
			return true;
		}
	}

	public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception {
		return new CK_SLOT_INFO(pase(() -> p.C_GetSlotInfo(slotID)));
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
		return new CK_TOKEN_INFO(pase(() -> p.C_GetTokenInfo(slotID)));
	}

	/**
	 * Sin llamadas de notificación: Notify se ignora. Un lector de tarjetas conserva los handles de los objetos
	 * entre sesiones; SoftHSM2 los invalida al cerrarse la última sesión del slot, así que aquí queda abierta
	 * una sesión de más por slot.
	 */
	public long C_OpenSession(long slotID, long flags, Object pApplication, Object Notify) throws PKCS11Exception {
		long laSesion = pase(() -> p.C_OpenSession(slotID, flags, pApplication, null));
		if (slotsConSesion.add(slotID))
			pase(() -> p.C_OpenSession(slotID, PKCS11Constants.CKF_SERIAL_SESSION, null, null));
		return laSesion;
	}

	public void C_CloseSession(long hSession) throws PKCS11Exception {
		pase(() -> { p.C_CloseSession(hSession); return null; });
	}

	public void C_Login(long hSession, long userType, char[] pPin, boolean useUtf8) throws PKCS11Exception {
		pase(() -> { p.C_Login(hSession, userType, pPin); return null; });
	}

	public void C_Logout(long hSession) throws PKCS11Exception {
		pase(() -> { p.C_Logout(hSession); return null; });
	}

	public void C_DestroyObject(long hSession, long hObject) throws PKCS11Exception {
		pase(() -> { p.C_DestroyObject(hSession, hObject); return null; });
	}

	public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception {
		pase(() -> { p.C_FindObjectsInit(hSession, pTemplate); return null; });
	}

	public long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
		return pase(() -> p.C_FindObjects(hSession, ulMaxObjectCount));
	}

	public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
		pase(() -> { p.C_FindObjectsFinal(hSession); return null; });
	}

	/** El JDK pone atributos nuevos en el arreglo; se leen en una copia y se pasan sus valores. */
	public void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate, boolean useUtf8)
			throws PKCS11Exception {
		sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] laCopia = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE[pTemplate.length];
		for (int i = 0; i < pTemplate.length; i++)
			laCopia[i] = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE(pTemplate[i].type);
		pase(() -> { p.C_GetAttributeValue(hSession, hObject, laCopia); return null; });
		for (int i = 0; i < pTemplate.length; i++)
			pTemplate[i].pValue = laCopia[i].pValue;
	}

	public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean useUtf8) throws PKCS11Exception {
		pase(() -> { p.C_SignInit(hSession, pMechanism, hKey); return null; });
	}

	public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
		return pase(() -> p.C_Sign(hSession, pData));
	}
}
