/*
 * Loads a trust store file from the path PathResolver supplies and uses it in two ways:
 * findCertificate pulls one named root certificate out of it, and buildTrustManager wraps it
 * together with the JVM default trust manager. buildTrustManager needs the default factory built
 * first, then the store loaded, then a second factory initialised with that store, and
 * combineTrustManagers joins the two managers. Helper failures are printed and yield null or
 * uninitialised objects instead of exceptions.
 */
package app.runtime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class  TrustStoreManager {
    
    /**
     * Returns the certificate under the alias ca-cert-global-v4, matched case-insensitively, or
     * null if the alias is absent or loading fails; a null or unloaded store makes aliases()
     * throw, and the catch turns that into the null result.
     */
    public X509Certificate findCertificate(){
        //El objeto que contendrá el certificado raíz (null por defecto)
        X509Certificate elCertificado = null;
        
        try{
        //Cargo el truststore
        KeyStore elKeyStore = loadKeyStore();
        
        //Inicio la búsqueda
        Enumeration<String> losAlias = elKeyStore.aliases();
        
        //Recorro la lista de certificados hasta encontrar el alias buscado
        String elAlias; //Almaceno el AliasRecorrido
        while(losAlias.hasMoreElements()){
            elAlias=losAlias.nextElement();
            if(elAlias.equalsIgnoreCase("ca-cert-global-v4")){
                elCertificado=(X509Certificate) elKeyStore.getCertificate(elAlias);
                break;
            }
        }
        } catch (Exception e){
                e.printStackTrace();
            }
        return elCertificado;
    }
    
    /**
     * The default manager must be taken from the first factory before initTrustManagerFactory
     * runs, because that method builds and returns a separate factory for the loaded store.
     */
    public X509TrustManager buildTrustManager() {
        
        //Obtengo el TrustManagerFactory actual
        TrustManagerFactory elGeneradorDeTrust = createTrustManagerFactory();
        //Obtengo el X509TrustManager por defecto
        X509TrustManager elTrustStorePorDefecto = findDefaultTrustManager(elGeneradorDeTrust);
        
        //Cargo el truststore
        KeyStore elKeyStore = loadKeyStore();
        //Obtengo la nueva fabricador de trusManager con el truststore cargado
        elGeneradorDeTrust = initTrustManagerFactory(elGeneradorDeTrust, elKeyStore);
        
        //Obtengo el trust manager del truststore cargado
        X509TrustManager elTrustManagerPersonalizado = extractX509TrustManager(elGeneradorDeTrust);
        
        //Construyo un x509trustmanager que usa el personalizado y, si falla, el de por defecto.
        X509TrustManager elTrustStorePorDefectoFinal = elTrustStorePorDefecto;
        X509TrustManager elTrustStorePersonalizado = elTrustManagerPersonalizado;
        X509TrustManager elResultado = combineTrustManagers(elTrustStorePorDefectoFinal, elTrustStorePersonalizado);
        
        return elResultado;
        
    }

    /**
     * Returns null only if KeyStore.getInstance fails; if load throws, the created but unloaded
     * instance is returned. When openCacerts returned null, load with a null stream creates an
     * empty store instead of reading one.
     */
    private KeyStore loadKeyStore() {
        
        KeyStore elKeyStore = null;
        
        try (FileInputStream elContenidoDelCacert = openCacerts()) {

            elKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            elKeyStore.load(elContenidoDelCacert, "TRUSTSTORE_PASSWORD".toCharArray());
            elContenidoDelCacert.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return elKeyStore;

    }
    
    /**
     * Returns null, after printing the trace, when the file at getCertsFilePath does not exist;
     * the try-with-resources in loadKeyStore accepts that null.
     */
    private FileInputStream openCacerts(){
        PathResolver elManejadorDeRutas = new PathResolver();
        //Ruta completa donde se encuentra el archivo
        String laRuta = elManejadorDeRutas.getCertsFilePath() ;
        
        FileInputStream elContenidoDelCacert = null;
        
        try {
            //Obteniendo el contenido del archivo
            elContenidoDelCacert = new FileInputStream(laRuta);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return elContenidoDelCacert;
    }
    
    /**
     * Client checks go only to the default manager. For server checks a CertificateException from
     * the custom manager triggers a second check by the default one, whose own exception then
     * propagates, so a chain passes if either store accepts it.
     */
    private X509TrustManager combineTrustManagers(final X509TrustManager elTrustStorePorDefecto, 
            final X509TrustManager elTrustStorePersonalizado) {
        return new X509TrustManager() {
            
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) 
                    throws CertificateException {
                elTrustStorePorDefecto.checkClientTrusted(chain, authType);
            }
            
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) 
                    throws CertificateException {
                try{
                    elTrustStorePersonalizado.checkServerTrusted(chain, authType);
                } catch(CertificateException e){
                    elTrustStorePorDefecto.checkServerTrusted(chain, authType);
                }
            }
            
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Reports no accepted issuers regardless of either store's contents.
                return new X509Certificate[0];
            }
        };
    }
    
    /**
     * Returns the first X509TrustManager the factory offers, or null if it has none.
     */
    private X509TrustManager extractX509TrustManager(TrustManagerFactory elTrustManagerPersonalizado){
        X509TrustManager elTrustManager = null;
        
        for (TrustManager tm: elTrustManagerPersonalizado.getTrustManagers()){
            if(tm instanceof X509TrustManager){
                elTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        return elTrustManager;
    }
    
    /**
     * The factory passed in is replaced, not reused: a new one of the default algorithm is created
     * and initialised with the given store. If the store is null, init falls back to the JVM
     * default trust store, so both managers then trust the same certificates.
     */
    private TrustManagerFactory initTrustManagerFactory(TrustManagerFactory elTrustManagerPersonalizado, KeyStore elTrustStore){

        try{
            //Creo el TrustManagerFactory personalizado
            elTrustManagerPersonalizado = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
            //Le inicializo con el nueve TrustStore
            elTrustManagerPersonalizado.init(elTrustStore);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        return elTrustManagerPersonalizado;
    }
    
    private X509TrustManager findDefaultTrustManager(TrustManagerFactory tmf){
        //Defino un trustManager por defecto
        X509TrustManager elTrustManagerPorDefecto = null;
        
        //Búsqueda del TrustManagerDefecto
        for (TrustManager tm: tmf.getTrustManagers()){
            if(tm instanceof X509TrustManager){
                elTrustManagerPorDefecto = (X509TrustManager) tm;
                break;
            }
        }
        return elTrustManagerPorDefecto;
    }
    
    /**
     * The (KeyStore) cast picks the init overload that takes a key store; a null key store makes
     * the factory use the JVM default trust store. Returns null if the algorithm is unavailable.
     */
    public TrustManagerFactory createTrustManagerFactory() {
        TrustManagerFactory tmf = null;
        //Obtención del trustManagerFactory inicializado con el truststore por defecto
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return tmf;
    }
    
}
