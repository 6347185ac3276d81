/*
 * Signs the two hashes of a signing request, the document hash and the summary hash, with a
 * private key held on a PKCS#11 token, through the IAIK wrapper types and InvocadorPKCS11. A
 * public sign method stores the PIN and verification code in fields. signRequest or
 * signRequestWithSha256 then merges the request with the signing certificate and reader ids from
 * AppState, decodes everything into DatosParaFirmar and calls signData. signData finds the slot by
 * certificate, logs in, locates the key by label and signs both hashes, turning PIN errors and
 * other failures into a PinOutcome. toSigningResult converts that outcome into the
 * ResultadoDeFirma returned, echoing the verification code and request id.
 */
package app.signing.service;

import Contenedores.DatosParaFirmar;
import Contenedores.ResultadoDeFirma;
import Contenedores.ResultadoDelFirmador;
import Contenedores.Session;
import Contenedores.Slot;
import Contenedores.Solicitud;

import Estados.PinOutcome;
import Estados.SignatureAlgorithm;

import Valvavo.InvocadorPKCS11;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.log4j.Logger;

import app.session.AppState;

public class Pkcs11Signer {

    /**
     * Both fields are written by each public sign method before any other step. buildSigningData
     * reads pin and toSigningResult reads verificationCode, so a later call on the same instance
     * overwrites them.
     */
    private String pin;
    private String verificationCode;
    final static Logger logger = Logger.getLogger(Pkcs11Signer.class);

    /**
     * Signs with the algorithm code carried in the request (see algorithmFromCode). The fields
     * must be assigned before signRequest runs, because the PIN used for login is read from them.
     */
    public ResultadoDeFirma signWithRequestedAlgorithm(Solicitud laSolicitud, String elPin, String elCodigoDeVerificacion) {

        pin = elPin;
        verificationCode = elCodigoDeVerificacion;
        ResultadoDelFirmador elResultadoDeLaFirma = signRequest(laSolicitud);
        ResultadoDeFirma elResultado = toSigningResult(laSolicitud, elResultadoDeLaFirma);

        return elResultado;
    }

    /**
     * Same as signWithRequestedAlgorithm, except that laSolicitud.AlgoritmoDeFirma is ignored and
     * the document hash is always signed with SHA256_RSA.
     */
    public ResultadoDeFirma signWithSha256(Solicitud laSolicitud, String elPin, String elCodigoDeVerificacion){

        pin = elPin;
        verificationCode = elCodigoDeVerificacion;
        ResultadoDelFirmador elResultadoDeLaFirma = signRequestWithSha256(laSolicitud);
        ResultadoDeFirma elResultado = toSigningResult(laSolicitud, elResultadoDeLaFirma);

        return elResultado;
    }

