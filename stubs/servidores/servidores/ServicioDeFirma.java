/*
 * Stand-in del servicio de firma de documentos (app.mibedex.MibedexSignatureClient):
 * wcfv2/Bccr.Firma.Fva.FirmarDocumento.Mibedex.Servicios/ ElServicioEstaDisponible (GET) y, por POST,
 * ObtengaElTamanoMaximoParaFirmarDocumentos, MuestreLosDatosDelDocumento, SoliciteLaFirma{ODF|OOXML|PDF},
 * ConsulteSiLaSolicitudSeCompleto (cada una también "...ConToken"), CompleteLaFirma{ODF|OOXML|PDF} y
 * CompleteLaFirmaConResultadoNegativo.
 * El hash a firmar es el SHA-256 del documento recibido (la tarjeta lo firma con CKM_SHA256_RSA_PKCS);
 * al completar, la firma se verifica contra el certificado enviado. El documento vuelve con un bloque de
 * firma SIMPLE añadido al final ("\n%FIRMA-STAND-IN:<Base64 de {Certificado,Firma,Fecha}>\n"): no se
 * incrusta la firma en el PDF ni en el paquete Office/ODF (PAdES/XAdES no se reconstruyen); el stand-in
 * de validación busca y verifica esos bloques.
 * Con token (móvil) firma el propio stand-in, con una llave RSA propia y un certificado que emite para el
 * titular de la sesión, en la consulta número -Dservidores.consultas (3) o con
 * GET http://127.0.0.1:8080/pruebas/firma/aprobar[?id=IdSolicitud] (rechazar: .../pruebas/firma/rechazar).
 * Tamaño máximo: -Dservidores.tamanoMaximo (MB, 5).
 */
