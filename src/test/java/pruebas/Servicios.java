package pruebas;

import Codigos.ClientErrorCode;
import Codigos.SignatureFormat;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.respuestas.RespuestaSolicitudFirmaMovil;
import Contenedores.respuestas.ResultadoFirmado;
import app.session.AppState;
import app.signing.request.SigningServiceClient;
import app.system.AppPaths;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import servidores.Servidores;

/**
 * Para las pruebas que usan los stand-ins: los servidores en 127.0.0.1:8443, la CA de prueba como
 * almacén de confianza, la configuración del agente apuntada a ellos (si aún no existe) y la
 * tarjeta de JUAN PEREZ SOTO (su certificado y llave de firma de stubs/generado).
 */
public class Servicios {

    public static final String IDENTIFICACION = "01-0123-0456";

    public static void inicie() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "stubs/generado/bccr.cacerts");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Path laConfiguracion = Paths.get(AppPaths.getConfigDirectory(), "config.properties");
        if (!Files.exists(laConfiguracion)) {
            Files.createDirectories(laConfiguracion.getParent());
            Files.writeString(laConfiguracion, "urlDelServicioApiWan=https://127.0.0.1:8443/\n"
                    + "urlDelServicioApi=https://127.0.0.1:8443/\nseguimientoValidacionDns=0\n");
        }
        Servidores.iniciar();
    }

    /** Conectado con la tarjeta: el certificado de firma y la identificación en AppState. */
    public static void conTarjeta() throws Exception {
        try (FileInputStream laEntrada = new FileInputStream("stubs/generado/juan-firma.crt")) {
            AppState.getInstance().signCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(laEntrada);
        }
        AppState.getInstance().userName = IDENTIFICACION;
    }

    /** Lo que hace la tarjeta con el PIN: CKM_SHA256_RSA_PKCS sobre el hash recibido. */
    public static String firmeElHash(String elHashAFirmar) throws Exception {
        String laLlave = Files.readString(Paths.get("stubs/generado/juan-firma.key")).replaceAll("-----[A-Z ]+-----|\\s", "");
        PrivateKey laLlavePrivada = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(laLlave)));
        Signature elFirmador = Signature.getInstance("SHA256withRSA");
        elFirmador.initSign(laLlavePrivada);
        elFirmador.update(Base64.getDecoder().decode(elHashAFirmar));
        return Base64.getEncoder().encodeToString(elFirmador.sign());
    }

    /** Firma un PDF con la tarjeta por el camino del formulario: solicitar, firmar el hash, completar. */
    public static ResultadoFirmado firmeConTarjeta(Path elDocumento) throws Exception {
        SigningServiceClient elCliente = new SigningServiceClient();
        int elTipo = SignatureFormat.PADES.getValue();
        RespuestaSolicitudFirmaMovil laSolicitud = elCliente.signDocument(elTipo, elDocumento.toString(), elTipo,
                "Soy el autor de este documento", elDocumento.getFileName().toString());
        return elCliente.completeSignature(elTipo, new ResultadoFirmaSolicitud(true, ClientErrorCode.SinErrores.getValue(),
                firmeElHash(laSolicitud.hashAFirmar), laSolicitud.idSolicitud));
    }
}
