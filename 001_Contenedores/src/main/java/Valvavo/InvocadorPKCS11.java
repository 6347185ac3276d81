/*
 * Wraps one loaded PKCS#11 module for the whole process: it lists reader slots, reads X.509
 * certificates and their labels from cards, finds key objects that match a certificate's RSA
 * public key, and detects cards that cannot be read. Instancia builds the single instance, which
 * checks the configured driver path against known per-OS paths and loads the module through
 * ReaderEventDetector; each later call reaches the module through pkcs11(). Run on its own thread,
 * the instance polls for reader changes and tells its Observers about each new EventoDeLector.
 * slotListConectadas is shared: the listing methods overwrite it, and the polling loop reads and
 * refreshes it.
 */
package Valvavo;

import Configuracion.SeguimientoDelCliente;

import Contenedores.EventoDeLector;
import Contenedores.Session;
import Contenedores.Slot;
import Contenedores.SlotFlags;

import app.system.AppPaths;

import smartcard.ReaderEventDetector;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.log4j.Logger;

public class InvocadorPKCS11 extends Observable implements Runnable{
	private Module elModulo;
	private static InvocadorPKCS11 laInstancia;
	/**
	 * Last event seen by the polling loop, stored even when it was a repeat; it is static, so it
	 * belongs to the class rather than the instance.
	 */
	private static EventoDeLector elUltimoEvento;
	private ReaderEventDetector tarjeta;
	List<Slot> slotListConectadas;
	private boolean monitoreoActivo = true;
	/**
	 * True only when the driver path equals the fixed path known for the detected OS and, on
	 * Linux, for the detected architecture.
	 */
	public boolean esElDriverAnterior;
	
	static final Logger logger = Logger.getLogger(InvocadorPKCS11.class);
    
	/**
	 * If the constructor throws, laInstancia stays null and the next call tries the load again.
	 */
	public static InvocadorPKCS11 Instancia() throws Throwable {
		if (laInstancia == null){
			laInstancia = new InvocadorPKCS11();			
		}
		return laInstancia;
	}

	private InvocadorPKCS11() throws Throwable {
		String laRutaDelDriver = AppPaths.getPkcsLibraryPath();		
		EsDriverAnterior(laRutaDelDriver);
		cargueElPKCS11(laRutaDelDriver);
	}

	private void cargueElPKCS11(String rutaLibreria){
		tarjeta = new ReaderEventDetector();	
		elModulo = tarjeta.loadModule(rutaLibreria);
	}
	
	private void EsDriverAnterior(String laRutaDelDriver){
		esElDriverAnterior = false;

		String elSistemaOperativo = AppPaths.getOsName();			
		// Matching is by substring of the lowercased OS name, so "Windows 10" takes this branch; a
		// name that matches none of the three branches leaves the flag false.
		if(elSistemaOperativo.toLowerCase().contains("windows")) {
    			if (laRutaDelDriver.equals(AppPaths.getWindowsSystemDirectory() + File.separator + "asepkcs.dll"))
    				esElDriverAnterior = true;
	    	}
		else if(elSistemaOperativo.toLowerCase().contains("linux")) {
    			if(AppPaths.getOsArch().equalsIgnoreCase("amd64")) {
    				if (laRutaDelDriver.equals( "/usr/lib/x64-athena/libASEP11.so"))
    					esElDriverAnterior = true;
    			} 
    			else {
    				if (laRutaDelDriver.equals( "/usr/lib/x86-athena/libASEP11.so"))
    					esElDriverAnterior = true;
    			}
    		}
		else if (elSistemaOperativo.toLowerCase().contains("os x")) {
    			if (laRutaDelDriver.equals( "/usr/local/lib/libASEP11.dylib"))
    				esElDriverAnterior = true;
	    	}		
	}

	private PKCS11 pkcs11() {		
		return elModulo.getPKCS11Module();
	}
	
	/**
	 * Searches only slots with a card present, so a reader without a card yields null even if its
	 * id exists; a PKCS11Exception is logged and also yields null.
	 */
	public Slot ObtengaElSlotPorId(long slotId) {		
		boolean soloConTarjeta = true;
		Slot elSlot = null;
		try {
			long[] listaDeSlotsId = pkcs11().C_GetSlotList(soloConTarjeta);
			for (long slotIdEncontrado: listaDeSlotsId){				
				if (slotIdEncontrado == slotId ){					
					elSlot = new Slot(pkcs11(), slotId, soloConTarjeta);
				}
			}
		} catch (PKCS11Exception e) {
			logger.error("Ocurrió un error al buscar el Slot " + slotId, e);
		}		
		return elSlot;
	}
	
