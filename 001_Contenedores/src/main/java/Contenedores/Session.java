/*
 * Wraps one open PKCS#11 session handle and forwards login, logout, object search, attribute
 * reads, signing, object destruction and closing to the shared PKCS11 module, passing the stored
 * session id each time. Both search methods run init, a single fetch and final in sequence, so no
 * search is left active on the session. Failures surface as PKCS11Exception.
 */
package Contenedores;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

public class Session
{
	private PKCS11 pkcs11 = null;
	private long sessionId = 0;
	
	public Session (PKCS11 pkcs11, long sesion)
	{
		this.pkcs11 = pkcs11;
		this.sessionId = sesion;
	}
	
	public void CloseSession() throws PKCS11Exception
	{
		pkcs11.C_CloseSession (this.sessionId);
	}
	
    public void LoginUser(String pin) throws PKCS11Exception
    {
        // The PIN goes to C_Login as a char array with user type 1, which PKCS#11 defines as
        // CKU_USER, the normal user rather than the security officer.
        char[] pinValue = pin.toCharArray();

//      Iniciar sesion con usuario
        pkcs11.C_Login(this.sessionId, 1, pinValue, true);
    }
    
	public void Logout() throws PKCS11Exception
	{
		pkcs11.C_Logout(this.sessionId);
	}
	
	public void DestroyObject(long idLlave) throws PKCS11Exception
	{
		pkcs11.C_DestroyObject(this.sessionId, idLlave);
	}
	
	//Funcion que obtiene los objetos de una tarjeta (OBJECT HANDLE), hasta 256
	public long[] FindAllObjects(iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attributes) 
			throws PKCS11Exception
	{
		// C_FindObjects is called only once, so at most 256 handles come back and any further
		// matches are not returned.
		long maxObjectCount = 256;
		
		//Iniciar una busqueda con parametros especificos
		pkcs11.C_FindObjectsInit(this.sessionId, attributes, true);
		
		//Devolver todos los OBJECT HANDLE que se encuentren
		long[] objectHandles = pkcs11.C_FindObjects(this.sessionId, maxObjectCount);
		
		// Terminar la busqueda
		pkcs11.C_FindObjectsFinal(this.sessionId);
		
		//Regresar los OBJECT HANDLE encontrados
		return objectHandles;
	}
	
	public void GetAttributeValue (long laReferencia, CK_ATTRIBUTE[] attributos) throws PKCS11Exception
	{
		pkcs11.C_GetAttributeValue (sessionId, laReferencia, attributos, true);
	}
	
	public byte[] Sign(CK_MECHANISM elMecanismo, byte[] elHashAFirmar, long laLLavePrivada) throws PKCS11Exception
	{
		// C_SignInit must come before C_Sign, and the single-part C_Sign ends the operation, so
		// each call signs one buffer with the given key.
		pkcs11.C_SignInit (this.sessionId, elMecanismo, laLLavePrivada, true);
		return pkcs11.C_Sign (this.sessionId, elHashAFirmar);
	}
	
	public long[] FindObjects (CK_ATTRIBUTE[] attributes) throws PKCS11Exception
	{
		// Only one handle is requested, so the returned array holds at most one object even when
		// several match the template.
		long maxObjectCount = 1;
		pkcs11.C_FindObjectsInit (this.sessionId, attributes, true);
		long[] objetosEncontrados = pkcs11.C_FindObjects (this.sessionId, maxObjectCount);
		pkcs11.C_FindObjectsFinal (this.sessionId);
		
		return objetosEncontrados;
	}
}
