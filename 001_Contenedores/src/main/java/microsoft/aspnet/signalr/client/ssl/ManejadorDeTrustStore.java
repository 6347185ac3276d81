/*
 * Builds an X509TrustManager that checks server chains first against a keystore file kept in a
 * platform-specific install directory, then against the JVM default anchors. CargarElTrustStore
 * runs the steps in order: a default-initialised factory yields the default manager, the keystore
 * file is opened and loaded, a second factory is built from that store, and both managers are
 * wrapped in one delegating manager. The directory depends on
 * SistemaOperativo.sistemaOperativoActual, which is fixed when that enum loads. Checked exceptions
 * along the way are printed, not thrown.
 */
package microsoft.aspnet.signalr.client.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ManejadorDeTrustStore {
	
	public static final String DIRECTORIO_INSTALACION_LINUX = "/opt";
	public static final String DIRECTORIO_INSTALACION_MAC = "/Applications";
	public static final String DIRECTORIO_FIRMADOR_MAC = "/Agente-MIBEDEX.app/Contents/app/";
	public static final String DIRECTORIO_FIRMADOR_LINUX = "/Agente-MIBEDEX/lib/app/";
	public static final String DIRECTORIO_FIRMADOR_WINDOWS = "/Agente-MIBEDEX/app/";

	
	/**
	 * The keystore stream must be opened before InicialiceElTrustStore, which consumes and closes
	 * it. The factory argument to InicialiceElTrustManagerFactory is replaced there, so the
	 * default manager obtained earlier stays intact.
	 */
	public X509TrustManager CargarElTrustStore() {
		TrustManagerFactory elGeneradorDeTrust = getTrustManagerFactory();
		X509TrustManager elTrustStorePorDefecto = ObtengaElTrustStorePorDefecto(elGeneradorDeTrust);
		FileInputStream losCertificados = OtengaElCACerts();
		KeyStore elTrustStore = InicialiceElTrustStore(losCertificados);
		elGeneradorDeTrust = InicialiceElTrustManagerFactory(elGeneradorDeTrust, elTrustStore);
		X509TrustManager elTrustManagerPersonalizado = GenereElTrustManagerPersonalizado(elGeneradorDeTrust);
		X509TrustManager elTrustStorePorDefectoFinal = elTrustStorePorDefecto; 
		X509TrustManager elTrustStorePersonalizado = elTrustManagerPersonalizado; 
		X509TrustManager elResultado = GenereElResultado(elTrustStorePorDefectoFinal, elTrustStorePersonalizado);
		return elResultado;
	}
	
	/**
	 * Client chains go only to the default manager. Server chains try the keystore's manager first
	 * and, if it rejects them, the default one, so a chain passes when either accepts it and the
	 * caller sees the default manager's exception.
	 */
	private X509TrustManager GenereElResultado(final X509TrustManager elTrustStorePorDefecto, final X509TrustManager elTrustStorePersonalizado) {
		X509TrustManager resultado = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				elTrustStorePorDefecto.checkClientTrusted(chain, authType);
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try{
					elTrustStorePersonalizado.checkServerTrusted(chain, authType);
				}
				catch(CertificateException e){
					elTrustStorePorDefecto.checkServerTrusted(chain, authType);
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		return resultado;
	}

	/**
	 * Returns the first X509 manager of the initialised factory, or null if it offers none.
	 */
	private X509TrustManager GenereElTrustManagerPersonalizado(TrustManagerFactory elTrustManagerPersonalizado) {
		X509TrustManager elTrustManager = null;
		for (TrustManager tm : elTrustManagerPersonalizado.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				elTrustManager = (X509TrustManager)tm;
				break;
			}
		}
		return elTrustManager;
	}

	private TrustManagerFactory InicialiceElTrustManagerFactory(TrustManagerFactory elTrustManagerPersonalizado, KeyStore elTrustStore) {
		try {
			// A fresh factory of the default algorithm replaces the argument, and initialising it
			// with the loaded store limits its anchors to that store's certificates.
			elTrustManagerPersonalizado = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			elTrustManagerPersonalizado.init(elTrustStore);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return elTrustManagerPersonalizado;
	}

	/**
	 * Takes ownership of the stream and closes it once the load ends. A null stream gives an
	 * empty store, as KeyStore.load defines. Returns null if no KeyStore instance could be
	 * created.
	 */
	private KeyStore InicialiceElTrustStore(FileInputStream losCertificados) {
		KeyStore myTrustStore = null;
		try {
			myTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A wrong password or a corrupt file makes load throw IOException, which is printed
			// here.
			myTrustStore.load(losCertificados, "<TRUSTSTORE_PASSWORD>".toCharArray());
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
			if (losCertificados != null) {
				try {
					losCertificados.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return myTrustStore;
	}

	/**
	 * A missing file prints the error and returns null, which the loader turns into an empty
	 * store.
	 */
	private FileInputStream OtengaElCACerts() {
		FileInputStream losCertificados = null;
		String laRuta = ObtengaLaRutaDelArchivoCacert();
		File elArchivo = new File(laRuta);
		laRuta = elArchivo.getPath();
		try {
			losCertificados = new FileInputStream(laRuta);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return losCertificados;
	}

	private String ObtengaLaRutaDelArchivoCacert() {
		return ObtengaLaRutaDelDirectorioPrivado() + File.separator + "ejemplo.cacerts";
	}

	private String ObtengaLaRutaDelDirectorioPrivado() {
			String laRutaDeLaInstalacion = "";
			
			switch (SistemaOperativo.sistemaOperativoActual) {
			case mac:
				laRutaDeLaInstalacion = DIRECTORIO_INSTALACION_MAC + DIRECTORIO_FIRMADOR_MAC;
				break;
			case linux:
				laRutaDeLaInstalacion = DIRECTORIO_INSTALACION_LINUX + DIRECTORIO_FIRMADOR_LINUX;
				break;
			case win:
				// Windows takes its base from the ProgramFiles environment variable; macOS and
				// Linux use fixed roots.
				laRutaDeLaInstalacion = System.getenv("ProgramFiles") + DIRECTORIO_FIRMADOR_WINDOWS;
				break;

			default:
				break;
			}
			
			// Paths.get rewrites the path for the running platform, for example turning the
			// forward slashes of the Windows constant into backslashes and dropping the trailing
			// slash.
			laRutaDeLaInstalacion = Paths.get(laRutaDeLaInstalacion).toString();
			return laRutaDeLaInstalacion;
	}

	/**
	 * Same first-match search, applied to the factory built on the JVM default anchors.
	 */
	private X509TrustManager ObtengaElTrustStorePorDefecto(TrustManagerFactory tmf) {
		X509TrustManager elTrustManagerPorDefecto = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				elTrustManagerPorDefecto = (X509TrustManager)tm;
				break;
			}
		}
		return elTrustManagerPorDefecto;
	}

	private TrustManagerFactory getTrustManagerFactory() {
		TrustManagerFactory tmf = null;
		try {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM default trust anchors.
			tmf.init((KeyStore) null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return tmf;
	}
}
