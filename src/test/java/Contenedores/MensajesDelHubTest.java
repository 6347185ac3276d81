/*
 * Checks that the Gson inside the SignalR HubConnection maps Solicitud and ResultadoDeFirma to the
 * hub's one-letter JSON keys in both directions. The request is read from JSON and written back
 * out. The result is written out and read back in. A field mapped to the wrong key breaks one of
 * the equality asserts.
 */
package Contenedores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.signalr4j.client.hubs.HubConnection;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

/**
 * La solicitud "Firme" y el resultado "FirmaRealizada" pasan por el JSON del cliente SignalR con las claves cortas
 * del hub.
 */
class MensajesDelHubTest {

	Gson elGson = new HubConnection("https://127.0.0.1:8443/wcfv2/Bccr.Firma.Fva.Hub/", true).getGson();

	@Test
	void laSolicitudLlegaConLasClavesDelHub() {
		// Gson reads this single-quoted JSON leniently. The object under 'r' fills
		// ResultadoValidacionMotor. Key 's' appears both inside it and at the top level, where it
		// maps to AlgoritmoDeFirma.
		String elJson = "{'a':'ZG9j','b':'cmVz','c':'Resumen','d':'Entidad','e':'bG9nbw==','f':90,'g':7,'h':2,"
				+ "'i':'11','j':'22','k':'33','n':'Banco','l':'Marca','o':true,'p':'Vence','q':true,"
				+ "'r':{'s':true,'t':false,'u':'PC','v':'Linux','w':'Firefox'},'s':3}";
		Solicitud laSolicitud = elGson.fromJson(elJson, Solicitud.class);

		assertEquals("ZG9j", laSolicitud.HashAFirmarDocumento);
		assertEquals("cmVz", laSolicitud.HashAFirmarResumen);
		assertEquals(90, laSolicitud.TimeoutEnSegundos);
		assertEquals(7, laSolicitud.IdDeLaSolicitud);
		assertEquals(2, laSolicitud.TipoDeFirma);
		assertEquals("33", laSolicitud.Codigo3);
		assertEquals("Marca", laSolicitud.IdentidadDeMarca);
		assertTrue(laSolicitud.DebeInformarVencimiento && laSolicitud.UtilizaMotorDeRiesgos);
		assertEquals("Firefox", laSolicitud.ResultadoValidacionMotor.Navegador);
		assertEquals(3, laSolicitud.AlgoritmoDeFirma);
		// Comparing JSON trees rather than strings ignores key order, but it still fails if any
		// field is dropped or written under another key.
		assertEquals(JsonParser.parseString(elJson), elGson.toJsonTree(laSolicitud));
	}

	@Test
	void elResultadoSaleConLasClavesDelHub() {
		ResultadoDeFirma elResultado = new ResultadoDeFirma();
		elResultado.HashFirmadoDocumento = "ZmlybWE=";
		elResultado.HashFirmadoResumen = "cmVzdW1lbg==";
		elResultado.CodigoDeVerificacion = "22";
		elResultado.CodigoDeError = 0;
		elResultado.IdDelaSolicitud = 7;

		JsonObject elJson = elGson.toJsonTree(elResultado).getAsJsonObject();
		// The result writes five keys, 'a' through 'e', in the same short form the hub receives.
		assertEquals(JsonParser.parseString("{'a':'ZmlybWE=','b':'cmVzdW1lbg==','c':'22','d':0,'e':7}"), elJson);
		assertEquals(7, elGson.fromJson(elJson, ResultadoDeFirma.class).IdDelaSolicitud);
	}
}