	/**
	 * Returns the first card slot, in slot-list order, that holds a certificate equal to the
	 * argument, with its label set through setLabelDeCertificadoDeFirma; returns null when no slot
	 * matches or when a failure comes before a match.
	 */
	public Slot ObtengaElSlotPorCertificado(X509Certificate elCertificado) {		
		boolean soloConTarjeta = true;
		Slot elSlot = null;
		try {
			long[] listaDeSlotsId = pkcs11().C_GetSlotList(soloConTarjeta);
			for (long slotIdEncontrado: listaDeSlotsId){				
				Slot elSlotAComparar = new Slot(pkcs11(), slotIdEncontrado, soloConTarjeta);
				List<CertificadoEnTarjeta> losCertificados = ObtengaLosCertificadosConReferencia(elSlotAComparar);
				for (CertificadoEnTarjeta elCertificadoActual: losCertificados){
					// Certificate.equals compares encoded forms, so this matches identical DER
					// bytes.
					if (elCertificadoActual.elCertificado.equals(elCertificado))
					{
						elSlot = elSlotAComparar;
						
						// ! Obtiene el label del certificado y lo asigna al slot					
						String elLabel = ObtengaElLabelDeCertificadoDeFirma(elCertificadoActual.laReferencia,elSlot);
												
						elSlot.setLabelDeCertificadoDeFirma(elLabel);					
						break;
					}
				}				
				if (elSlot != null){
					return elSlot;
				}				
			}
		} catch (Throwable e) {
			logger.error("Ocurrió un error al buscar el Slot por certificado", e);
		}		
		return elSlot;
	}
	
	private String ObtengaElLabelDeCertificadoDeFirma(long laReferencia, Slot elSlot) throws Throwable{
		CK_ATTRIBUTE[] losAtributos = ObtengaLosAtributosDeBusquedaDeLabelDeCertificado();
		Session laSesion = elSlot.OpenSession(true);
		laSesion.GetAttributeValue(laReferencia, losAtributos);
		char[] elValorDelAtributo = (char[])losAtributos[0].pValue;
		String elLabelDeCertificadoDeFirma =  String.valueOf(elValorDelAtributo);
		laSesion.CloseSession();
		
		return elLabelDeCertificadoDeFirma;
		
	}	
	
	/**
	 * Uses one session for the search and for every read; a certificate that fails to parse throws
	 * and aborts the whole list.
	 */
	public List<X509Certificate> ObtengaLosCertificados(Slot elSlot) throws Throwable{
		List<X509Certificate> losCertificados = new ArrayList<X509Certificate>();
		Session laSesion = elSlot.OpenSession(true);
		long[] lasReferenciasALosCertificados = BusqueTodosLosCertificadosEnLaTarjeta(laSesion);
		for (long laReferencia: lasReferenciasALosCertificados){
			X509Certificate elCertificado = ObtengaElCertificado(laReferencia,laSesion);
			losCertificados.add(elCertificado);
		}		
		laSesion.CloseSession();
		
		return losCertificados;

	}

	/**
	 * Same walk as ObtengaLosCertificados, but keeps each object handle so callers can later read
	 * more attributes of that object.
	 */
	public List<CertificadoEnTarjeta> ObtengaLosCertificadosConReferencia(Slot elSlot) throws Throwable{
		List<CertificadoEnTarjeta> CertificadosEnTarjeta = new ArrayList<CertificadoEnTarjeta>();
		Session laSesion = elSlot.OpenSession(true);
		long[] lasReferenciasALosCertificados = BusqueTodosLosCertificadosEnLaTarjeta(laSesion);
		for (long laReferencia: lasReferenciasALosCertificados){
			CertificadoEnTarjeta elCertificado = new CertificadoEnTarjeta();
			elCertificado.elCertificado = ObtengaElCertificado(laReferencia,laSesion);
			elCertificado.laReferencia = laReferencia;
			CertificadosEnTarjeta.add(elCertificado);
		}		
		laSesion.CloseSession();
		
		return CertificadosEnTarjeta;

	}
	
	public long [] BusqueTodosLosCertificadosEnLaTarjeta(Session laSesion) throws PKCS11Exception {
		// The template holds only CKA_CLASS = CKO_CERTIFICATE, so every certificate object visible
		// to the session matches.
		CK_ATTRIBUTE[] losAtributosDeBusqueda = ObtengaLosAtributosDeBusquedaDeTodosLosCertificados();
		return laSesion.FindAllObjects(losAtributosDeBusqueda);			
	}

	public long [] BusqueTodosLosObjetosDeLaTarjeta(Session laSesion) throws PKCS11Exception {
		CK_ATTRIBUTE[] losAtributosDeBusqueda = ObtengaLosAtributosDeBusquedaDeTodosLosObjetos();
		return laSesion.FindAllObjects(losAtributosDeBusqueda);			
	}
	
