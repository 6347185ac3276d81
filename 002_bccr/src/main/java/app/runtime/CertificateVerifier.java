package app.runtime;

import java.security.cert.X509Certificate;

/**
 * Verificador de firma X509 del jar descargado.
 */
public class CertificateVerifier {
	private X509Certificate signerCertificate;
	private X509Certificate caCertificate;

	/**
	 * Both certificates are read once here, so a verifier reflects the jar and trust store as they
	 * were at construction.
	 */
	public CertificateVerifier() {
		ClientJarHandler elManejadorDeJarClienteFirmador = new ClientJarHandler();
		TrustStoreManager elCacert = new TrustStoreManager();

		signerCertificate = elManejadorDeJarClienteFirmador.readSignerCertificate();
		caCertificate = elCacert.findCertificate();
	}

	/**
	 * Verifica la firma del jar descargado: hay certificados, el issuer coincide y
	 * la firma se puede verificar contra la llave pública del CA.
	 *
	 * @return verdadero si la firma es válida
	 */
	public boolean verify() {
		try {
			if (!certificatesPresent()) {
				return false;
			}

			if (!issuerMatchesSubject()) {
				return false;
			}

			// verify throws when the signature does not match the CA key, and the catch below
			// turns that into false.
			signerCertificate.verify(caCertificate.getPublicKey());

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Boolean certificatesPresent() {
		if (signerCertificate == null || caCertificate == null) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the distinguished names as strings, ignoring case.
	 */
	private Boolean issuerMatchesSubject() {
		if (signerCertificate.
				getIssuerDN().getName().equalsIgnoreCase(caCertificate.getSubjectDN().getName())) {
			return true;
		}
		return false;
	}
}
