/*
 * Builds each kind of signing-service request with SigningRequestFactory, serializes it through
 * ApiKeyRequestSerializer and parses the bytes back into Gson objects, so the assertions check the
 * JSON field names and values the service receives. A fixture run before every test puts a signing
 * certificate, holder id and auth token into the AppState singleton and writes a small PDF into a
 * temporary folder. The factory is never given those values as arguments, so it reads them from
 * the singleton. The tests cover the card request, the token request and result query, completion
 * and status, and an unreadable file.
 */
package app.signing.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import app.mibedex.ApiKeyRequestSerializer;
import app.session.AppState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Las solicitudes del servicio de firma tal como salen al cable: con tarjeta llevan el certificado
 * de firma, con token un certificado vacío y el token de autenticación.
 */
class SigningRequestFactoryTest {

    /**
     * JUnit creates a fresh temporary folder for each test, so a written document never carries
     * over to the next test.
     */
    @TempDir
    Path carpeta;
    Path documento;
    String certificado;

    @BeforeEach
    void prepare() throws Exception {
        // Cualquier certificado X509 sirve: se toma el primero de los de confianza del JDK.
        KeyStore almacen = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit".toCharArray());
        // Only the first alias is used; its certificate's DER encoding in Base64 becomes the
        // expected value of every CertificadoDeFirma field.
        X509Certificate elCertificado = (X509Certificate) almacen.getCertificate(almacen.aliases().nextElement());
        certificado = Base64.getEncoder().encodeToString(elCertificado.getEncoded());
        // These three values must be set before any build call, because the factory takes the
        // certificate, holder id and token from the shared AppState.
        AppState.getInstance().signCertificate = elCertificado;
        AppState.getInstance().holderId = "01-0123-0456";
        AppState.getInstance().authToken = "token-1";
        documento = Files.write(carpeta.resolve("contrato.pdf"), "%PDF-1.4 contrato".getBytes());
    }

    /**
     * Parses the serialized bytes as one JSON object; a body that is not an object would throw
     * here.
     */
    private static JsonObject json(byte[] losBytes) {
        return JsonParser.parseString(new String(losBytes)).getAsJsonObject();
    }

    @Test
    void laSolicitudConTarjetaLlevaCertificadoDocumentoYRazon() throws Exception {
        JsonObject laSolicitud = json(ApiKeyRequestSerializer.serializar(new SigningRequestFactory()
                .buildDocumentReasonRequest(documento.toString(), 1, "Soy el autor de este documento", "contrato.pdf")));
        JsonObject losDatos = laSolicitud.getAsJsonObject("DatosParaSolicitarPDF");
        assertEquals(certificado, losDatos.get("CertificadoDeFirma").getAsString());
        assertEquals("01-0123-0456", losDatos.get("Identificacion").getAsString());
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(documento)), losDatos.get("Documento").getAsString());
        assertEquals("Soy el autor de este documento", losDatos.get("Razon").getAsString());
        assertEquals("contrato.pdf", losDatos.get("NombreDocumento").getAsString());
        // The card variant carries the certificate and no token, so the absence of Token is part
        // of the expected shape.
        assertFalse(losDatos.has("Token"));
        // The API key sits at the top level beside the data object, not inside it.
        assertTrue(laSolicitud.has("ApiKey"));
    }

    @Test
    void laSolicitudConTokenNoLlevaCertificado() throws Exception {
        JsonObject losDatos = json(ApiKeyRequestSerializer.serializar(new SigningRequestFactory()
                .buildDocumentExtensionTokenRequest(documento.toString(), 2, "contrato.docx"))).getAsJsonObject("DatosParaSolicitar");
        // The token variant sends the certificate field as an empty string rather than leaving it
        // out.
        assertEquals("", losDatos.get("CertificadoDeFirma").getAsString());
        assertEquals("token-1", losDatos.get("Token").getAsString());
        assertEquals(2, losDatos.get("ExtensionArchivo").getAsInt());

        JsonObject laConsulta = json(ApiKeyRequestSerializer.serializar(new SigningRequestFactory()
                .buildResultTokenRequest(7))).getAsJsonObject("DatosParaConsultar");
        assertEquals(7, laConsulta.get("IdSolicitud").getAsInt());
        assertEquals("token-1", laConsulta.get("Token").getAsString());
    }

    @Test
    void alCompletarSeEnviaElHashFirmadoOElCodigoDeError() throws Exception {
        // A successful completion for request 7; the assertions show the signed hash, the id and
        // the current signing certificate all land in DatosParaCompletarLaFirma.
        JsonObject laFirma = json(ApiKeyRequestSerializer.serializar(new SigningRequestFactory()
                .buildCompletionRequest(new ResultadoFirmaSolicitud(true, 1, "aGFzaA==", 7)))).getAsJsonObject("DatosParaCompletarLaFirma");
        assertTrue(laFirma.get("FueExitosa").getAsBoolean());
        assertEquals("aGFzaA==", laFirma.get("HashFirmado").getAsString());
        assertEquals(7, laFirma.get("IdSolicitud").getAsInt());
        assertEquals(certificado, laFirma.get("CertificadoDeFirma").getAsString());

        JsonObject elRechazo = json(ApiKeyRequestSerializer.serializar(new SigningRequestFactory()
                .buildStatusRequest(2, 7))).getAsJsonObject("DatosParaCompletarLaFirma");
        // buildStatusRequest(2, 7) reports error code 2 for request 7 under the same wrapper key,
        // carrying the token but no signed hash.
        assertEquals(2, elRechazo.get("CodigoDeError").getAsInt());
        assertEquals("token-1", elRechazo.get("Token").getAsString());
        assertFalse(elRechazo.has("HashFirmado"));
    }

    @Test
    void unArchivoIlegibleSeEnviaComoDocumentoVacio() throws Exception {
        // A path to a file that does not exist still yields a request; the document is sent as an
        // empty string instead of the build failing.
        JsonObject losDatos = json(ApiKeyRequestSerializer.serializar(new SigningRequestFactory()
                .buildDocumentRequest(carpeta.resolve("no-existe.pdf").toString()))).getAsJsonObject("DatosParaValidar");
        assertEquals("", losDatos.get("Documento").getAsString());
    }
}