	public X509Certificate ObtengaElCertificado(long laReferencia, Session laSesion) throws PKCS11Exception, CertificateException {
		// CKA_VALUE is requested with no value set; GetAttributeValue fills pValue with the
		// certificate's DER bytes.
		CK_ATTRIBUTE[] attributos = ObtengaLosAtributosDeBusquedaDeValorDeCertificado();
		laSesion.GetAttributeValue(laReferencia, attributos);
		byte[] bytes = (byte[]) attributos[0].pValue;
		
		if (bytes == null)
			throw new CertificateException("Array de certificados null");		
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		X509Certificate certificado = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
		return certificado;
	}
	
	private CK_ATTRIBUTE[] ObtengaLosAtributosDeBusquedaDeTodosLosCertificados()
	{
		CK_ATTRIBUTE[] losAtributos = new CK_ATTRIBUTE[1];

		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		attr.type = PKCS11Constants.CKA_CLASS;
		attr.pValue = PKCS11Constants.CKO_CERTIFICATE;

		losAtributos[0] = attr;

		return losAtributos;
	}
	
	private CK_ATTRIBUTE[] ObtengaLosAtributosDeBusquedaDeTodosLosObjetos()
	{
		return null;
	}

	private CK_ATTRIBUTE[] ObtengaLosAtributosDeBusquedaDeValorDeCertificado()
	{
		CK_ATTRIBUTE elAtributo = new CK_ATTRIBUTE();
		elAtributo.type = PKCS11Constants.CKA_VALUE;
		
		return new CK_ATTRIBUTE[]{elAtributo};
	}
	
	private CK_ATTRIBUTE[] ObtengaLosAtributosDeBusquedaDeLabelDeCertificado()
	{
		CK_ATTRIBUTE elAtributo = new CK_ATTRIBUTE();
		elAtributo.type = PKCS11Constants.CKA_LABEL;
		
		return new CK_ATTRIBUTE[]{elAtributo};
	}

	/**
	 * Includes slots without a card; a slot whose Slot object cannot be built is logged and left
	 * out rather than failing the call.
	 */
	public List<Slot> ListeLosLectoresConectados() throws PKCS11Exception {
		List<Slot> slotList = new ArrayList<Slot>();		
		boolean soloConTarjeta = false;
		long[] listaDeSlotsId = pkcs11().C_GetSlotList(soloConTarjeta);
		for (long slotId: listaDeSlotsId){			
			try
			{
				slotList.add(new Slot(pkcs11(), slotId, soloConTarjeta));				
			}
			catch (PKCS11Exception e){
				logger.error("Ocurrió un error al listar los lectores conectados, con el Slot " + slotId, e);
			}									
		}				
		slotListConectadas = slotList;		
		return slotList;		
	}
		
	/**
	 * Also replaces slotListConectadas, so after this call the polling loop tracks only readers
	 * with a card.
	 */
	public List<Slot> ListeLosLectoresConTarjeta() throws PKCS11Exception {
		List<Slot> slotList = new ArrayList<Slot>();		
		boolean soloConTarjeta = true;
		long[] listaDeSlotsId = pkcs11().C_GetSlotList(soloConTarjeta);
		for (long slotId: listaDeSlotsId){
			try
			{
				slotList.add(new Slot(pkcs11(), slotId, soloConTarjeta));				
			}
			catch (PKCS11Exception e){
				logger.error("Ocurrió un error al listar los lectores con tarjeta, con el Slot " + slotId, e);
			}						
		}				
		slotListConectadas = slotList;		
		return slotList;
	}
	
	@Override
	public void run() {
		monitoreeLosLectores();
	}
	
	private void monitoreeLosLectores() {
		try{
			while (monitoreoActivo) {
				// slotListConectadas is whichever list a listing method stored last, or null if
				// none has run yet.
				List<EventoDeLector> listaDeEventos = tarjeta.detectChanges(pkcs11(),  slotListConectadas);			
				for (EventoDeLector elEvento: listaDeEventos){	
					// Reloaded once per event, so the next poll compares against the readers that
					// hold a card now.
					slotListConectadas = ListeLosLectoresConTarjeta();
					// Notifies only when the reader id or event type differs from the last event;
					// setChanged must come first, or notifyObservers sends nothing.
					if (!EsUnEventoDuplicado(elEvento)){					
						setChanged();
						notifyObservers(elEvento);
					}			
					AlmaceneElUltimoEvento(elEvento);					
				}			
				synchronized (this) {
					try
					{
						Thread.sleep(1000);				
					}
					catch (InterruptedException e){
						e.printStackTrace();
					}				
				}
			}	
		}
		catch(Throwable e){			
			// Any Throwable ends the loop and with it monitoring; the message is passed to
			// SeguimientoDelCliente for both arguments.
			SeguimientoDelCliente.Escriba(e.getMessage(),e.getMessage());	
		}
	}
	
