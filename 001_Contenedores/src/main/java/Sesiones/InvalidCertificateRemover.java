package Sesiones;

import Contenedores.CodigoDeError;
import Contenedores.ResultadoAlBorrarLosCertificados;
import Contenedores.Session;
import Contenedores.Slot;

import Valvavo.InvocadorPKCS11;
import Valvavo.Pkcs11Impl;

import app.session.AppState;

import smartcard.CertificateSelector;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Clase que se encarga de borrar los certificados no válidos de la tarjeta
 */
public class InvalidCertificateRemover {

	final static Logger logger = Logger.getLogger(InvalidCertificateRemover.class);

	/**
	 * Recibe el PIN de usuario
	 * @param elPinDeUsuario PIN de usuario
	 */
	public ResultadoAlBorrarLosCertificados removeInvalidCertificates(String elPinDeUsuario) {
		Slot elLectorConLaTarjetaNoValida = null;
		ResultadoAlBorrarLosCertificados elResultado = null;
		try {
			InvocadorPKCS11 pkcs11 = InvocadorPKCS11.Instancia();
			// Uses the id stored in cleanupSlotId, the card whose deletion window is open. A
			// lookup that finds no slot is turned into an exception below.
			long slotId = AppState.getInstance().cleanupSlotId;
			elLectorConLaTarjetaNoValida = pkcs11.ObtengaElSlotPorId(slotId);
			
			if (elLectorConLaTarjetaNoValida == null) {
                throw new Exception("No se encontró la tarjeta a la cual se le iban a borrar los certificados");
            }

			// necesitamos los certificados para saber cuales tenemos que borrar
            Session laSesion = elLectorConLaTarjetaNoValida.OpenSession(false);
            List<byte[]> losCertificadosBorrados;
            boolean laSesionIniciada = false;
            try {
                // Login is needed before objects can be destroyed. A wrong or locked PIN throws here
                // and is classified in the catch.
                laSesion.LoginUser(elPinDeUsuario);
                laSesionIniciada = true;

                // BORRA LOS CERTIFICADOS NO VÁLIDOS Y LOS OBJETOS QUE NO PERTENECEN A LOS VÁLIDOS
                // RETORNA LOS CERTIFICADOS BORRADOS
                losCertificadosBorrados = removeInvalidCertificatesFromSession(laSesion);
            } finally {
                // CERRAMOS LA SESIÓN
                try {
                    if (laSesionIniciada) {
                        laSesion.Logout();
                    }
                } finally {
                    laSesion.CloseSession();
                }
            }

			elResultado = new ResultadoAlBorrarLosCertificados(losCertificadosBorrados);
		} catch (Throwable laExcepcion) {

            Integer laCantidadDeIntentosRestantes = null;

			// Si el pin es incorrecto
            if (laExcepcion.toString().contains("CKR_PIN_INCORRECT") || laExcepcion.toString().contains("CKR_PIN_LEN_RANGE")) {
            	// Obtenemos la información del PIN
                Pkcs11Impl elPkcs11Impl = new Pkcs11Impl();
                // The handle is narrowed to int before the remaining PIN attempts are queried.
                laCantidadDeIntentosRestantes = elPkcs11Impl.obtenerInformacionDePinDeUsuario((int) elLectorConLaTarjetaNoValida.getIdObjectHandle());

                elResultado = new ResultadoAlBorrarLosCertificados(CodigoDeError.PinIncorrecto, laCantidadDeIntentosRestantes);
                logger.error("PinIncorrecto: ", laExcepcion);
            }
            // Si el PIN se bloqueó
            else if (laExcepcion.toString().contains("CKR_PIN_LOCKED")) {
                elResultado = new ResultadoAlBorrarLosCertificados(CodigoDeError.PinBloqueado);
            } else {
                elResultado = new ResultadoAlBorrarLosCertificados(CodigoDeError.NoControlada);
                logger.error("Ocurrió un error en el método BorreLosCertificadosNoValidosDeLaTarjeta: ", laExcepcion);
            }
		}
		return elResultado;
	}
	
	/**
	 * The first pass collects every certificate that passes isCardCertificate, together with its
	 * key handles, as the set to keep. The second pass destroys every object outside that set,
	 * including orphan keys. Returns the encoded certificates that were removed.
	 */
	private List<byte[]> removeInvalidCertificatesFromSession(Session laSesion) throws Throwable {
		List<byte[]> losCertificadosBorrados = new ArrayList<>();
		InvocadorPKCS11 pkcs11 = InvocadorPKCS11.Instancia();
        long[] lasReferenciasALosCertificados = pkcs11.BusqueTodosLosCertificadosEnLaTarjeta(laSesion);
        
        CertificateSelector lasTarjetas = new CertificateSelector();
        List<Long> todosLosObjetosValidos = new ArrayList<>();
        
        for(long laReferencia : lasReferenciasALosCertificados) {
        	X509Certificate elCertificado = pkcs11.ObtengaElCertificado(laReferencia, laSesion);
        	if(lasTarjetas.isCardCertificate(elCertificado)) {
        		long[] lasLlaves = pkcs11.ObtengaLosObjectHandleDeLasLlavesDelCertificado(elCertificado, laSesion);
        		todosLosObjetosValidos = addKeyHandles(todosLosObjetosValidos, lasLlaves); //añadimos las llaves al conjunto de válidos
        		todosLosObjetosValidos.add(laReferencia); //añadimos el certificado al conjunto de válidos
        	} else {
        		losCertificadosBorrados.add(elCertificado.getEncoded());
        		logger.warn("Se va a borrar un certificado no válido. Subject: " + elCertificado.getSubjectDN());
        	}
        }
        
        long[] todosLosObjetosDeLaTarjeta = pkcs11.BusqueTodosLosObjetosDeLaTarjeta(laSesion);
        for(long elObjeto : todosLosObjetosDeLaTarjeta) {
        	// The long is boxed, and contains compares by value through Long.equals.
        	if(!todosLosObjetosValidos.contains(elObjeto)) {
        		laSesion.DestroyObject(elObjeto);
        		logger.warn("Se eliminó el objeto con id: " + elObjeto);
        	}
        }
        
        return losCertificadosBorrados;
	}
	
	/**
	 * Adds to the given list and returns that same list.
	 */
	private List<Long> addKeyHandles(List<Long> todosLosObjetosValidos, long[] lasLlaves){
		for(long laLlave : lasLlaves) {
			todosLosObjetosValidos.add(laLlave);
		}
		return todosLosObjetosValidos;
	}
}
