/*
 * Builds an X509TrustManager that accepts server chains trusted either by a private cacerts file
 * in the install directory or by the JRE default trust store. It takes the first X509 manager from
 * a default factory, loads the private key store, initializes a second factory with it and takes
 * that factory's manager, then wraps both. Most helpers catch and print exceptions and return
 * null, or return their input unchanged, instead of throwing.
 */
package actualizador.system;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustStoreProvider{
    /*Genera un objeto X509TrustManager que puede ser personalizado con el cacerts propio*/

    public X509TrustManager buildTrustManager()
    {
        TrustManagerFactory elGeneradorDeTrust = createDefaultTrustManagerFactory();
        X509TrustManager elTrustStorePorDefecto= findDefaultTrustManager(elGeneradorDeTrust);
        KeyStore elKeyStore = loadKeyStore();
        // If loadKeyStore returned null, the new factory is initialized with a null KeyStore. That
        // means the default trust store, so both managers then trust the same CAs.
        elGeneradorDeTrust = initTrustManagerFactory(elGeneradorDeTrust, elKeyStore);
        X509TrustManager elTrustManagerPersonalizado = findX509TrustManager(elGeneradorDeTrust);
        X509TrustManager elTrustStorePorDefectoFinal = elTrustStorePorDefecto;
        X509TrustManager elTrustStorePersonalizado = elTrustManagerPersonalizado;
        X509TrustManager elResultado = combineTrustManagers(elTrustStorePorDefectoFinal, elTrustStorePersonalizado);
        return elResultado;
    }

    private KeyStore loadKeyStore() {
        //  Carga el cacerts propio al Store de confianza

        KeyStore elKeyStore = null;
        FileInputStream elContenidoDelCacert = null;
        char[] PASSWORD = "passFVA1".toCharArray();
        try {
            // When the file is missing, the stream is null, and KeyStore.load(null, ...) creates
            // an empty store. The private manager then trusts nothing, and server checks fall back
            // to the default one.
            elContenidoDelCacert = openCacertsStream();
            elKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            elKeyStore.load(elContenidoDelCacert, PASSWORD);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (elContenidoDelCacert != null) {
                try {
                    elContenidoDelCacert.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return elKeyStore;
    }

    private FileInputStream openCacertsStream()
    {
        /*Obtiene el cacerts propio*/
        PathManager elManejadorDeRutas = new PathManager();
        String laRuta = elManejadorDeRutas.getCacertsPath();
        FileInputStream elContenidoDelCacert = null;
        try {
            elContenidoDelCacert = new FileInputStream(laRuta);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return  elContenidoDelCacert;
    }

    private X509TrustManager combineTrustManagers
            (final X509TrustManager elTrustStorePorDefecto, final X509TrustManager elTrustStorePersonalizado){
        //Proporciona un X509TrustManager que admite todas las CAs por defecto de la JRE y las CAs del cacerts propio

        return new X509TrustManager()
        {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                // Client certificates are checked against the default store only.
                elTrustStorePorDefecto.checkClientTrusted(chain,authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                // The private store is tried first. If it rejects the chain, the default store
                // decides, and its CertificateException reaches the caller when both reject.
                try
                {
                    elTrustStorePersonalizado.checkServerTrusted(chain, authType);
                } catch (CertificateException e)
                {
                    elTrustStorePorDefecto.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                // An empty array is returned even though both stores hold issuers.
                return new X509Certificate[]{};
            }
        };
    }

    private X509TrustManager findX509TrustManager(TrustManagerFactory elTrustManagerPersonalizado) {
        //Encuentra el primer X509TrustManager de la fábrica

        X509TrustManager elTrustManager=null;
        // Returns the first X509TrustManager the factory offers, or null when there is none.
        for(TrustManager tm : elTrustManagerPersonalizado .getTrustManagers())
        {
            if(tm instanceof X509TrustManager)
            {
                elTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        return elTrustManager;
    }

    private TrustManagerFactory initTrustManagerFactory(TrustManagerFactory elTrustManagerPersonalizado,  KeyStore elTrustStore)
    {
        //Genera un objeto TrustManagerFactory con un TrustStore (cacerts propio) en particular

        try {
            TrustManagerFactory laFabrica = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            laFabrica.init(elTrustStore);
            // The passed factory is replaced only on success. If getInstance or init fails, the
            // default factory comes back and its manager is reused as the private one.
            elTrustManagerPersonalizado = laFabrica;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  elTrustManagerPersonalizado;
    }

    private X509TrustManager findDefaultTrustManager(TrustManagerFactory tmf){
        //Encuentra el trustManager por defecto

        X509TrustManager elTrustManagerPorDefecto = null;
        for(TrustManager tm : tmf.getTrustManagers())
        {
            if(tm instanceof X509TrustManager)
            {
                elTrustManagerPorDefecto = (X509TrustManager)tm;
                break;
            }
        }
        return elTrustManagerPorDefecto;
    }

    private TrustManagerFactory createDefaultTrustManagerFactory()
    {
        //Genera un TrustManager con un TrustStore por defecto

        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JRE default trust store.
            tmf.init((KeyStore)null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return tmf;
    }
}
