/*
 * Stand-in del servicio de validación de documentos (mibedex.client2.MibedexClient):
 * wcfv2/Bccr.Firma.Fva.ValidarDocumento.Mibedex.Servicios/ ElServicioEstaDisponible (GET) y, por POST,
 * ObtengaElTamanoMaximoParaValidarDocumentos y ValideElDocumento (cada una también "...ConToken").
 * Arma el informe con el archivo recibido: busca los bloques de firma que añade el stand-in de firma
 * (ServicioDeFirma) y verifica cada uno (integridad: SHA256withRSA sobre el SHA-256 de lo que lo precede;
 * vigencia del certificado hoy; revocación por stubs/datos/revocados.txt). Nombre e identificación del
 * firmante salen del certificado (CN y SERIALNUMBER). No es una validación PAdES/XAdES: la jerarquía de
 * confianza y el tipo de certificado no se evalúan, y un archivo sin bloques informa que no tiene firmas.
 */
package servidores;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

/**
 * Registers one handler under the validation path. The operation name, with any "ConToken" suffix
 * removed, picks the reply: the maximum size shared with ServicioDeFirma, a report from valide, or
 * null for any other operation. valide decodes the Base64 document and returns early with a
 * failure message when ServicioDeFirma.fallo rejects it or when no MARCA appears. Otherwise it
 * walks each marker in order, and each block runs to the next newline. Every block yields one
 * detailed entry and one summary entry. A block that cannot be parsed or checked becomes an error
 * entry and clears both overall guarantees.
 */
public class ServicioDeValidacion {

	public static void registrar(HttpsServer https) {
		Rest.servicio(https, "/wcfv2/Bccr.Firma.Fva.ValidarDocumento.Mibedex.Servicios/", (laOperacion, elCuerpo) -> {
			JsonObject losDatos = ServicioDeFirma.datos(elCuerpo);
			ServicioDeFirma.titular(laOperacion, losDatos);
			String laBase = laOperacion.replace("ConToken", "");
			if (laBase.equals("ObtengaElTamanoMaximoParaValidarDocumentos")) return ServicioDeFirma.TAMANO_MAXIMO;
			return laBase.equals("ValideElDocumento") ? valide(losDatos) : null;
		});
	}

	private static JsonObject valide(JsonObject losDatos) {
		byte[] elDocumento = Base64.getDecoder().decode(Rest.texto(losDatos, "Documento"));
		String[] elFormato = ServicioDeFirma.formato(elDocumento);
		String elTexto = new String(elDocumento, StandardCharsets.ISO_8859_1);
		String elError = ServicioDeFirma.fallo(elFormato, Rest.texto(losDatos, "Documento").length());
		if (elError == null && !elTexto.contains(ServicioDeFirma.MARCA)) elError = "El documento no tiene firmas digitales.";
		JsonObject laRespuesta = new JsonObject();
		laRespuesta.addProperty("FueExitosa", true);
		laRespuesta.addProperty("ExisteUnValidacionFallida", elError != null);
		laRespuesta.addProperty("MensajeValidacionFallida", elError == null ? "" : elError);
		laRespuesta.addProperty("NombreDelDocumento", Rest.texto(losDatos, "NombreDelDocumento"));
		laRespuesta.addProperty("Tamano", Rest.tamano(elDocumento.length));
		laRespuesta.addProperty("Formato", elFormato == null ? "" : elFormato[0]);
		if (elError != null) return laRespuesta;

		JsonArray lasFirmas = new JsonArray(), losResumenes = new JsonArray();
		boolean todasIntegras = true, todasValidas = true;
		int elFinal = 0;
		for (int elInicio = elTexto.indexOf(ServicioDeFirma.MARCA); elInicio >= 0; elInicio = elTexto.indexOf(ServicioDeFirma.MARCA, elFinal)) {
			int elFinDelBloque = elTexto.indexOf('\n', elInicio + ServicioDeFirma.MARCA.length());
			elFinal = elFinDelBloque < 0 ? elTexto.length() : elFinDelBloque + 1;
			JsonObject laFirma = new JsonObject(), elResumen = new JsonObject();
			try {
				JsonObject elBloque = JsonParser.parseString(new String(Base64.getDecoder().decode(
						elTexto.substring(elInicio + ServicioDeFirma.MARCA.length(), elFinal).trim()), StandardCharsets.UTF_8)).getAsJsonObject();
				X509Certificate elCertificado = Rest.certificado(Rest.texto(elBloque, "Certificado"));
				Signature elVerificador = Signature.getInstance("SHA256withRSA");
				elVerificador.initVerify(elCertificado);
				elVerificador.update(MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(elDocumento, elInicio)));
				boolean esIntegra = elVerificador.verify(Base64.getDecoder().decode(Rest.texto(elBloque, "Firma")));
				boolean esVigente = true;
				try {
					elCertificado.checkValidity();
				} catch (Exception laExcepcion) {
					esVigente = false;
				}
				boolean estaRevocado = Rest.estaRevocado(elCertificado);
				String[] elFirmante = firmante(elCertificado);
				String laFecha = Rest.fechaWcf(elBloque.get("Fecha").getAsLong());
				boolean esValida = esIntegra && esVigente && !estaRevocado;

				laFirma.addProperty("EsValida", esValida);
				laFirma.addProperty("OcurrioUnError", false);
				laFirma.addProperty("GarantiaDeIntegridadYAutenticidad", esIntegra);
				JsonObject laValidez = new JsonObject();
				laValidez.addProperty("Resultado", esVigente && !estaRevocado ? 2 : 0);
				laValidez.addProperty("Mensaje", !esVigente ? "El certificado no está vigente." : estaRevocado ? "El certificado está revocado." : "El certificado es válido en el tiempo.");
				laFirma.add("GarantiaDeValidezEnElTiempo", laValidez);
				JsonObject laAutoria = new JsonObject();
				laAutoria.addProperty("Nombre", elFirmante[0]);
				laAutoria.addProperty("Identificacion", elFirmante[1]);
				laAutoria.addProperty("SeObtuvoAutoria", true);
				laFirma.add("AutoriaDelFirmante", laAutoria);
				JsonObject elDetalle = new JsonObject();
				elDetalle.add("Integridad", revision(esIntegra, esIntegra ? "El documento no ha sido modificado desde la firma." : "El documento fue modificado después de la firma."));
				elDetalle.add("Vigencia", revision(esVigente, esVigente ? "El certificado está vigente." : "El certificado no está vigente."));
				elDetalle.add("Revocacion", revision(estaRevocado ? 0 : 2, estaRevocado ? "El certificado está revocado." : "El certificado no está revocado."));
				JsonObject laFechaOficial = revision(2, "Fecha registrada por el servicio de firma de prueba (no es una estampa de tiempo).");
				laFechaOficial.addProperty("FechaDeLaEstamaDeTiempo", laFecha);
				elDetalle.add("FechaOficialDeLaFirma", laFechaOficial);
				JsonObject laNoEvaluada = revision(0, "");
				laNoEvaluada.addProperty("SeEvalua", false);
				elDetalle.add("JerarquiaDeConfianza", laNoEvaluada);
				elDetalle.add("TipoDeCertificado", laNoEvaluada);
				laFirma.add("Detalle", elDetalle);

				elResumen.addProperty("Firmante", elFirmante[0]);
				elResumen.addProperty("Identificacion", elFirmante[1]);
				elResumen.addProperty("TipoIdentificacion", elFirmante[1].matches("\\d{2}-\\d{4}-\\d{4}") ? 1 : elFirmante[1].startsWith("5") ? 3 : 2);
				elResumen.addProperty("GarantiaDeIntegridadYAutenticidad", esIntegra);
				elResumen.addProperty("GarantiaDeValidezEnElTiempo", esVigente && !estaRevocado);
				elResumen.addProperty("TieneFechaEstampaDeTiempo", true);
				elResumen.addProperty("FechaEstampaDeTiempo", laFecha);
				todasIntegras &= esIntegra;
				todasValidas &= esVigente && !estaRevocado;
			} catch (Exception laExcepcion) {
				laFirma.addProperty("EsValida", false);
				laFirma.addProperty("OcurrioUnError", true);
				laFirma.addProperty("DetalleDelError", "No fue posible leer la firma.");
				elResumen.addProperty("Firmante", "Firma ilegible");
				elResumen.addProperty("Identificacion", "");
				todasIntegras = todasValidas = false;
			}
			lasFirmas.add(laFirma);
			losResumenes.add(elResumen);
		}