    /**
     * Returns a ResultadoDelFirmador on every path. On success it holds both signatures
     * Base64-encoded and SinErrores; otherwise it holds only a rejection code. Both hashes are
     * signed with the same key inside one logged-in session.
     */
    public ResultadoDelFirmador signData(DatosParaFirmar losDatos) {

        ResultadoDelFirmador elResultado = null;
        Session laSesion = null;

        try {

            Slot elSlot = InvocadorPKCS11.Instancia().ObtengaElSlotPorCertificado(losDatos.Certificado);
            CK_MECHANISM elMecanismoDelDocumento = mechanismFor(losDatos.Algoritmo);
            // The summary hash always uses the SHA-256 RSA mechanism, whatever Algoritmo says;
            // only the document mechanism follows the algorithm.
            CK_MECHANISM elMecanismoDelResumen = sha256Mechanism();
            laSesion = elSlot.OpenSession(false);

            // A wrong, badly sized or locked PIN surfaces here as an exception, and its message is
            // classified in the catch below.
            laSesion.LoginUser(losDatos.Pin);
            long laLLavePrivada = findPrivateKeyHandle(elSlot.getLabelDeCertificadoDeFirma(), laSesion);

            byte[] elHashFirmadoDelDocumento = laSesion.Sign(elMecanismoDelDocumento, losDatos.HashAFirmarDocumento, laLLavePrivada);
            byte[] elHashFirmadoDelResumen = laSesion.Sign(elMecanismoDelResumen, losDatos.HashAFirmarResumen, laLLavePrivada);

            // Logging out and closing here, then nulling the reference, keeps the finally block
            // from logging out and closing the same session a second time.
            laSesion.Logout();
            laSesion.CloseSession();
            laSesion = null;

            elResultado = new ResultadoDelFirmador();
            elResultado.HashFirmadoDelDocumento = Base64.getEncoder().encodeToString(elHashFirmadoDelDocumento);
            elResultado.HashFirmadoDelResumen = Base64.getEncoder().encodeToString(elHashFirmadoDelResumen);
            elResultado.CodigoDeRechazo = PinOutcome.SinErrores;

        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null". The contains checks
            // therefore never throw, and an exception without a message falls through to
            // ProblemasAlFirmar.
            String errorDelPin = String.valueOf(e.getMessage());

            // The outcome is chosen from the PKCS#11 return-code name inside the message. A wrong
            // PIN or a PIN of invalid length both count as PinIncorrecto, and a locked PIN as
            // PinBloqueado. Anything else, including the key-lookup exception, counts as
            // ProblemasAlFirmar.
            if (errorDelPin.contains("CKR_PIN_INCORRECT") || errorDelPin.contains("CKR_PIN_LEN_RANGE")) {

                elResultado = new ResultadoDelFirmador();
                elResultado.CodigoDeRechazo = PinOutcome.PinIncorrecto;
                logger.error("PinIncorrecto: "+elResultado.CodigoDeRechazo, e);

            } else if (errorDelPin.contains("CKR_PIN_LOCKED")) {
                elResultado = new ResultadoDelFirmador();
                elResultado.CodigoDeRechazo = PinOutcome.PinBloqueado;
            } else {
                elResultado = new ResultadoDelFirmador();
                elResultado.CodigoDeRechazo = PinOutcome.ProblemasAlFirmar;
                logger.error("Ocurri\u00c3\u00b3 un error en el m\u00c3\u00a9todo firme: ", e);
            }
        } catch (Throwable e) {
            // Catches Errors and any other Throwable; this is also needed because
            // findPrivateKeyHandle is declared to throw Throwable.
            elResultado = new ResultadoDelFirmador();
            elResultado.CodigoDeRechazo = PinOutcome.ProblemasAlFirmar;
            logger.error("Ocurri\u00c3\u00b3 un error en el m\u00c3\u00a9todo firme: ", e);
        } finally {
            // Reached with a session only when signing did not finish, since the success path
            // nulls laSesion. Logout and close are tried separately, so a failed logout (for
            // example after a failed login) still lets the session close.
            if (laSesion != null) {
                try {
                    laSesion.Logout();
                } catch (Throwable ex) {
                    logger.debug("Logout: ", ex);
                }
                try {
                    laSesion.CloseSession();
                } catch (Throwable ex) {
                    logger.error("CloseSession: ", ex);
                }
            }
        }

        return elResultado;
    }

    /**
     * Requires exactly one matching private-key object. Zero matches or several raise an
     * exception, which signData reports as ProblemasAlFirmar.
     */
    private long findPrivateKeyHandle(String labelDeCertificadoDeFirma, Session laSesion) throws Throwable {
        CK_ATTRIBUTE[] losAtributos = buildLabelTemplate(labelDeCertificadoDeFirma);
        long[] objectHandles = laSesion.FindObjects(losAtributos);

        if (objectHandles.length != 1) {
            throw new Exception("Error al obtener la llave privada");
        }

        return objectHandles[0];
    }

    /**
     * The template matches on object class and label together, so the key is found only if it
     * carries the same CKA_LABEL as the slot's signing certificate.
     */
    private CK_ATTRIBUTE[] buildLabelTemplate(String elLabelDelCertificado) {

        // CKA_CLASS = CKO_PRIVATE_KEY
        CK_ATTRIBUTE elAtributoClase = new CK_ATTRIBUTE();
        elAtributoClase.type = 0L;
        elAtributoClase.pValue = 3L;

        // CKA_LABEL
        CK_ATTRIBUTE elAtributoLabel = new CK_ATTRIBUTE();
        elAtributoLabel.type = 3L;
        elAtributoLabel.pValue = elLabelDelCertificado;

        return new CK_ATTRIBUTE[]{
                elAtributoClase,
                elAtributoLabel
        };
    }

