/*
 * Stand-in de los servicios de registro de dispositivo móvil (app.mibedex.registration.MibedexMobileRegistrationClient,
 * wcfv2/Acme.Firma.Fva.RegistroMovil.Mibedex.Servicios/) y de desbloqueo del PIN por el móvil
 * (mibedex.payloads.PinUnlockService, wcfv2/Bccr.Firma.Fva.DesbloqueoPinMovil.Mibedex.Servicios/): mismo formato,
 * salvo la lista (ObtengaLosDipositivosPorRegistrar / ObtengaLosDipositivos). GET ElServicioEstaDisponible y, por
 * POST, SoliciteLaAutenticacion, CompleteLaAutenticacion, la lista, ObtengaLaInformacion, SoliciteLaFirma,
 * ObtengaElCodigoQR y ObtengaElNuevoQr.
 * Cada paso firmado con la tarjeta da un hash (Base64) que la tarjeta firma con CKM_SHA256_RSA_PKCS; la firma se
 * verifica contra el certificado enviado. Para autenticar, el hash es el SHA-256 de la identificación, el certificado
 * y bytes al azar; para el acuerdo, el SHA-256 del texto del acuerdo (nombre del certificado, identificación y
 * dispositivo). Los tokens vencen a los -Dservidores.minutosDelToken (10) minutos. Los dispositivos salen de
 * stubs/datos/dispositivos.txt. El código QR (PNG en Base64) se genera de un código al azar y se renueva en cada
 * ObtengaElNuevoQr; el dispositivo queda validado en la renovación número -Dservidores.consultas (3) o con
 * GET http://127.0.0.1:8080/pruebas/movil/valide[?id=identificación]. También da la autenticación del servicio de
 * configuración (servidores.ServicioDeConfiguracion).
 */
