package app.runtime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.lang.model.util.Types;

/**
 * Acceso al jar de la app y lectura de datos del client-jar descargado.
 */
public class ClientJarHandler {

	public ClientJarHandler() {
	}

	/**
	 * Indica si el jar de la app ya existe en la carpeta de datos del usuario.
	 *
	 * @return verdadero si el jar existe
	 */
	public Boolean jarExists() {
		PathResolver elManejadorDeRutas = new PathResolver();
		String laRutaDelJar = elManejadorDeRutas.getMainJarPath();
		return (new File(laRutaDelJar)).exists();
	}

	/**
	 * Lee la versión declarada en el jar del client-jar descargado.
	 *
	 * @return versión leída, o null si ocurre un error
	 */
	public static synchronized Integer readFirmadorVersion() {
		// Loads the downloaded jar in a class loader of its own and reads the static VERSION field
		// by reflection. A missing jar, class or field, or a value that is not an Integer, yields
		// null instead of an exception.
		try {
			PathResolver elManejadorDeRutas = new PathResolver();
			String laRutaDelJar = elManejadorDeRutas.getMainJarPath();
			File ClienteFirmadorBCCR = new File(laRutaDelJar);

			URL url = ClienteFirmadorBCCR.toURI().toURL();

			URLClassLoader loader = new URLClassLoader(new URL[] { url });
			try {
				Field versionDelFirmadorEnTmpField = Class.forName("Contenedores.InformacionDeVersion", true, loader)
						.getDeclaredField("VERSION");
				versionDelFirmadorEnTmpField.setAccessible(true);

				// VERSION is static, so the object passed to get is ignored.
				Object value = versionDelFirmadorEnTmpField.get(Types.class);
				Integer versionDelFirmador = 0;
				versionDelFirmador = (Integer) value;

				return versionDelFirmador;
			} finally {
				// Closing the loader releases its handle on the jar file.
				loader.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Carga el Inicializador del jar del cliente e inicializa la aplicación.
	 */
	public static synchronized void launchClient() {
		try {
			PathResolver elManejadorDeRutas = new PathResolver();
			String laRutaDelJar = elManejadorDeRutas.getMainJarPath();
			File myJar = new File(laRutaDelJar);
			URL url = myJar.toURI().toURL();
			JarClassLoader sysLoader = new JarClassLoader(ClassLoader.getSystemClassLoader());

			Class classToLoad = Class.forName("WelleLio.Inicializador", true, new URLClassLoader(new URL[] {url}));
			sysLoader.addJarUrl(url);

			Constructor cs = classToLoad.getConstructor(String.class);
			cs.newInstance("");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lee el certificado firmante asociado al jar del cliente descargado.
	 *
	 * @return certificado X509 del firmante, o null si no está disponible
	 */
	public X509Certificate readSignerCertificate() {
		try {
			PathResolver elManejadorDeRutas = new PathResolver();
			String laRutaDelJar = elManejadorDeRutas.getMainJarPath();
			File jar = new File(laRutaDelJar);

			// Opening with verify set to true makes JarFile check each entry's digest against the
			// signature as the entry is read.
			JarFile jarFile = new JarFile(jar, true);
			try {
				Certificate elCertificadoFirmante = null;
				byte[] buffer = new byte[8192];

				for (Enumeration enumumerado = jarFile.entries(); enumumerado.hasMoreElements(); ) {
					JarEntry jarEntry = (JarEntry) enumumerado.nextElement();
					if (jarEntry == null) {
						continue;
					}

					// La entrada se lee completa para que el contenido se verifique contra la firma
					InputStream is = jarFile.getInputStream(jarEntry);
					try {
						while (is.read(buffer) != -1) {
							// lectura completa
						}
					} finally {
						is.close();
					}

					String sEntry = jarEntry.getName();
					// META-INF entries hold the signature files and directories carry no
					// certificates, so both are left out of the signer check.
					if (jarEntry.isDirectory() || sEntry.toUpperCase().startsWith("META-INF/")) {
						continue;
					}

					// Certificates are only available after the entry has been read to the end. A
					// single unsigned content entry makes the whole jar count as unsigned.
					Certificate[] certs = jarEntry.getCertificates();
					if (certs == null || certs.length == 0) {
						return null;
					}

					// Every content entry must include the first entry's signer. A later entry
					// signed without it rejects the jar.
					if (elCertificadoFirmante == null) {
						elCertificadoFirmante = certs[0];
					} else if (!Arrays.asList(certs).contains(elCertificadoFirmante)) {
						return null;
					}
				}

				// A jar with no content entries has no signer.
				if (elCertificadoFirmante == null) {
					return null;
				}

				return toX509Certificate(elCertificadoFirmante);
			} finally {
				jarFile.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Re-parses the encoded bytes with an X.509 factory, so the result is an X509Certificate
	 * whatever concrete Certificate type was given.
	 */
	private X509Certificate toX509Certificate(Certificate cert) throws Exception {
		byte[] encoded = cert.getEncoded();
		ByteArrayInputStream bis = new ByteArrayInputStream(encoded);

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(bis);
	}
}
