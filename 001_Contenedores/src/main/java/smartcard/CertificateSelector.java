package smartcard;

import Contenedores.Session;
import Contenedores.Slot;

import Valvavo.InvocadorPKCS11;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * CertificateSelector contiene funciones para la selección de 
 * certificados de firma y autenticación.
 * 
 * @see Slot
 */
public class CertificateSelector {
    
    private final String certificatePoliciesOid = "2.5.29.32";
    private final String signingOid =  "2.16.188.1.1.1.1.2";
    private final String authenticationOid =  "2.16.188.1.1.1.1.3";    

    /**
     * Selecciona el certificado de autenticación de una lista. Un certificado de
     * autenticación contiene un objeto: oid 2.16.188.1.1.1.1.3
     * El objeto se encuentra en la extensión  "Certificate Policies", oid: 2.5.29.32
     * 
     * @param losCertificados 
     * @return certificado de autenticación
     * @throws IOException 
     */

    public X509Certificate selectAuthCertificate(List<X509Certificate> losCertificados) throws IOException
    {
        X509Certificate elCertificado = null;
        
        // Null or empty input returns null.
        if(losCertificados != null && losCertificados.size() > 0)
        {
            
            // There is no break, so when several certificates match, the last one in the list
            // wins.
            for (X509Certificate certificado : losCertificados)
            {
                if(isAuthCertificate(certificado))
                {
                    elCertificado = certificado;
                }
            }
        }
        return elCertificado;
    }

    
    /**
     * Selecciona el certificado de firma de una lista. Un certificado de firma
     * contiene un objeto: oid 2.16.188.1.1.1.1.2
     * 
     * El objeto se encuentra en la extensión  "Certificate Policies", oid: 2.5.29.32
     * 
     * 
     * @param losCertificados
     */
    public X509Certificate selectSigningCertificate(List<X509Certificate> losCertificados) throws IOException
    {
        X509Certificate elCertificado = null;

        if (losCertificados != null && losCertificados.size() > 0)
        {

            // As above, the last matching certificate wins.
            for (X509Certificate certificado : losCertificados)
            {
                if (isSigningCertificate(certificado))
                {
                    elCertificado = certificado;
                }
            }
        }

        return elCertificado;
    }
    
    /**
     * Verifica que dentro de la tarjeta no exista información(objetos) no relevantes.
     * Los certificados válidos de la tarjeta contienen en uno de sus atributos un
     * OID en particular.
     * 
     * @see isCardCertificate
     * 
     * @param elSlot
     * @return true si la tarjeta contiene objetos no válidos
     * @throws Throwable
     */
    public boolean hasUnvalidObjects(Slot elSlot) throws Throwable
    {
        // Object handles are used only within laSesion. The session is closed after the last
        // lookup and before the in-memory comparison.
        InvocadorPKCS11 elInvocador = InvocadorPKCS11.Instancia();
        boolean hayObjetosNoValidos = false;
        
        Session laSesion = elSlot.OpenSession(true);
        
        long[] lasReferenciasALosCertificados = elInvocador.BusqueTodosLosCertificadosEnLaTarjeta(laSesion);
        
        List<Long> todosLosObjetosValidos = new ArrayList<Long>();
        
        for (long laReferencia : lasReferenciasALosCertificados)
        {
            X509Certificate elCertificado = elInvocador.ObtengaElCertificado(laReferencia, laSesion);
        
            // A certificate with the signing or authentication policy makes its own handle and its
            // key handles valid.
            if(isCardCertificate(elCertificado))
            {
                long[] lasLlaves = elInvocador.ObtengaLosObjectHandleDeLasLlavesDelCertificado(elCertificado, laSesion);
                todosLosObjetosValidos = appendHandles(todosLosObjetosValidos,lasLlaves);
                todosLosObjetosValidos.add(laReferencia);
            }
            
        }
        long[] todosLosObjetosDeLaTarjeta = elInvocador.BusqueTodosLosObjetosDeLaTarjeta(laSesion);
        
        laSesion.CloseSession();
        
        /*
         * Busca objetos de la tarjeta que no pertenezcan a los certificados válidos
         * ni a sus llaves.
         */
        for (long elObjeto : todosLosObjetosDeLaTarjeta) {
            // The long is autoboxed, so contains compares by value, and one unmatched object is
            // enough. For example, valid {10,11,12} and card {10,11,12,13} give true. A card with
            // no objects gives false.
            if(! todosLosObjetosValidos.contains(elObjeto) ) {
                hayObjetosNoValidos = true;
                break;
            }
        }

        return hayObjetosNoValidos;
    }