package servidores;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicioDeRegistroMovil {

	static final int MAXIMO = 120, REFRESCO = 20, VIGENCIA_EN_HORAS = 72;
	static final int MINUTOS_DEL_TOKEN = Integer.getInteger("servidores.minutosDelToken", 10);

	/** Un paso por firmar con la tarjeta. */
	static class Solicitud {
		String identificacion;
		X509Certificate certificado;
		byte[] hash;
		long vence = System.currentTimeMillis() + MAXIMO * 1000L;
	}

	/** Lo que sigue a una autenticación: titular, dispositivo elegido, acuerdo por firmar y código QR. */
	static class Sesion {
		String identificacion, nombre, codigo;
		X509Certificate certificado;
		String[] dispositivo;
		byte[] hash;
		int renovaciones;
		boolean validado;
		long vence = System.currentTimeMillis() + MINUTOS_DEL_TOKEN * 60000L;
	}

	/** Dispositivos registrados con este stand-in desde que arrancó ("identificación;id"). */
	static final Set<String> registrados = ConcurrentHashMap.newKeySet();
	static final AtomicInteger siguiente = new AtomicInteger(1);
	private static final SecureRandom azar = new SecureRandom();

	final Map<Integer, Solicitud> solicitudes = new ConcurrentHashMap<>();
	final Map<String, Sesion> sesiones = new ConcurrentHashMap<>();
	final boolean esDesbloqueo;

	ServicioDeRegistroMovil(boolean esDesbloqueo) {
		this.esDesbloqueo = esDesbloqueo;
	}

	public static void registrar(HttpsServer https, HttpServer http) {
		ServicioDeRegistroMovil elRegistro = new ServicioDeRegistroMovil(false);
		ServicioDeRegistroMovil elDesbloqueo = new ServicioDeRegistroMovil(true);
		Rest.servicio(https, "/wcfv2/Acme.Firma.Fva.RegistroMovil.Mibedex.Servicios/", elRegistro::atienda);
		Rest.servicio(https, "/wcfv2/Bccr.Firma.Fva.DesbloqueoPinMovil.Mibedex.Servicios/", elDesbloqueo::atienda);
		Rest.orden(http, "movil/valide", laIdentificacion -> {
			for (Sesion laSesion : elRegistro.sesiones.values()) valide(laSesion, laIdentificacion);
			for (Sesion laSesion : elDesbloqueo.sesiones.values()) valide(laSesion, laIdentificacion);
		});
	}

	private static void valide(Sesion laSesion, String laIdentificacion) {
		if (laSesion.codigo != null && (laIdentificacion == null || laIdentificacion.equals(laSesion.identificacion))) laSesion.validado = true;
	}

	private Object atienda(String laOperacion, JsonObject elCuerpo) throws Exception {
		JsonObject losDatos = ServicioDeFirma.datos(elCuerpo);
		if (laOperacion.equals("SoliciteLaAutenticacion")) return soliciteLaAutenticacion(losDatos);
		if (laOperacion.equals("CompleteLaAutenticacion")) return completeLaAutenticacion(losDatos);
		String laLista = esDesbloqueo ? "ObtengaLosDipositivos" : "ObtengaLosDipositivosPorRegistrar";
		if (!Arrays.asList(laLista, "ObtengaLaInformacion", "SoliciteLaFirma", "ObtengaElCodigoQR", "ObtengaElNuevoQr").contains(laOperacion)) {
			return null;
		}
		String elToken = Rest.texto(losDatos, "Token");
		Sesion laSesion = sesion(elToken, Rest.texto(losDatos, "Identificacion"));
		if (laSesion == null) throw new Rest.Rechazo();
		JsonObject laRespuesta = new JsonObject();
		laRespuesta.addProperty("FueExitosa", false);
		if (laOperacion.equals(laLista)) {
			JsonArray losDispositivos = new JsonArray();
			SimpleDateFormat elFormato = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			for (String[] elDispositivo : dispositivos(laSesion.identificacion)) {
				JsonObject elObjeto = new JsonObject();
				elObjeto.addProperty("IdDispositivoMovil", Integer.parseInt(elDispositivo[1]));
				elObjeto.addProperty("Marca", elDispositivo[2]);
				elObjeto.addProperty("Modelo", elDispositivo[3]);
				elObjeto.addProperty("Nombre", elDispositivo[4]);
				long elPreregistro = System.currentTimeMillis() - Long.parseLong(elDispositivo[5]) * 3600000L;
				if (!esDesbloqueo) {
					elObjeto.addProperty("FechaDelPreregistro", elFormato.format(new Date(elPreregistro)));
					elObjeto.addProperty("FechaDelPreregistroVencimiento", elFormato.format(new Date(elPreregistro + VIGENCIA_EN_HORAS * 3600000L)));
				}
				losDispositivos.add(elObjeto);
			}
			laRespuesta.add("Dispositivos", losDispositivos);
			laRespuesta.addProperty("FueExitosa", true);
		} else if (laOperacion.equals("ObtengaLaInformacion")) {
			for (String[] elDispositivo : dispositivos(laSesion.identificacion)) {
				if (elDispositivo[1].equals(Rest.texto(losDatos, "IdDispositivoMovil"))) laSesion.dispositivo = elDispositivo;
			}
			if (laSesion.dispositivo == null) return laRespuesta;
			laRespuesta.addProperty("Marca", laSesion.dispositivo[2]);
			laRespuesta.addProperty("Modelo", laSesion.dispositivo[3]);
			laRespuesta.addProperty("Nombre", laSesion.dispositivo[4]);
			laRespuesta.addProperty("NuevoToken", renueve(elToken));
			laRespuesta.addProperty("FueExitosa", true);
		} else if (laOperacion.equals("SoliciteLaFirma")) {
			X509Certificate elCertificado = Rest.certificado(Rest.texto(losDatos, "CertificadoDeFirma"));
			if (laSesion.dispositivo == null || elCertificado == null || !elCertificado.equals(laSesion.certificado)) return laRespuesta;
			String elAcuerdo = (esDesbloqueo ? "Desbloqueo del PIN" : "Registro del dispositivo móvil") + ": yo, " + laSesion.nombre
					+ ", con número de identificación " + laSesion.identificacion + ", autorizo el dispositivo Marca " + laSesion.dispositivo[2]
					+ ", Modelo " + laSesion.dispositivo[3] + ", Nombre " + laSesion.dispositivo[4] + ".";
			laSesion.hash = MessageDigest.getInstance("SHA-256").digest(elAcuerdo.getBytes(StandardCharsets.UTF_8));
			laRespuesta.addProperty("TiempoMaximoDeFirma", MAXIMO);
			laRespuesta.addProperty("HashAFirmar", Base64.getEncoder().encodeToString(laSesion.hash));
			laRespuesta.addProperty("NuevoToken", renueve(elToken));
			laRespuesta.addProperty("FueExitosa", true);
			System.out.println("Acuerdo por firmar: " + elAcuerdo);
		} else if (laOperacion.equals("ObtengaElCodigoQR")) {
			byte[] elHash = laSesion.hash;
			laSesion.hash = null;
			if (!losDatos.get("FueExitosa").getAsBoolean()) {
				System.out.println("El titular " + laSesion.identificacion + " no firmó el acuerdo (código " + Rest.texto(losDatos, "CodigoDeError") + ").");
				return laRespuesta;
			}
			if (elHash == null || !verifique(laSesion.certificado, elHash, Rest.texto(losDatos, "HashFirmado"))) return laRespuesta;
			laRespuesta.addProperty("CodigoQR", codigoQR(laSesion));
			laRespuesta.addProperty("TiempoDeRefrescamientoEnSegundos", REFRESCO);
			laRespuesta.addProperty("FueExitosa", true);
		} else {
			if (laSesion.codigo == null) return laRespuesta;
			if (++laSesion.renovaciones == Rest.CONSULTAS) laSesion.validado = true;
			laRespuesta.addProperty("FueExitosa", true);
			laRespuesta.addProperty("YaFueValidado", laSesion.validado);
			if (!laSesion.validado) {
				laRespuesta.addProperty("CodigoQR", codigoQR(laSesion));
			} else if (registrados.add(laSesion.identificacion + ";" + laSesion.dispositivo[1])) {
				System.out.println((esDesbloqueo ? "PIN desbloqueado con el dispositivo " : "Dispositivo registrado: ")
						+ laSesion.dispositivo[4] + " de " + laSesion.identificacion);
			}
		}
		return laRespuesta;
	}

	/** Del archivo: para registrar, los no registrados con preregistro vigente; para desbloquear, los registrados. */
	private List<String[]> dispositivos(String laIdentificacion) {
		List<String[]> losDispositivos = new ArrayList<>();
		for (String laLinea : Rest.lista("dispositivos.txt")) {
			String[] elDispositivo = laLinea.split(";");
			if (!elDispositivo[0].equals(laIdentificacion)) continue;
			boolean estaRegistrado = elDispositivo[6].equals("si") || registrados.contains(laIdentificacion + ";" + elDispositivo[1]);
			boolean estaVigente = Long.parseLong(elDispositivo[5]) < VIGENCIA_EN_HORAS;
			if (esDesbloqueo ? estaRegistrado : !estaRegistrado && estaVigente) losDispositivos.add(elDispositivo);
		}
		return losDispositivos;
	}

	JsonObject soliciteLaAutenticacion(JsonObject losDatos) throws Exception {
		JsonObject laRespuesta = new JsonObject();
		Solicitud laSolicitud = new Solicitud();
		laSolicitud.identificacion = Rest.texto(losDatos, "Identificacion");
		laSolicitud.certificado = Rest.certificado(Rest.texto(losDatos, "CertificadoDeFirma"));
		laRespuesta.addProperty("FueExitosa", laSolicitud.certificado != null);
		if (laSolicitud.certificado == null) return laRespuesta;
		MessageDigest elResumen = MessageDigest.getInstance("SHA-256");
		elResumen.update(laSolicitud.identificacion.getBytes(StandardCharsets.UTF_8));
		elResumen.update(laSolicitud.certificado.getEncoded());
		elResumen.update(azar.generateSeed(16));
		laSolicitud.hash = elResumen.digest();
		int elId = siguiente.getAndIncrement();
		solicitudes.put(elId, laSolicitud);
		laRespuesta.addProperty("IdSolicitud", elId);
		laRespuesta.addProperty("TiempoMaximoDeFirma", MAXIMO);
		laRespuesta.addProperty("HashAFirmar", Base64.getEncoder().encodeToString(laSolicitud.hash));
		return laRespuesta;
	}

	JsonObject completeLaAutenticacion(JsonObject losDatos) throws Exception {
		JsonObject laRespuesta = new JsonObject();
		Solicitud laSolicitud = solicitudes.remove(losDatos.get("IdSolicitud").getAsInt());
		String laIdentificacion = Rest.texto(losDatos, "Identificacion");
		boolean esValida = laSolicitud != null && losDatos.get("FueExitosa").getAsBoolean() && laSolicitud.identificacion.equals(laIdentificacion)
				&& System.currentTimeMillis() <= laSolicitud.vence
				&& laSolicitud.certificado.equals(Rest.certificado(Rest.texto(losDatos, "CertificadoDeFirma")))
				&& verifique(laSolicitud.certificado, laSolicitud.hash, Rest.texto(losDatos, "HashFirmado"));
		laRespuesta.addProperty("FueExitosa", esValida);
		if (!esValida) {
			System.out.println("Autenticación de " + laIdentificacion + " no válida (código " + Rest.texto(losDatos, "CodigoDeError") + ").");
			return laRespuesta;
		}
		Sesion laSesion = new Sesion();
		laSesion.identificacion = laIdentificacion;
		laSesion.certificado = laSolicitud.certificado;
		Matcher elNombre = Pattern.compile("CN=([^,(]+)").matcher(laSolicitud.certificado.getSubjectX500Principal().getName());
		laSesion.nombre = elNombre.find() ? elNombre.group(1).trim() : laIdentificacion;
		String elToken = UUID.randomUUID().toString();
		sesiones.put(elToken, laSesion);
		laRespuesta.addProperty("Token", elToken);
		// TokenValidator compara con la hora local tomada como UTC; la fecha se da en esa misma escala.
		laRespuesta.addProperty("FechaExpiracionDelToken",
				Rest.fechaWcf(LocalDateTime.now().plusMinutes(MINUTOS_DEL_TOKEN).toInstant(ZoneOffset.UTC).toEpochMilli()));
		return laRespuesta;
	}

	/** La sesión del token si no ha vencido y es de esa identificación, o null. */
	Sesion sesion(String elToken, String laIdentificacion) {
		Sesion laSesion = sesiones.get(elToken);
		return laSesion == null || System.currentTimeMillis() > laSesion.vence || !laSesion.identificacion.equals(laIdentificacion) ? null : laSesion;
	}

	/** El nuevo token reemplaza al anterior y conserva su vencimiento. */
	private String renueve(String elToken) {
		String elNuevo = UUID.randomUUID().toString();
		sesiones.put(elNuevo, sesiones.remove(elToken));
		return elNuevo;
	}

	static boolean verifique(X509Certificate elCertificado, byte[] losDatos, String laFirma) throws Exception {
		Signature elVerificador = Signature.getInstance("SHA256withRSA");
		elVerificador.initVerify(elCertificado);
		elVerificador.update(losDatos);
		boolean esValida = elVerificador.verify(Base64.getDecoder().decode(laFirma));
		if (!esValida) System.out.println("La firma no corresponde al certificado enviado.");
		return esValida;
	}

	/** Un código nuevo para la sesión, como imagen PNG de su código QR en Base64. */
	private static String codigoQR(Sesion laSesion) throws Exception {
		laSesion.codigo = UUID.randomUUID().toString();
		System.out.println("Código QR de " + laSesion.identificacion + ": " + laSesion.codigo);
		BitMatrix laMatriz = new QRCodeWriter().encode(laSesion.codigo, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage laImagen = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) laImagen.setRGB(x, y, laMatriz.get(x, y) ? 0x000000 : 0xFFFFFF);
		}
		ByteArrayOutputStream laSalida = new ByteArrayOutputStream();
		ImageIO.write(laImagen, "png", laSalida);
		return Base64.getEncoder().encodeToString(laSalida.toByteArray());
	}
}
