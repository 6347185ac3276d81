/*
 * Stand-in del hub de firma: el servidor SignalR (hub "administradorDeClientes") al que el agente se
 * conecta por Server-Sent Events en urlDelHub, y el configuracion.properties remoto que el agente lee
 * junto al hub. No es parte del producto.
 * Órdenes, escritas en la entrada estándar de servidores.Servidores o enviadas por
 * POST https://127.0.0.1:8443/hub-stand-in/orden?orden=firme&documento=...  (mismas claves):
 *   firme [documento="texto"] [resumen="texto"] [tiempo=120] [entidad="..."] [marca="..."] [tipo=1] [algoritmo=0]
 *   autentique [las mismas claves]     Firme con TipoDeFirma XADESAUTENTICACION (4, o tipo=N)
 *   cierre id=N                        CierreLaFirmaPorqueSeFirmoEnElMovil(N)
 *   desconecte | inactividad | noRealizada    DesconecteSesionPrevia, ...PorInactividad, MuestreElMensajeDeFirmaNoRealizada
 *   lista                              agentes conectados y solicitudes pendientes
 * A un titular con NotificacionesActivas = false (servidores.ServicioDeConfiguracion, la accesibilidad) no se le envía
 * el Firme: se retiene y se le envía cuando consulta por accesibilidad (Ctrl+Alt+S en el agente, hayPendiente).
 */