		JsonObject elInforme = new JsonObject(), elResumen = new JsonObject(), laAdvertencia = new JsonObject();
		elResumen.addProperty("GarantiaDeIntegridadYAutenticidad", todasIntegras);
		elResumen.addProperty("GarantiaDeValidezEnElTiempo", todasValidas);
		elResumen.add("ResumenDeFirmas", losResumenes);
		// elFinal is where the last block ends, so any bytes after it raise the warning about
		// changes after the last signature. A document that ends exactly at the last block's
		// newline, or whose last block has no newline, does not.
		laAdvertencia.addProperty("DebeMostrarLaAdvertencia", elFinal < elDocumento.length);
		laAdvertencia.addProperty("Mensaje", elFinal < elDocumento.length ? "El documento tiene cambios posteriores a la última firma." : "");
		elInforme.addProperty("FueExitosa", true);
		elInforme.addProperty("ErrorGeneradoAlValidar", "");
		elInforme.addProperty("FechaActual", Rest.fechaWcf(System.currentTimeMillis()));
		elInforme.add("ResultadoAdvertenciaCambiosEnDocumentoPDf", laAdvertencia);
		elInforme.add("Resumen", elResumen);
		elInforme.add("Firmas", lasFirmas);
		laRespuesta.add("RespuestaAlValidarElDocumento", elInforme);
		return laRespuesta;
	}

	private static JsonObject revision(Object elEstado, String laRespuesta) {
		JsonObject laRevision = new JsonObject();
		if (elEstado instanceof Boolean) laRevision.addProperty("EstadoRespuesta", (Boolean) elEstado);
		else laRevision.addProperty("EstadoRespuesta", (Integer) elEstado);
		laRevision.addProperty("Respuesta", laRespuesta);
		laRevision.addProperty("SeEvalua", true);
		return laRevision;
	}

	/** {nombre (CN), identificación (SERIALNUMBER sin el prefijo "CPF-")} del sujeto del certificado. */
	private static String[] firmante(X509Certificate elCertificado) throws Exception {
		String[] elFirmante = {"", ""};
		String elSujeto = elCertificado.getSubjectX500Principal().getName(X500Principal.RFC2253, Map.of("2.5.4.5", "SERIALNUMBER"));
		for (Rdn laParte : new LdapName(elSujeto).getRdns()) {
			if (laParte.getType().equalsIgnoreCase("CN")) elFirmante[0] = laParte.getValue().toString();
			if (laParte.getType().equalsIgnoreCase("SERIALNUMBER")) elFirmante[1] = laParte.getValue().toString().replaceFirst("^[A-Z]+-", "");
		}
		return elFirmante;
	}
}