    /**
     * CKM_RSA_PKCS signs the supplied bytes directly with PKCS#1 v1.5 padding. CKM_SHA256_RSA_PKCS
     * first hashes the input with SHA-256 and then signs that hash. Any other value, such as
     * AlgoritmoPorDefault, takes the SHA-256 RSA mechanism.
     */
    private CK_MECHANISM mechanismFor(SignatureAlgorithm elAlgoritmo) {

        CK_MECHANISM elMecanismo = new CK_MECHANISM();

        switch (elAlgoritmo) {

            case SHA256_RSA:
                // CKM_SHA256_RSA_PKCS
                elMecanismo.mechanism = 64L;
                break;

            case RSA:
                // CKM_RSA_PKCS
                elMecanismo.mechanism = 1L;
                break;

            default:
                elMecanismo.mechanism = 64L;
                break;
        }

        return elMecanismo;
    }

    /**
     * Fixed mechanism for the summary hash, independent of the request's algorithm.
     */
    private CK_MECHANISM sha256Mechanism() {

        CK_MECHANISM elMecanismo = new CK_MECHANISM();
        // CKM_SHA256_RSA_PKCS
        elMecanismo.mechanism = 64L;

        return elMecanismo;
    }

    /**
     * Returns null when building or decoding the inputs fails, for example on bad Base64, an
     * unparseable certificate or no certificate in AppState; toSigningResult reports that as
     * ProblemasAlFirmar. Failures inside signData come back as a coded result instead.
     */
    private ResultadoDelFirmador signRequest(Solicitud laSolicitud){
        ResultadoDelFirmador elResultadoDeFirmaGson = null;

        try {

            DatosDeFirmaPkcs11 losDatos = buildSigningData(laSolicitud);

            DatosParaFirmar losDatosParaFirmar = new DatosParaFirmar();
            losDatosParaFirmar.Algoritmo = losDatos.algoritmo;
            losDatosParaFirmar.IdDelLector = losDatos.idLector;
            losDatosParaFirmar.IdSlotDelLector = losDatos.idSlotLector;

            // The request carries the hashes as Base64 text, and the token session signs raw
            // bytes.
            losDatosParaFirmar.HashAFirmarDocumento = Base64.getDecoder().decode(losDatos.hashDocumento);
            losDatosParaFirmar.HashAFirmarResumen = Base64.getDecoder().decode(losDatos.hashResumen);

            // The certificate Base64-encoded in buildSigningData is decoded back into an
            // X509Certificate here, and signData uses it to find the slot that holds it.
            CertificateFactory laFabricaDeCertificados = java.security.cert.CertificateFactory.getInstance("X.509");

            InputStream elCertificadoEnBytes = new ByteArrayInputStream(Base64.getDecoder().decode(losDatos.certificadoEnBase64.getBytes()));
            X509Certificate elCertificado = (X509Certificate) laFabricaDeCertificados.generateCertificate(elCertificadoEnBytes);
            losDatosParaFirmar.Certificado = elCertificado;

            losDatosParaFirmar.Pin = losDatos.pin;

            elResultadoDeFirmaGson = signData(losDatosParaFirmar);

        } catch (Exception e) {
            logger.error("FirmeElHashDelDocumento: ", e);
        }
        return elResultadoDeFirmaGson;
    }

    /**
     * Same pipeline as signRequest; the only difference is that its data comes from
     * buildSigningDataWithSha256.
     */
    private ResultadoDelFirmador signRequestWithSha256(Solicitud laSolicitud) {
        ResultadoDelFirmador elResultadoDeFirmaGson = null;

        try {

            DatosDeFirmaPkcs11 losDatos = buildSigningDataWithSha256(laSolicitud);

            DatosParaFirmar losDatosParaFirmar = new DatosParaFirmar();
            losDatosParaFirmar.Algoritmo = losDatos.algoritmo;
            losDatosParaFirmar.IdDelLector = losDatos.idLector;
            losDatosParaFirmar.IdSlotDelLector = losDatos.idSlotLector;

            losDatosParaFirmar.HashAFirmarDocumento = Base64.getDecoder().decode(losDatos.hashDocumento);
            losDatosParaFirmar.HashAFirmarResumen = Base64.getDecoder().decode(losDatos.hashResumen);

            CertificateFactory laFabricaDeCertificados = java.security.cert.CertificateFactory.getInstance("X.509");

            InputStream elCertificadoEnBytes = new ByteArrayInputStream(Base64.getDecoder().decode(losDatos.certificadoEnBase64.getBytes()));
            X509Certificate elCertificado = (X509Certificate) laFabricaDeCertificados.generateCertificate(elCertificadoEnBytes);
            losDatosParaFirmar.Certificado = elCertificado;

            losDatosParaFirmar.Pin = losDatos.pin;

            elResultadoDeFirmaGson = signData(losDatosParaFirmar);

        } catch (Exception e) {
            logger.error("FirmeElHashDelDocumento: ", e);
        }
        return elResultadoDeFirmaGson;
    }