package servidores;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Hub {

	static final String RUTA_DEL_HUB = "/wcfv2/Bccr.Firma.Fva.Hub";
	static final String RUTA_DE_PROPIEDADES = "/Bccr.Firma.Fva.Cliente.Consultas.SI/configuracion.properties";
	static final String RUTA_DE_ORDENES = "/hub-stand-in/orden";
	static final String PROPIEDADES = System.getProperty("servidores.hub.propiedades", "stubs/servidores/servidores/configuracionDelHub.properties");
	// Valor de TipoDeFirma que el agente trata como autenticación XAdES (Estados.SignatureFormat).
	static final int XADESAUTENTICACION = 4;
	// Códigos de FirmaRealizada, en el orden de Estados.SigningOutcome (valor = ordinal).
	static final String[] CODIGOS = {"SinErrores", "PinIncorrecto", "PinBloqueado", "ProblemasAlFirmar",
			"RechazoDelSuscriptor", "TimeOutDeFirma", "SuscriptorBloqueoElPin"};
	// Prefijo DER de DigestInfo con SHA-256: lo que CKM_RSA_PKCS (AlgoritmoDeFirma 3) necesita recibir.
	static final byte[] DIGEST_INFO_SHA256 = Base64.getDecoder().decode("MDEwDQYJYIZIAWUDBAIBBQAEIA==");
	static final String FIN = new String("fin");
	static final String[] ENCABEZADOS = {"Arquitectura", "IpPrivada", "NombreDelHost", "NombreDelSistemaOperativo",
			"VersionDelSistemaOperativo", "NumeroDeSerieDelaTarjeta", "VersionDelFirmador"};

	static class Agente {
		final Headers encabezados;
		final BlockingQueue<String> salida = new LinkedBlockingQueue<>();
		X509Certificate firmante;
		String nombre = "(sin certificado)";
		String identificacion = "";

		Agente(Headers losEncabezados) {
			encabezados = losEncabezados;
			try {
				firmante = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(Base64.getDecoder().decode(losEncabezados.getFirst("CertificadoFirmante"))));
				nombre = campo(firmante, "CN");
				identificacion = campo(firmante, "SERIALNUMBER").replaceFirst("^(CPF|NUP)-", "");
			} catch (Exception e) {
				nombre = "(certificado de firma ilegible: " + e + ")";
			}
		}

		public String toString() {
			StringBuilder texto = new StringBuilder(nombre + " [" + identificacion + "]");
			for (String elNombre : ENCABEZADOS) texto.append(", ").append(elNombre).append('=').append(encabezados.getFirst(elNombre));
			texto.append(", CertificadoAutenticacion ").append(encabezados.containsKey("CertificadoAutenticacion") ? "recibido" : "ausente");
			int noValidos = 0;
			while (encabezados.containsKey("CertifidadoNoValido" + (noValidos + 1))) noValidos++;
			return texto.append(", certificados no válidos: ").append(noValidos).toString();
		}
	}

	static class Pendiente {
		int id;
		byte[] documento;
		byte[] resumen;
		String codigo;
		long vence;
		List<String> identificaciones;
		List<String> retenidas = new ArrayList<>();
		JsonObject solicitud;
	}

	private static final Map<String, Agente> agentes = new ConcurrentHashMap<>();
	private static final Map<Integer, Pendiente> pendientes = new ConcurrentHashMap<>();
	private static final AtomicInteger siguienteId = new AtomicInteger(1);
	private static final AtomicInteger siguienteMensaje = new AtomicInteger(1);
	private static final SecureRandom azar = new SecureRandom();

	public static void registrar(HttpsServer https) {
		https.createContext(RUTA_DEL_HUB, Hub::atiendaElHub);
		https.createContext(RUTA_DE_PROPIEDADES, intercambio ->
				responda(intercambio, 200, "text/plain", Files.readString(Path.of(PROPIEDADES))));
		https.createContext(RUTA_DE_ORDENES, intercambio -> {
			Map<String, String> datos = parametros(intercambio.getRequestURI().getRawQuery());
			datos.putAll(parametros(new String(intercambio.getRequestBody().readAllBytes(), UTF_8)));
			responda(intercambio, 200, "text/plain", ejecute(String.valueOf(datos.remove("orden")), datos) + "\n");
		});
	}

	/** Para el servicio de configuración: envía al suscriptor la solicitud de firma que se le retuvo, si hay una vigente. */
	public static boolean hayPendiente(String identificacion) {
		pendientes.values().removeIf(p -> p.vence < System.currentTimeMillis());
		for (Pendiente laPendiente : pendientes.values()) {
			if (!laPendiente.retenidas.remove(identificacion)) continue;
			System.out.println(envie(a -> a.identificacion.equals(identificacion), "Firme", laPendiente.solicitud)
					+ " por la consulta de accesibilidad (solicitud " + laPendiente.id + ")");
			return true;
		}
		return false;
	}

	/** Lee órdenes, una por línea, hasta el fin de la entrada. */
	public static void lea(InputStream entrada) throws IOException {
		BufferedReader lector = new BufferedReader(new InputStreamReader(entrada, UTF_8));
		Pattern clave = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|(\\S+))");
		for (String linea; (linea = lector.readLine()) != null; ) {
			if (linea.isBlank()) continue;
			Map<String, String> datos = new HashMap<>();
			for (Matcher m = clave.matcher(linea); m.find(); ) datos.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
			System.out.println(ejecute(linea.trim().split("\\s+")[0], datos));
		}
	}

	static String ejecute(String orden, Map<String, String> datos) {
		try {
			switch (orden) {
				case "firme": return firme(datos, 1);
				case "autentique": return firme(datos, XADESAUTENTICACION);
				case "cierre":
					int id = Integer.parseInt(datos.get("id"));
					pendientes.remove(id);
					return envie("CierreLaFirmaPorqueSeFirmoEnElMovil", new JsonPrimitive(id));
				case "desconecte": return envie("DesconecteSesionPrevia");
				case "inactividad": return envie("DesconecteLaSesionPorInactividad");
				case "noRealizada": return envie("MuestreElMensajeDeFirmaNoRealizada");
				case "lista":
					StringBuilder texto = new StringBuilder("Agentes: " + agentes.size());
					agentes.values().forEach(a -> texto.append("\n  ").append(a));
					texto.append("\nSolicitudes pendientes: ").append(pendientes.size());
					pendientes.values().forEach(p -> texto.append("\n  ").append(p.id).append(" código ").append(p.codigo)
							.append(" para ").append(p.identificaciones).append(", vence en ")
							.append((p.vence - System.currentTimeMillis()) / 1000).append(" s")
							.append(p.retenidas.isEmpty() ? "" : ", retenida para " + p.retenidas));
					return texto.toString();
				default:
					return "Orden desconocida: " + orden + ". Órdenes: firme, autentique, cierre id=N, desconecte, inactividad, noRealizada, lista";
			}
		} catch (Exception e) {
			return "Error en la orden " + orden + ": " + e;
		}
	}

	private static String firme(Map<String, String> datos, int tipo) throws Exception {
		int id = siguienteId.getAndIncrement();
		byte[] documento = datos.getOrDefault("documento", "Documento de prueba " + id).getBytes(UTF_8);
		String resumen = datos.getOrDefault("resumen", "Resumen del documento de prueba " + id);
		String entidad = datos.getOrDefault("entidad", "Entidad de Prueba S.A.");
		int algoritmo = Integer.parseInt(datos.getOrDefault("algoritmo", "0"));
		int tiempo = Integer.parseInt(datos.getOrDefault("tiempo", "120"));
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		byte[] hashDocumento = sha256.digest(documento);
		byte[] hashResumen = sha256.digest(resumen.getBytes(UTF_8));
		// Con el mecanismo 64 (CKM_SHA256_RSA_PKCS) la tarjeta firma SHA256withRSA sobre los bytes enviados; con
		// AlgoritmoDeFirma 3 (CKM_RSA_PKCS) se envía el DigestInfo y la firma equivale a SHA256withRSA del documento.
		ByteArrayOutputStream aFirmar = new ByteArrayOutputStream();
		if (algoritmo == 3) aFirmar.write(DIGEST_INFO_SHA256);
		aFirmar.write(hashDocumento);
		List<Integer> codigos = new ArrayList<>();
		while (codigos.size() < 3) {
			int codigo = 1000 + azar.nextInt(9000);
			if (!codigos.contains(codigo)) codigos.add(codigo);
		}
		JsonObject solicitud = new JsonObject();
		solicitud.addProperty("a", Base64.getEncoder().encodeToString(aFirmar.toByteArray()));
		solicitud.addProperty("b", Base64.getEncoder().encodeToString(hashResumen));
		solicitud.addProperty("c", resumen);
		solicitud.addProperty("d", entidad);
		solicitud.addProperty("e", logo(entidad));
		solicitud.addProperty("f", tiempo);
		solicitud.addProperty("g", id);
		solicitud.addProperty("h", Integer.parseInt(datos.getOrDefault("tipo", String.valueOf(tipo))));
		solicitud.addProperty("i", codigos.get(0).toString());
		solicitud.addProperty("j", codigos.get(1).toString());
		solicitud.addProperty("k", codigos.get(2).toString());
		solicitud.addProperty("n", entidad);
		solicitud.addProperty("l", datos.getOrDefault("marca", "Servicio en Línea de Prueba"));
		solicitud.addProperty("s", algoritmo);
		Pendiente laPendiente = new Pendiente();
		laPendiente.id = id;
		laPendiente.documento = algoritmo == 3 ? documento : hashDocumento;
		laPendiente.resumen = hashResumen;
		laPendiente.codigo = codigos.get(azar.nextInt(3)).toString();
		laPendiente.vence = System.currentTimeMillis() + tiempo * 1000L;
		laPendiente.identificaciones = new ArrayList<>();
		laPendiente.solicitud = solicitud;
		for (Agente elAgente : agentes.values()) {
			laPendiente.identificaciones.add(elAgente.identificacion);
			if (!ServicioDeConfiguracion.notificaciones.getOrDefault(elAgente.identificacion, true)) laPendiente.retenidas.add(elAgente.identificacion);
		}
		String enviado = envie(a -> !laPendiente.retenidas.contains(a.identificacion), "Firme", solicitud);
		if (!laPendiente.retenidas.isEmpty()) enviado += "; retenido para " + laPendiente.retenidas
				+ " (notificaciones desactivadas: se envía con la consulta de accesibilidad, Ctrl+Alt+S)";
		if (!agentes.isEmpty()) pendientes.put(id, laPendiente);
		return enviado + " (solicitud " + id + ", TipoDeFirma " + solicitud.get("h") + ", código correcto " + laPendiente.codigo + ")";
	}

	/** Un logo de 184x84 dibujado con el color que sale del nombre de la entidad, en PNG y Base64. */
	private static String logo(String entidad) throws IOException {
		BufferedImage imagen = new BufferedImage(184, 84, BufferedImage.TYPE_INT_RGB);
		Graphics2D dibujo = imagen.createGraphics();
		dibujo.setColor(Color.WHITE);
		dibujo.fillRect(0, 0, 184, 84);
		dibujo.setColor(new Color(entidad.hashCode() & 0x7F7F7F));
		dibujo.fillOval(8, 8, 68, 68);
		dibujo.fillRect(88, 30, 88, 24);
		dibujo.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(imagen, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static String envie(String metodo, JsonElement... argumentos) {
		return envie(a -> true, metodo, argumentos);
	}

	private static String envie(Predicate<Agente> destinatarios, String metodo, JsonElement... argumentos) {
		JsonObject invocacion = new JsonObject();
		invocacion.addProperty("H", "AdministradorDeClientes");
		invocacion.addProperty("M", metodo);
		JsonArray losArgumentos = new JsonArray();
		for (JsonElement argumento : argumentos) losArgumentos.add(argumento);
		invocacion.add("A", losArgumentos);
		JsonObject mensaje = new JsonObject();
		mensaje.addProperty("C", "d-" + siguienteMensaje.getAndIncrement());
		JsonArray losMensajes = new JsonArray();
		losMensajes.add(invocacion);
		mensaje.add("M", losMensajes);
		List<String> nombres = new ArrayList<>();
		for (Agente elAgente : agentes.values()) {
			if (!destinatarios.test(elAgente)) continue;
			elAgente.salida.add(mensaje.toString());
			nombres.add(elAgente.nombre);
		}
		return nombres.isEmpty() ? (agentes.isEmpty() ? "No hay agentes conectados; " : "") + metodo + " no se envió" : metodo + " enviado a " + nombres;
	}

	private static void atiendaElHub(HttpExchange intercambio) throws IOException {
		String ruta = intercambio.getRequestURI().getPath();
		String accion = ruta.contains("/signalr/") ? ruta.substring(ruta.lastIndexOf('/') + 1) : "";
		String token = parametros(intercambio.getRequestURI().getRawQuery()).get("connectionToken");
		// Only the last path segment selects the action, and the transport query parameter is
		// never read, so connect and reconnect always answer with Server-Sent Events, whereas
		// SignalR serves whichever transport the client asked for.
		switch (accion) {
			case "negotiate":
				JsonObject negociacion = new JsonObject();
				// A single random UUID serves as both ConnectionToken and ConnectionId, and the
				// token is later used only as a key into agentes; an ASP.NET SignalR server
				// instead issues a protected token that wraps the connection id and user and
				// checks it on every request.
				String nuevoToken = UUID.randomUUID().toString();
				negociacion.addProperty("Url", ruta.substring(0, ruta.lastIndexOf('/')));
				negociacion.addProperty("ConnectionToken", nuevoToken);
				negociacion.addProperty("ConnectionId", nuevoToken);
				negociacion.addProperty("KeepAliveTimeout", 20.0);
				negociacion.addProperty("DisconnectTimeout", 30.0);
				negociacion.addProperty("TryWebSockets", false);
				negociacion.addProperty("ProtocolVersion", "1.3");
				responda(intercambio, 200, "application/json", negociacion.toString());
				break;
			case "connect":
			// A reconnect is handled as a fresh connect: a new Agente with an empty queue replaces
			// the previous one, so messages still queued for the old one are not carried over,
			// while SignalR would use the client's messageId cursor to resend what it missed.
			case "reconnect":
				transmita(intercambio, token);
				break;
			case "start":
				responda(intercambio, 200, "application/json", "{\"Response\":\"started\"}");
				break;
			case "send":
				JsonObject llamada = JsonParser.parseString(parametros(new String(intercambio.getRequestBody().readAllBytes(), UTF_8))
						.get("data")).getAsJsonObject();
				reciba(agentes.get(token), llamada.get("M").getAsString(), llamada.getAsJsonArray("A"));
				// The reply holds only the invocation id, whatever the method name and even when
				// no agent matches the token; a SignalR server would run the hub method and put a
				// failure, such as a method it cannot resolve, in the E field.
				responda(intercambio, 200, "application/json", "{\"I\":\"" + llamada.get("I").getAsString() + "\"}");
				break;
			case "abort":
				Agente elAgente = agentes.get(token);
				if (elAgente != null) elAgente.salida.add(FIN);
				responda(intercambio, 200, "text/plain", "");
				break;
			default:
				// Una consulta simple a la URL del hub responde 403, como espera la validación de requisitos.
				responda(intercambio, 403, "text/plain", "Forbidden");
		}
	}

	/** El flujo de Server-Sent Events de un agente: mensajes de su cola, o {} cada 10 s para mantenerlo vivo. */
	private static void transmita(HttpExchange intercambio, String token) throws IOException {
		Agente elAgente = new Agente(intercambio.getRequestHeaders());
		Agente anterior = agentes.put(token, elAgente);
		if (anterior != null) anterior.salida.add(FIN);
		else System.out.println("Agente conectado: " + elAgente);
		intercambio.getResponseHeaders().set("Content-Type", "text/event-stream");
		intercambio.sendResponseHeaders(200, 0);
		OutputStream salida = intercambio.getResponseBody();
		try {
			salida.write("data: initialized\n\n".getBytes(UTF_8));
			for (String mensaje = "{\"C\":\"d-0\",\"S\":1,\"M\":[]}"; mensaje != FIN; mensaje = elAgente.salida.poll(10, TimeUnit.SECONDS)) {
				salida.write(("data: " + (mensaje == null ? "{}" : mensaje) + "\n\n").getBytes(UTF_8));
				salida.flush();
			}
		} catch (IOException | InterruptedException e) {
			// El agente cerró la conexión.
		} finally {
			if (agentes.remove(token, elAgente)) System.out.println("Agente desconectado: " + elAgente.nombre);
			intercambio.close();
		}
	}

	private static void reciba(Agente elAgente, String metodo, JsonArray argumentos) {
		String nombre = elAgente == null ? "(conexión desconocida)" : elAgente.nombre;
		if (!metodo.equalsIgnoreCase("FirmaRealizada")) {
			System.out.println(metodo + " " + argumentos + " de " + nombre);
			return;
		}
		JsonObject resultado = argumentos.get(0).getAsJsonObject();
		int id = resultado.has("e") ? resultado.get("e").getAsInt() : 0;
		int codigo = resultado.has("d") ? resultado.get("d").getAsInt() : -1;
		String codigoDeVerificacion = resultado.has("c") ? resultado.get("c").getAsString() : null;
		StringBuilder texto = new StringBuilder("FirmaRealizada de " + nombre + ": solicitud " + id + ", código de error " + codigo
				+ (codigo >= 0 && codigo < CODIGOS.length ? " (" + CODIGOS[codigo] + ")" : "") + ", código de verificación " + codigoDeVerificacion);
		Pendiente laPendiente = pendientes.remove(id);
		if (laPendiente == null) {
			texto.append("; no hay solicitud pendiente con ese id");
		} else {
			texto.append(laPendiente.codigo.equals(codigoDeVerificacion) ? " (correcto)" : " (incorrecto, era " + laPendiente.codigo + ")");
			if (codigo == 0) {
				X509Certificate certificado = elAgente == null ? null : elAgente.firmante;
				texto.append("; firma del documento: ").append(verifique(certificado, laPendiente.documento, resultado.get("a")));
				texto.append("; firma del resumen: ").append(verifique(certificado, laPendiente.resumen, resultado.get("b")));
			}
		}
		System.out.println(texto);
	}

	private static String verifique(X509Certificate certificado, byte[] datos, JsonElement firma) {
		if (firma == null || firma.isJsonNull()) return "AUSENTE";
		try {
			Signature verificador = Signature.getInstance("SHA256withRSA");
			verificador.initVerify(certificado);
			verificador.update(datos);
			return verificador.verify(Base64.getDecoder().decode(firma.getAsString())) ? "VÁLIDA" : "NO VÁLIDA";
		} catch (Exception e) {
			return "NO VÁLIDA (" + e + ")";
		}
	}

	private static String campo(X509Certificate certificado, String tipo) throws Exception {
		String sujeto = certificado.getSubjectX500Principal().getName(X500Principal.RFC2253, Map.of("2.5.4.5", "SERIALNUMBER"));
		for (Rdn rdn : new LdapName(sujeto).getRdns()) {
			if (rdn.getType().equalsIgnoreCase(tipo)) return rdn.getValue().toString();
		}
		return "";
	}

	private static Map<String, String> parametros(String texto) {
		Map<String, String> valores = new HashMap<>();
		if (texto == null) return valores;
		for (String par : texto.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) valores.put(URLDecoder.decode(par.substring(0, igual), UTF_8), URLDecoder.decode(par.substring(igual + 1), UTF_8));
		}
		return valores;
	}

	private static void responda(HttpExchange intercambio, int estado, String tipo, String texto) throws IOException {
		byte[] bytes = texto.getBytes(UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
		intercambio.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(bytes);
		}
	}
}
