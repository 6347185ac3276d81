/*
 * Pairs a certificate read from a card with its PKCS#11 object handle.
 */
package Valvavo;

import java.security.cert.X509Certificate;

public class CertificadoEnTarjeta
{
	public X509Certificate elCertificado;
	public long laReferencia;
}
