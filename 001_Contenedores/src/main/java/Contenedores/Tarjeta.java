/*
 * Collects what is known about one card. The slot description, slot id and serial number are
 * copied from a Slot at construction. The certificate flags and the authentication and signing
 * certificates are filled in later through setters, so the flags start false and the certificates
 * start null until set.
 */
package Contenedores;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.security.cert.X509Certificate;

public class Tarjeta
{
	private String idSlotDescription = null;
	private long idObjectHandle = 0;
	private boolean tieneCertificados = false;
	private boolean tieneElCertificadoDeFirmaYAutenticacion = false;
	private boolean tieneObjetosDeMas = false;
	private X509Certificate elCertificadoDeAutenticacion = null;
	private X509Certificate elCertificadoDeFirma = null;
	private String numeroDeSerieDeLaTarjeta = null;
	
	public Tarjeta (Slot elSlot) throws PKCS11Exception
	{
		this.idSlotDescription = elSlot.getIdSlotDescription();
		this.idObjectHandle = elSlot.getIdObjectHandle();
		// new String on the serial char array throws NullPointerException when the Slot was built
		// with conTarjeta false, because its serial number then stays null; so a Tarjeta should be
		// built only from a slot that has a card.
		this.numeroDeSerieDeLaTarjeta = new String (elSlot.getSerialNumber());
	}

	/**
	 * This getter and its setter refer to valid certificates, but both read and write the
	 * tieneCertificados field.
	 */
	public boolean getTieneCertificadosValidos() 
	{
		return tieneCertificados;
	}

	public void setTieneCertificadosValidos(boolean tieneCertificados) 
	{
		this.tieneCertificados = tieneCertificados;
	}

	public boolean getTieneElCertificadoDeFirmaYAutenticacion() 
	{
		return tieneElCertificadoDeFirmaYAutenticacion;
	}

	public void setTieneElCertificadoDeFirmaYAutenticacion(boolean tieneElCertificadoDeFirmaYAutenticacion) 
	{
		this.tieneElCertificadoDeFirmaYAutenticacion = tieneElCertificadoDeFirmaYAutenticacion;
	}

	public boolean getTieneObjetosDeMas() 
	{
		return tieneObjetosDeMas;
	}

	public void setTieneObjetosDeMas(boolean tieneObjetosDeMas) 
	{
		this.tieneObjetosDeMas = tieneObjetosDeMas;
	}

	public String getIdSlotDescription() 
	{
		return idSlotDescription;
	}

	public void setIdSlotDescription(String idSlotDescription) 
	{
		this.idSlotDescription = idSlotDescription;
	}

	public long getIdObjectHandle() 
	{
		return idObjectHandle;
	}

	public void setIdObjectHandle(long idObjectHandle) 
	{
		this.idObjectHandle = idObjectHandle;
	}

	public X509Certificate getCertificadoDeAutenticacion()
	{
		return elCertificadoDeAutenticacion;
	}

	public void setCertificadoDeAutenticacion(X509Certificate elCertificadoDeAutenticacion)
	{
		this.elCertificadoDeAutenticacion = elCertificadoDeAutenticacion;
	}

	public X509Certificate getCertificadoDeFirma()
	{
		return elCertificadoDeFirma;
	}

	public void setCertificadoDeFirma(X509Certificate elCertificadoDeFirma)
	{
		this.elCertificadoDeFirma = elCertificadoDeFirma;
	}

	public String getNumeroDeSerieDeLaTarjeta()
	{
		return numeroDeSerieDeLaTarjeta;
	}
}
