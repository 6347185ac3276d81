/*
 * Validates documents through SignatureFacade. The class setup signs a small PDF once with the
 * card via ServiciosDePrueba and keeps the decoded signed bytes. Each test writes its own variant
 * to the shared temporary folder and validates it. The cases are the unchanged signed file, a copy
 * with one flipped bit, and a PDF with no signatures.
 */
package app.signing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Contenedores.validation.results.DocumentValidationResult;
import Contenedores.validation.results.SignatureVerification;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import servicios.ServiciosDePrueba;

/**
 * Validación de documentos a través de SignatureFacade contra los stand-ins: un PDF firmado con la
 * tarjeta (servidores.ServicioDeFirma) se valida en servidores.ServicioDeValidacion.
 */
class SignatureFacadeTest {

    @TempDir
    static Path carpeta;
    /**
     * Never modified by the tests; the tamper test works on a clone so the other tests still see
     * the original bytes.
     */
    static byte[] elFirmado;

    @BeforeAll
    static void prepare() throws Exception {
        ServiciosDePrueba.iniciar();
        Path elPdf = Files.write(carpeta.resolve("contrato.pdf"), "%PDF-1.4\ncontrato de prueba\n%%EOF\n".getBytes());
        elFirmado = Base64.getDecoder().decode(ServiciosDePrueba.firmeConTarjeta(elPdf).documentoFirmado);
    }

    /**
     * Writes the content under elNombre, replacing any earlier file of that name, and passes both
     * the path and that name to validateDocument.
     */
    static DocumentValidationResult valide(String elNombre, byte[] elContenido) throws Exception {
        Path elArchivo = Files.write(carpeta.resolve(elNombre), elContenido);
        return new SignatureFacade().validateDocument(elArchivo.toString(), elNombre);
    }

    @Test
    void unDocumentoFirmadoTieneUnaFirmaValidaDelTitular() throws Exception {
        assertTrue(new SignatureFacade().getMaxSize() > 0);
        DocumentValidationResult elResultado = valide("firmado.pdf", elFirmado);
        // The call must succeed and also report no failed validation, which is the state of a
        // document with readable signatures.
        assertTrue(elResultado.successful && !elResultado.failedValidationExists);
        assertTrue(elResultado.validationResponse.successful);
        assertEquals(1, elResultado.validationResponse.signatures.size());
        SignatureVerification laFirma = elResultado.validationResponse.signatures.get(0);
        assertTrue(laFirma.valid);
        assertTrue(laFirma.signerAuthorship.name.startsWith("JUAN PEREZ SOTO"));
        // The identification in the summary must be the one the card signature was made for.
        assertEquals(ServiciosDePrueba.IDENTIFICACION, elResultado.validationResponse.summary.signerSummaries.get(0).identification);
    }

    @Test
    void unByteCambiadoInvalidaLaFirma() throws Exception {
        byte[] elCambiado = elFirmado.clone();
        // Flips the lowest bit of byte 12, which falls in the original content that the signed
        // output keeps as its prefix, so the signed bytes no longer match.
        elCambiado[12] ^= 1;
        SignatureVerification laFirma = valide("cambiado.pdf", elCambiado).validationResponse.signatures.get(0);
        // The file still yields a first signature, and that signature is reported as not valid.
        assertFalse(laFirma.valid);
    }

    @Test
    void unDocumentoSinFirmasDevuelveElMensajeDelServicio() throws Exception {
        DocumentValidationResult elResultado = valide("sin-firmas.pdf", "%PDF-1.4\nsin firmas\n".getBytes());
        // A file without signatures is a successful call with a failed validation, and the
        // service's message is carried into failedValidationMessage.
        assertTrue(elResultado.successful && elResultado.failedValidationExists);
        assertFalse(elResultado.failedValidationMessage.isEmpty());
    }
}
