/*
 * Drives SigningServiceClient against test services started once for the class by
 * ServiciosDePrueba.iniciar, using one small PDF written to a static temporary folder. One test
 * validates the file and runs a full card signature. Another completes with a signature made over
 * a different hash. A third passes an unknown signature type.
 */
package app.signing.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Codigos.ClientErrorCode;
import Codigos.SignatureFormat;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.RespuestaValidacionPdf;
import Contenedores.respuestas.ResultadoFirmado;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import servicios.ServiciosDePrueba;

/**
 * Firma de un documento con la tarjeta a través de SigningServiceClient, contra el stand-in del
 * servicio de firma (servidores.ServicioDeFirma).
 */
class SigningServiceClientTest {

    @TempDir
    static Path carpeta;
    /**
     * Shared by all tests; written once in prepare and never modified afterwards.
     */
    static Path elPdf;

    @BeforeAll
    static void prepare() throws Exception {
        ServiciosDePrueba.iniciar();
        elPdf = Files.write(carpeta.resolve("contrato.pdf"), "%PDF-1.4\ncontrato de prueba\n%%EOF\n".getBytes());
    }

    @Test
    void elDocumentoSeSolicitaSeFirmaYVuelveFirmado() throws Exception {
        SigningServiceClient elCliente = new SigningServiceClient();
        // The client must report a positive size limit before any file is sent.
        assertTrue(elCliente.getMaxSizeWithApiKey() > 0);

        RespuestaValidacionPdf losDatos = elCliente.validateFile(elPdf.toString());
        assertTrue(losDatos.exitosa);
        assertTrue(losDatos.siEsPdf);
        assertEquals(SignatureFormat.PADES.getValue(), losDatos.tipoDeFirma);

        ResultadoFirmado elResultado = ServiciosDePrueba.firmeConTarjeta(elPdf);
        assertTrue(elResultado.exitosa);
        String elFirmado = new String(Base64.getDecoder().decode(elResultado.documentoFirmado));
        // The signed document keeps the original bytes as its prefix and has more after them, so
        // the content was extended, not rewritten.
        assertTrue(elFirmado.startsWith(new String(Files.readAllBytes(elPdf))));
        assertTrue(elFirmado.length() > Files.size(elPdf));
    }

    @Test
    void unaFirmaQueNoEsDelCertificadoNoCompleta() throws Exception {
        SigningServiceClient elCliente = new SigningServiceClient();
        int elTipo = SignatureFormat.PADES.getValue();
        // The same PADES value is passed as both the first and the third argument.
        RespuestaSolicitudFirmaMovil laSolicitud = elCliente.signDocument(elTipo, elPdf.toString(), elTipo, "", "contrato.pdf");
        assertTrue(laSolicitud.exitosa);
        // Thirty-two zero bytes in Base64, which is not the hash of the requested document, so the
        // signature that firme returns covers other data.
        String otroHash = Base64.getEncoder().encodeToString(new byte[32]);
        ResultadoFirmado elResultado = elCliente.completeSignature(elTipo, new ResultadoFirmaSolicitud(true,
                ClientErrorCode.SinErrores.getValue(), ServiciosDePrueba.firme(otroHash), laSolicitud.idSolicitud));
        // A signature over data other than what the service asked to be signed must not complete
        // the request.
        assertFalse(elResultado.exitosa);
    }

    @Test
    void unTipoDeFirmaDesconocidoNoLlegaAlServicio() throws Exception {
        // 9 is not one of the formats the other tests use, and the client reports failure instead
        // of success.
        assertFalse(new SigningServiceClient().signDocument(9, elPdf.toString(), 1, "", "contrato.pdf").exitosa);
    }
}