	/**
	 * Example: the last event came from reader R1 with type T; a new R1/T event is a duplicate,
	 * while R1 with another type, or R2/T, is not. With no previous event, nothing is a duplicate.
	 */
	private boolean EsUnEventoDuplicado(EventoDeLector elEvento){
		boolean esDuplicado;
		if (elUltimoEvento != null && 
			elEvento.IdDeLector.equals(elUltimoEvento.IdDeLector) &&
			elEvento.TipoDeEvento == elUltimoEvento.TipoDeEvento)
		{
			esDuplicado = true;
		}
		else{
			esDuplicado = false;
		}
		
		return esDuplicado;
	}
	
	private void AlmaceneElUltimoEvento(EventoDeLector elEvento){
		elUltimoEvento = elEvento;
	}

	/**
	 * Returns handles of all objects whose modulus and public exponent equal the certificate's;
	 * the template sets no CKA_CLASS, so public and private key objects can both match. A non-RSA
	 * key fails the cast with ClassCastException.
	 */
	public long[] ObtengaLosObjectHandleDeLasLlavesDelCertificado(X509Certificate elCertificado, Session laSesion) throws PKCS11Exception, InvalidKeyException, CertificateParsingException 
	{		
		RSAPublicKey laLlave = (RSAPublicKey) elCertificado.getPublicKey();		
		CK_ATTRIBUTE elModulo = CreeElAtributoDelModulo(laLlave);
		CK_ATTRIBUTE elExponente = CreeElAtributoDelExponente(laLlave);			
		CK_ATTRIBUTE[] losAtributosDeBusqueda = CreeLosAtributosDeBusqueda(elModulo,elExponente);
		return laSesion.FindAllObjects(losAtributosDeBusqueda);
	}
		
	private CK_ATTRIBUTE CreeElAtributoDelModulo(RSAPublicKey laLlave)
	{
		CK_ATTRIBUTE elModulo = new CK_ATTRIBUTE();
		elModulo.type = PKCS11Constants.CKA_MODULUS;
		elModulo.pValue = ElimineElPrimerByteDelModulo(laLlave.getModulus().toByteArray());
		return elModulo;
	}
	
	/**
	 * BigInteger.toByteArray is two's complement and prefixes a zero sign byte when the top bit is
	 * set: a 2048-bit modulus gives 257 bytes, and this keeps the last 256, the unsigned form
	 * PKCS#11 uses.
	 */
	private byte[] ElimineElPrimerByteDelModulo(byte[] elModulo) 
	{		
		byte[] elModuloSinElByte = new byte[elModulo.length-1];
		System.arraycopy(elModulo, 1, elModuloSinElByte, 0, elModuloSinElByte.length);		
		return elModuloSinElByte;
	}
	
	private CK_ATTRIBUTE CreeElAtributoDelExponente(RSAPublicKey laLlave) 
	{
		CK_ATTRIBUTE elExponente = new CK_ATTRIBUTE();
		elExponente.type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
		// Kept unchanged: 65537 gives bytes 01 00 01, with no sign byte since its top bit is
		// clear.
		elExponente.pValue = laLlave.getPublicExponent().toByteArray();
		return elExponente;
	}
	
	private CK_ATTRIBUTE[] CreeLosAtributosDeBusqueda(CK_ATTRIBUTE elModulo,CK_ATTRIBUTE elExponente) {
		CK_ATTRIBUTE[] losAtributosDeBusqueda = new CK_ATTRIBUTE[2];			
		losAtributosDeBusqueda[0] = elModulo;
		losAtributosDeBusqueda[1] = elExponente;		
		return losAtributosDeBusqueda;
	}

	/**
	 * True as soon as one slot throws while reading its slot info or, when a card is present, its
	 * token info; no slots, or only readable cards, give false.
	 */
	public boolean ExisteUnaTarjetaNoReconocida() throws PKCS11Exception {
		boolean tarjetaNoReconocida = false;
		boolean soloConTarjeta = false;		
		long[] listaDeSlotsId = pkcs11().C_GetSlotList(soloConTarjeta);
		
		for (long slotId: listaDeSlotsId){			
			try
			{
				CK_SLOT_INFO slotInfo = pkcs11().C_GetSlotInfo(slotId);
				SlotFlags slotFlags = new SlotFlags(slotInfo.flags);
					
				if(slotFlags.TokenPresent())
				{
						// Falla si la tarjeta presente no se puede leer
						pkcs11().C_GetTokenInfo(slotId);
				}
			}
			catch (Exception e)
			{
					tarjetaNoReconocida = true;
			}
			
			if(tarjetaNoReconocida)
				break;				
		}				

		return tarjetaNoReconocida;
	}	
	
}