    /**
     * Agrega a un lista de objetos válidos las llaves válidas asociadas a un certificado
     * @param todosLosObjetosValidos
     * @param lasLlaves
     * @return la lista con las llaves agregadas
     */
    private List<Long> appendHandles(List<Long> todosLosObjetosValidos, long[] lasLlaves)
    {
        for (long laLlave : lasLlaves) {
                todosLosObjetosValidos.add(laLlave);
        }
        return todosLosObjetosValidos;
    }
    
    
    /**
     * Verifica si el certificado es de tipo autenticación. Debe contener el OID
     * 2.16.188.1.1.1.1.3 y el id es encontrado en la extensión "Certificate Policies".
     * 
     * @see extensionContainsOid, authenticationOid, certificatePoliciesOid
     * @param elCertificado
     * @return True en caso de ser autenticación. False en cualquier otros caso.
     * @throws IOException 
     */ 
    private boolean isAuthCertificate(X509Certificate elCertificado) throws IOException 
    {        
        byte[] laExtension = getExtensionBytes(elCertificado,certificatePoliciesOid);       
        return extensionContainsOid(laExtension, authenticationOid) ? true : false;
    }
    
    /**
     * Verifica si el certificado es de tipo firma. Debe contener el OID
     * 2.16.188.1.1.1.1.2, en la extensión "Certificate Policies", id: 2.5.29.32
     * 
     * @see extensionContainsOid, signingOid, certificatePoliciesOid
     * @param elCertificado
     * @return True en caso de ser firma. False en cualquier otros caso.
     * @throws IOException 
     */
    private boolean isSigningCertificate(X509Certificate elCertificado) throws IOException 
    {        
        byte[] laExtension = getExtensionBytes(elCertificado,certificatePoliciesOid);       
        return extensionContainsOid(laExtension, signingOid) ? true : false;
    }

    /**
     * Obtiene el binario de una extensión cualquiera.
     * 
     * @param elCertificado Certificado al cual extraer el binario.
     * @param elOidDeLaExtension  Identificador OID de la extensión.  
     * @return binario de la extensión
     */
    private byte[] getExtensionBytes(X509Certificate elCertificado, String elOidDeLaExtension) 
    {
        // getExtensionValue returns null when the extension is absent; otherwise it returns a DER
        // OCTET STRING wrapping the extension value.
        return elCertificado.getExtensionValue(elOidDeLaExtension);
    }   
	
    /**
     * Indica si el certificado es de firma o de autenticación.
     */
	public boolean isCardCertificate (X509Certificate elCertificadoX509Certificado) throws IOException
	{
		// Signing is checked first; either policy is enough.
		if (isSigningCertificate(elCertificadoX509Certificado) || isAuthCertificate(elCertificadoX509Certificado))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
    /**
     * Verifica que la extensión contenga un OID en particular.
     * @see decodeExtensionValue
     * @param laExtension Extensión a revisar.
     * @param elOid OID a encontrar
     * @return true: si contiene el OID, false en cualquier otro caso.
     * @throws IOException 
     */
    private boolean extensionContainsOid(byte[] laExtension, String elOid) throws IOException
    {
        boolean esValido = false;
        
        // A null or empty extension yields false without decoding. The OID test is a text search
        // on the decoded form.
        if( laExtension != null && 
            laExtension.length > 0 && 
            decodeExtensionValue(laExtension).contains(elOid)) 
        {
            esValido = true;
        }
        return esValido;
    }
    
     /**
      * Decodifica a través del método parseDer un array de bytes.
      * 
      * @see parseDer
      * @param extensionValue
      * @return el contenido decodificado como texto, o null si no es un octet string
      * @throws IOException 
      */
    private String decodeExtensionValue(byte[] extensionValue) throws IOException 
    {
        String decoded = null;
        if (extensionValue != null) 
        {
            // Two parses: first the outer OCTET STRING, then its content, the extension itself,
            // whose text is returned. Input that is not an OCTET STRING gives null.
            ASN1Primitive derObject = parseDer(extensionValue); 
            if (derObject instanceof ASN1OctetString) 
            {
                ASN1OctetString derOctetString = (ASN1OctetString)derObject;
                derObject = parseDer(derOctetString.getOctets());
                decoded = derObject.toString();
            }
        }
        return decoded;
    }

    /**
     * Lee un objeto DER del arreglo de bytes.
     * 
     * @param data
     * @return el objeto leído
     * @throws IOException 
     */
    private ASN1Primitive parseDer(byte[] data) throws IOException 
    {
        ByteArrayInputStream inStream = new ByteArrayInputStream(data);
        ASN1InputStream asnInputStream = new ASN1InputStream(inStream);
        
        ASN1Primitive asnPrimitive = asnInputStream.readObject();
        asnInputStream.close();
        return asnPrimitive;
    }

    /**
     * Returns the first alias whose certificate has the signing policy, or null if there is none.
     * A null keyStore throws KeyStoreException. An IOException for one alias is printed and the
     * search goes on.
     */
    public String findSigningAlias(final KeyStore keyStore) throws KeyStoreException
    {
        String aliaDeFirma = null;
        
        if(keyStore != null)
        {
        Enumeration<String> alias = keyStore.aliases();
        
        while(alias.hasMoreElements())
        {
            String siguienteAlias = alias.nextElement();
            
            try {
                if(isSigningCertificate( (X509Certificate) keyStore.getCertificate(siguienteAlias)))
                    {
                        aliaDeFirma = siguienteAlias;
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            throw new KeyStoreException();
        }
        
        return aliaDeFirma;
    }
    
}
