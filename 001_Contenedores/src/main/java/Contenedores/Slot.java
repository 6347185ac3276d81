/*
 * Describes one PKCS#11 slot by its id and opens sessions on it. At construction it reads the slot
 * description and, when the caller says a card is present, the token serial number. It also
 * carries a signing-certificate label that the caller sets later.
 */
package Contenedores;

import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

public class Slot
{
	private PKCS11 pkcs11 = null;
	private long idObjectHandle = 0;
	private char[] serialNumber = null;
	private String idSlotDescription = null;
	private String elLabelDeCertificadoDeFirma = null;
		
	public Slot (PKCS11 pkcs11, long idObjectHandle, Boolean conTarjeta) throws PKCS11Exception
	{
		this.pkcs11 = pkcs11;
		this.idObjectHandle = idObjectHandle;
		
		// Token info is read only when conTarjeta is true, so serialNumber stays null for a slot
		// without a card.
		if (conTarjeta)
		{
			iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO tokenInfo = pkcs11.C_GetTokenInfo (idObjectHandle);
			this.serialNumber = tokenInfo.serialNumber; 
		}
		
		iaik.pkcs.pkcs11.wrapper.CK_SLOT_INFO slotsInformacion = pkcs11.C_GetSlotInfo (idObjectHandle);
		this.idSlotDescription = String.valueOf(slotsInformacion.slotDescription); 
	}
	
	public Session OpenSession(boolean readOnly) throws PKCS11Exception
	{
		// Flag 4 is CKF_SERIAL_SESSION, which PKCS#11 requires; OR-ing 2 (CKF_RW_SESSION) gives 6
		// for a read-write session, while readOnly true keeps 4.
		long flags = 4;
		
		if (readOnly == false)
			flags = flags | 2;
		
		long sesion = pkcs11.C_OpenSession(this.idObjectHandle, flags, null, null);
		
        Session laSesion = new Session(pkcs11, sesion);		
		return laSesion;
	}

	public long getIdObjectHandle() 
	{
		return idObjectHandle;
	}

	public String getLabelDeCertificadoDeFirma() 
	{
		return elLabelDeCertificadoDeFirma;
	}

	public char[] getSerialNumber() 
	{
		return serialNumber;
	}

	public String getIdSlotDescription() 
	{
		return idSlotDescription;
	}

	public void setLabelDeCertificadoDeFirma(String elLabelDeCertificadoDeFirma) 
	{
		this.elLabelDeCertificadoDeFirma = elLabelDeCertificadoDeFirma;
	}
	
	
}