    /**
     * Combines fields of the request with session-wide values from AppState: the signing
     * certificate (its encoded form, Base64-encoded) and the reader ids. The PIN comes from the
     * field set by the public method.
     */
    private DatosDeFirmaPkcs11 buildSigningData(Solicitud laSolicitud) throws CertificateEncodingException {

        DatosDeFirmaPkcs11 losDatos = new DatosDeFirmaPkcs11();
        losDatos.algoritmo = algorithmFromCode(laSolicitud.AlgoritmoDeFirma);
        losDatos.certificadoEnBase64 = Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
        losDatos.hashDocumento = laSolicitud.HashAFirmarDocumento;
        losDatos.hashResumen = laSolicitud.HashAFirmarResumen;
        losDatos.idLector = AppState.getInstance().readerId;
        losDatos.idSlotLector = AppState.getInstance().readerSlotId;
        losDatos.pin = pin;

        return losDatos;
    }

    /**
     * Like buildSigningData, but the algorithm is fixed to SHA256_RSA instead of being read from
     * laSolicitud.AlgoritmoDeFirma.
     */
    private DatosDeFirmaPkcs11 buildSigningDataWithSha256(Solicitud laSolicitud) throws CertificateEncodingException {

        DatosDeFirmaPkcs11 losDatos = new DatosDeFirmaPkcs11();
        losDatos.algoritmo = SignatureAlgorithm.SHA256_RSA;
        losDatos.certificadoEnBase64 = Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
        losDatos.hashDocumento = laSolicitud.HashAFirmarDocumento;
        losDatos.hashResumen = laSolicitud.HashAFirmarResumen;
        losDatos.idLector = AppState.getInstance().readerId;
        losDatos.idSlotLector = AppState.getInstance().readerSlotId;
        losDatos.pin = pin;

        return losDatos;
    }

    private ResultadoDeFirma toSigningResult(Solicitud laSolicitud, ResultadoDelFirmador elResultadoDeLaFirma) {

        ResultadoDeFirma elResultado = new ResultadoDeFirma();

        // These two values are copied before the null check, so even a failed result names its
        // request and verification code.
        elResultado.CodigoDeVerificacion = verificationCode;
        elResultado.IdDelaSolicitud = laSolicitud.IdDeLaSolicitud;

        // null means signRequest failed before signData could run.
        if (elResultadoDeLaFirma == null) {
            elResultado.CodigoDeError = PinOutcome.ProblemasAlFirmar.getValue();
            return elResultado;
        }

        // Only SinErrores copies the signed hashes; each rejection case sets an error code alone.
        switch (elResultadoDeLaFirma.CodigoDeRechazo) {
            case SinErrores:
                elResultado.HashFirmadoDocumento = elResultadoDeLaFirma.HashFirmadoDelDocumento;
                elResultado.HashFirmadoResumen = elResultadoDeLaFirma.HashFirmadoDelResumen;
                elResultado.CodigoDeError = PinOutcome.SinErrores.ordinal();
                break;

            case ProblemasAlFirmar:
                elResultado.CodigoDeError = PinOutcome.ProblemasAlFirmar.getValue();
                break;

            case PinIncorrecto:
                elResultado.CodigoDeError = PinOutcome.PinIncorrecto.getValue();
                break;

            case PinBloqueado:
                elResultado.CodigoDeError = PinOutcome.PinBloqueado.getValue();
                break;

            default:
                break;
        }

        return elResultado;
    }

    /**
     * Converts the request's numeric code: 1 gives SHA256_RSA, 3 gives RSA, and anything else
     * gives AlgoritmoPorDefault. For example, code 2 yields AlgoritmoPorDefault, which
     * mechanismFor sends through its default branch to the SHA-256 RSA mechanism.
     */
    private SignatureAlgorithm algorithmFromCode(int elAlgoritmoDeFirma) {

        SignatureAlgorithm elAlgoritmo;

        switch (elAlgoritmoDeFirma) {
            case 1:
                elAlgoritmo = SignatureAlgorithm.SHA256_RSA;
                break;

            case 3:
                elAlgoritmo = SignatureAlgorithm.RSA;
                break;

            default:
                elAlgoritmo = SignatureAlgorithm.AlgoritmoPorDefault;
                break;
        }

        return elAlgoritmo;
    }
}