package servidores;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ServicioDeFirma {

	static final String MARCA = "\n%FIRMA-STAND-IN:";
	static final int TAMANO_MAXIMO = Integer.getInteger("servidores.tamanoMaximo", 5);
	static final int MAXIMO = 300, ESPERA = 3;
	static final String[] TIPOS = {"", "PDF", "OOXML", "ODF"};

	static class Solicitud {
		byte[] documento, hash;
		int tipo, consultas;
		String estado = "pendiente";
		String[] titular;
		byte[] firmado;
		long vence = System.currentTimeMillis() + MAXIMO * 1000L;
	}

	static final Map<Integer, Solicitud> solicitudes = new ConcurrentHashMap<>();
	static final AtomicInteger siguiente = new AtomicInteger(1);
	private static KeyPair llaveMovil;

	public static void registrar(HttpsServer https, HttpServer http) {
		Rest.servicio(https, "/wcfv2/Bccr.Firma.Fva.FirmarDocumento.Mibedex.Servicios/", ServicioDeFirma::atienda);
		Rest.orden(http, "firma/aprobar", elId -> cambie(elId, "aprobada"));
		Rest.orden(http, "firma/rechazar", elId -> cambie(elId, "rechazada en el dispositivo móvil"));
	}

	/** Los datos van en el único objeto del cuerpo, junto a "ApiKey". */
	static JsonObject datos(JsonObject elCuerpo) {
		for (Map.Entry<String, JsonElement> elCampo : elCuerpo.entrySet()) {
			if (elCampo.getValue().isJsonObject()) return elCampo.getValue().getAsJsonObject();
		}
		return new JsonObject();
	}

	/** {identificación, nombre} del token en los servicios "...ConToken". */
	static String[] titular(String laOperacion, JsonObject losDatos) throws Rest.Rechazo {
		if (!laOperacion.endsWith("ConToken") && !laOperacion.endsWith("Negativo")) return null;
		String[] elTitular = ServicioDeAutenticacion.titular(Rest.texto(losDatos, "Token"));
		if (elTitular == null) throw new Rest.Rechazo();
		return elTitular;
	}

	private static Object atienda(String laOperacion, JsonObject elCuerpo) throws Exception {
		JsonObject losDatos = datos(elCuerpo);
		String[] elTitular = titular(laOperacion, losDatos);
		String laBase = laOperacion.replace("ConToken", "");
		JsonObject laRespuesta = new JsonObject();
		if (laBase.equals("ObtengaElTamanoMaximoParaFirmarDocumentos")) return TAMANO_MAXIMO;
		if (laBase.equals("MuestreLosDatosDelDocumento")) {
			byte[] elDocumento = Base64.getDecoder().decode(Rest.texto(losDatos, "Documento"));
			String[] elFormato = formato(elDocumento);
			String elError = fallo(elFormato, Rest.texto(losDatos, "Documento").length());
			laRespuesta.addProperty("FueExitosa", true);
			laRespuesta.addProperty("Formato", elFormato == null ? "" : elFormato[0]);
			laRespuesta.addProperty("Tamano", Rest.tamano(elDocumento.length));
			laRespuesta.addProperty("SiEsPdf", elFormato != null && elFormato[1].equals("1"));
			laRespuesta.addProperty("ExisteUnValidacionFallida", elError != null);
			laRespuesta.addProperty("MensajeValidacionFallida", elError == null ? "" : elError);
			laRespuesta.addProperty("TipoDeFirma", elFormato == null ? 0 : Integer.parseInt(elFormato[1]));
			laRespuesta.addProperty("TipoDeFormato", elFormato == null ? 0 : Integer.parseInt(elFormato[1]));
			return laRespuesta;
		}
		if (laBase.startsWith("SoliciteLaFirma")) return solicite(laBase.substring(15), losDatos, elTitular);
		Solicitud laSolicitud = solicitudes.get(losDatos.has("IdSolicitud") ? losDatos.get("IdSolicitud").getAsInt() : 0);
		if (laSolicitud != null && laSolicitud.estado.equals("pendiente") && System.currentTimeMillis() > laSolicitud.vence) {
			laSolicitud.estado = "vencida";
		}
		if (laBase.equals("CompleteLaFirmaConResultadoNegativo")) {
			if (laSolicitud != null && laSolicitud.estado.equals("pendiente")) {
				laSolicitud.estado = "rechazada (código " + Rest.texto(losDatos, "CodigoDeError") + ")";
			}
			laRespuesta.addProperty("FueExitosa", laSolicitud != null);
			return laRespuesta;
		}
		if (laBase.startsWith("CompleteLaFirma")) {
			laRespuesta.addProperty("FueExitosa", laSolicitud != null && complete(laSolicitud, losDatos));
			if (laSolicitud != null && laSolicitud.firmado != null) {
				laRespuesta.addProperty("DocumentoFirmado", Base64.getEncoder().encodeToString(laSolicitud.firmado));
			}
			return laRespuesta;
		}
		if (laBase.equals("ConsulteSiLaSolicitudSeCompleto")) {
			laRespuesta.addProperty("FueExitosa", laSolicitud != null);
			if (laSolicitud == null) return laRespuesta;
			// Only token (mobile) requests approve themselves by count. Card requests stay pending
			// until CompleteLaFirma brings a signature that verifies against the sent certificate,
			// or until they expire.
			if (laSolicitud.titular != null && laSolicitud.estado.equals("pendiente") && ++laSolicitud.consultas == Rest.CONSULTAS) {
				laSolicitud.estado = "aprobada";
			}
			if (laSolicitud.estado.equals("aprobada")) firmeEnElMovil(laSolicitud);
			int elResultado = laSolicitud.firmado != null ? (laSolicitud.titular != null ? 1 : 0) : laSolicitud.estado.equals("pendiente") ? 3 : 2;
			laRespuesta.addProperty("ResultadoConsulta", elResultado);
			if (elResultado == 2) laRespuesta.addProperty("MensajeDeError", "La solicitud de firma fue " + laSolicitud.estado + ".");
			if (elResultado == 1) laRespuesta.addProperty("DocumentoFirmado", Base64.getEncoder().encodeToString(laSolicitud.firmado));
			return laRespuesta;
		}
		return null;
	}

	private static JsonObject solicite(String elTipo, JsonObject losDatos, String[] elTitular) throws Exception {
		JsonObject laRespuesta = new JsonObject();
		Solicitud laSolicitud = new Solicitud();
		laSolicitud.documento = Base64.getDecoder().decode(Rest.texto(losDatos, "Documento"));
		String[] elFormato = formato(laSolicitud.documento);
		X509Certificate elCertificado = Rest.certificado(Rest.texto(losDatos, "CertificadoDeFirma"));
		boolean esValida = elFormato != null && TIPOS[Integer.parseInt(elFormato[1])].equals(elTipo)
				&& (elTitular != null || elCertificado != null) && fallo(elFormato, Rest.texto(losDatos, "Documento").length()) == null;
		laRespuesta.addProperty("FueExitosa", esValida);
		if (!esValida) return laRespuesta;
		laSolicitud.tipo = Integer.parseInt(elFormato[1]);
		laSolicitud.hash = MessageDigest.getInstance("SHA-256").digest(laSolicitud.documento);
		laSolicitud.titular = elTitular;
		int elId = siguiente.getAndIncrement();
		solicitudes.put(elId, laSolicitud);
		laRespuesta.addProperty("IdSolicitud", elId);
		laRespuesta.addProperty("TiempoMaximoDeFirma", MAXIMO);
		laRespuesta.addProperty("TieneFirmaMovil", elTitular != null);
		laRespuesta.addProperty("TiempoDeEsperaParaConsultarLaFirmaEnSegundos", ESPERA);
		if (elTitular == null) {
			laRespuesta.addProperty("HashAFirmar", Base64.getEncoder().encodeToString(laSolicitud.hash));
			Date elVencimiento = elCertificado.getNotAfter();
			boolean venceProntoElCertificado = elVencimiento.getTime() - System.currentTimeMillis() < 30L * 24 * 3600 * 1000;
			laRespuesta.addProperty("DebeInformarVencimiento", venceProntoElCertificado);
			laRespuesta.addProperty("TextoVencimiento", venceProntoElCertificado
					? "Su certificado de firma vence el " + new SimpleDateFormat("dd/MM/yyyy").format(elVencimiento) + "." : "");
		}
		System.out.println("Solicitud de firma " + elId + " (" + elTipo + (elTitular != null ? ", móvil de " + elTitular[1] : ", tarjeta") + ")");
		return laRespuesta;
	}

	/** Firma de la tarjeta: se verifica contra el certificado enviado y se añade el bloque. */
	private static boolean complete(Solicitud laSolicitud, JsonObject losDatos) throws Exception {
		if (!laSolicitud.estado.equals("pendiente")) return false;
		if (!losDatos.get("FueExitosa").getAsBoolean()) {
			laSolicitud.estado = "rechazada (código " + Rest.texto(losDatos, "CodigoDeError") + ")";
			return true;
		}
		X509Certificate elCertificado = Rest.certificado(Rest.texto(losDatos, "CertificadoDeFirma"));
		byte[] laFirma = Base64.getDecoder().decode(Rest.texto(losDatos, "HashFirmado"));
		Signature elVerificador = Signature.getInstance("SHA256withRSA");
		elVerificador.initVerify(elCertificado);
		elVerificador.update(laSolicitud.hash);
		if (!elVerificador.verify(laFirma)) {
			System.out.println("La firma de la solicitud no corresponde al certificado enviado.");
			return false;
		}
		laSolicitud.firmado = agregueElBloque(laSolicitud.documento, elCertificado, laFirma);
		laSolicitud.estado = "firmada";
		return true;
	}

	/**
	 * Token requests are signed here, with one RSA 2048 key created on first use and kept for the
	 * life of the process, instead of the holder's device. Because the method is synchronized, the
	 * key is created once and a request that is already signed is not signed again by a concurrent
	 * query.
	 */
	private static synchronized void firmeEnElMovil(Solicitud laSolicitud) throws Exception {
		if (laSolicitud.firmado != null) return;
		if (llaveMovil == null) {
			KeyPairGenerator elGenerador = KeyPairGenerator.getInstance("RSA");
			elGenerador.initialize(2048);
			llaveMovil = elGenerador.generateKeyPair();
		}
		Signature elFirmador = Signature.getInstance("SHA256withRSA");
		elFirmador.initSign(llaveMovil.getPrivate());
		elFirmador.update(laSolicitud.hash);
		laSolicitud.firmado = agregueElBloque(laSolicitud.documento, certificadoMovil(laSolicitud.titular), elFirmador.sign());
		laSolicitud.estado = "firmada";
	}

	static byte[] agregueElBloque(byte[] elDocumento, X509Certificate elCertificado, byte[] laFirma) throws Exception {
		JsonObject elBloque = new JsonObject();
		elBloque.addProperty("Certificado", Base64.getEncoder().encodeToString(elCertificado.getEncoded()));
		elBloque.addProperty("Firma", Base64.getEncoder().encodeToString(laFirma));
		elBloque.addProperty("Fecha", System.currentTimeMillis());
		ByteArrayOutputStream laSalida = new ByteArrayOutputStream();
		laSalida.write(elDocumento);
		laSalida.write((MARCA + Base64.getEncoder().encodeToString(elBloque.toString().getBytes(StandardCharsets.UTF_8)) + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		return laSalida.toByteArray();
	}

	/** {formato, tipo de firma (1 PDF, 2 OOXML, 3 ODF)} por el contenido, o null si no es uno de ellos. */
	static String[] formato(byte[] elDocumento) {
		// The format is judged by content only: a "%PDF-" header, an ODF mimetype entry, or the
		// first word/, xl/ or ppt/ entry. A document of any other kind, or one whose content does
		// not match its type, gives null.
		if (new String(elDocumento, 0, Math.min(5, elDocumento.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
			return new String[] {"PDF", "1"};
		}
		try (ZipInputStream elZip = new ZipInputStream(new ByteArrayInputStream(elDocumento))) {
			for (ZipEntry laEntrada; (laEntrada = elZip.getNextEntry()) != null; ) {
				String elNombre = laEntrada.getName();
				if (elNombre.equals("mimetype")) {
					String elTipo = new String(elZip.readAllBytes(), StandardCharsets.US_ASCII);
					if (elTipo.endsWith(".text")) return new String[] {"ODT", "3"};
					if (elTipo.endsWith(".spreadsheet")) return new String[] {"ODS", "3"};
					if (elTipo.endsWith(".presentation")) return new String[] {"ODP", "3"};
				}
				if (elNombre.startsWith("word/")) return new String[] {"DOCX", "2"};
				if (elNombre.startsWith("xl/")) return new String[] {"XLSX", "2"};
				if (elNombre.startsWith("ppt/")) return new String[] {"PPTX", "2"};
			}
		} catch (Exception laExcepcion) {
			// No es un ZIP.
		}
		return null;
	}

	/** El mensaje de validación fallida (formato o tamaño, que el agente mide en Base64), o null. */
	static String fallo(String[] elFormato, int elLargoEnBase64) {
		if (elFormato == null) return "El formato del documento no es válido.";
		if (elLargoEnBase64 / (1024.0 * 1024.0) > TAMANO_MAXIMO) return "El tamaño del documento supera el máximo permitido de " + TAMANO_MAXIMO + " MB.";
		return null;
	}

	private static void cambie(String elId, String elEstado) {
		solicitudes.forEach((elNumero, laSolicitud) -> {
			if (laSolicitud.titular != null && laSolicitud.estado.equals("pendiente") && (elId == null || elId.equals(elNumero.toString()))) {
				laSolicitud.estado = elEstado;
			}
		});
	}

	/** Certificado X.509 autofirmado con la llave móvil: CN = nombre, SERIALNUMBER = CPF-identificación. */
	private static X509Certificate certificadoMovil(String[] elTitular) throws Exception {
		// The certificate is self-signed, with the same name as issuer and subject. Its serial is
		// the current time in milliseconds, and it is valid from one day before now to 365 days
		// after. Because no CA issues it, the CA check in ServicioDeCertificados would give 2 for
		// it when ca.crt exists.
		byte[] elAlgoritmo = der(0x30, der(0x06, new BigInteger("2A864886F70D01010B", 16).toByteArray()), new byte[] {5, 0});
		byte[] elNombre = der(0x30,
				der(0x31, der(0x30, der(0x06, new byte[] {0x55, 4, 3}), der(0x0C, elTitular[1].getBytes(StandardCharsets.UTF_8)))),
				der(0x31, der(0x30, der(0x06, new byte[] {0x55, 4, 5}), der(0x13, ("CPF-" + elTitular[0]).getBytes(StandardCharsets.US_ASCII)))));
		SimpleDateFormat elFormato = new SimpleDateFormat("yyMMddHHmmss'Z'");
		elFormato.setTimeZone(TimeZone.getTimeZone("UTC"));
		long ahora = System.currentTimeMillis();
		byte[] laVigencia = der(0x30, der(0x17, elFormato.format(new Date(ahora - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
				der(0x17, elFormato.format(new Date(ahora + 365 * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
		byte[] elCuerpo = der(0x30, der(0xA0, der(0x02, new byte[] {2})), der(0x02, BigInteger.valueOf(ahora).toByteArray()),
				elAlgoritmo, elNombre, laVigencia, elNombre, llaveMovil.getPublic().getEncoded());
		Signature elFirmador = Signature.getInstance("SHA256withRSA");
		elFirmador.initSign(llaveMovil.getPrivate());
		elFirmador.update(elCuerpo);
		byte[] laFirma = elFirmador.sign();
		byte[] laCadena = new byte[laFirma.length + 1];
		System.arraycopy(laFirma, 0, laCadena, 1, laFirma.length);
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der(0x30, elCuerpo, elAlgoritmo, der(0x03, laCadena))));
	}

	/** Codificación DER: etiqueta, largo y el contenido (las partes seguidas). */
	private static byte[] der(int laEtiqueta, byte[]... lasPartes) {
		ByteArrayOutputStream elContenido = new ByteArrayOutputStream();
		for (byte[] laParte : lasPartes) elContenido.writeBytes(laParte);
		int elLargo = elContenido.size();
		ByteArrayOutputStream laSalida = new ByteArrayOutputStream();
		laSalida.write(laEtiqueta);
		if (elLargo < 128) {
			laSalida.write(elLargo);
		} else {
			laSalida.write(0x82);
			laSalida.write(elLargo >> 8);
			laSalida.write(elLargo);
		}
		laSalida.writeBytes(elContenido.toByteArray());
		return laSalida.toByteArray();
	}
}
