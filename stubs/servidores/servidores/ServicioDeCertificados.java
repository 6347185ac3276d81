/*
 * Stand-in del servicio de consultas de certificados (mibedex.client.MibedexServiceClient):
 * wcfv2/Bccr.Firma.Fva.Cliente.Consultas.Mibedex.Servicios/ ElServicioEstaDisponible (GET),
 * ValideElCertificadoDeAutenticacion y ObtengaElAnioActual (POST).
 * Valida el certificado enviado: ilegible o no emitido por la CA de prueba (stubs/generado/ca.crt, si
 * existe) -> 2, fuera de sus fechas -> 3, número de serie en stubs/datos/revocados.txt -> 4, si no 0.
 */
package servidores;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Year;

public class ServicioDeCertificados {

	static final String CA = System.getProperty("servidores.ca", "stubs/generado/ca.crt");

	public static void registrar(HttpsServer https) {
		Rest.servicio(https, "/wcfv2/Bccr.Firma.Fva.Cliente.Consultas.Mibedex.Servicios/", (laOperacion, elCuerpo) -> {
			JsonObject laRespuesta = new JsonObject();
			if (laOperacion.equals("ObtengaElAnioActual")) {
				laRespuesta.addProperty("FueExitoso", true);
				laRespuesta.addProperty("Anio", Year.now().getValue());
			} else if (laOperacion.equals("ValideElCertificadoDeAutenticacion")) {
				laRespuesta.addProperty("FueExitosa", true);
				laRespuesta.addProperty("CodigoDeError", valide(Rest.certificado(Rest.texto(elCuerpo, "CertificadoDeAutenticacion"))));
			} else {
				return null;
			}
			return laRespuesta;
		});
	}

	private static int valide(X509Certificate elCertificado) {
		if (elCertificado == null || !emitidoPorLaCa(elCertificado)) return 2;
		try {
			elCertificado.checkValidity();
		} catch (Exception laExcepcion) {
			return 3;
		}
		return Rest.estaRevocado(elCertificado) ? 4 : 0;
	}

	private static boolean emitidoPorLaCa(X509Certificate elCertificado) {
		try (FileInputStream laEntrada = new FileInputStream(CA)) {
			X509Certificate laCa = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(laEntrada);
			elCertificado.verify(laCa.getPublicKey());
			return true;
		} catch (java.io.FileNotFoundException laExcepcion) {
			return true;
		} catch (Exception laExcepcion) {
			return false;
		}
	}
}
