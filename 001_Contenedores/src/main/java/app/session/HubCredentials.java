/*
 * Attaches the client's identity to each hub connection request as HTTP headers, reading both
 * certificates and the equipment description from AppState. Certificates go out as Base64 of their
 * encoded form, and each entry in the invalid-certificate list gets its own numbered header.
 * SignatureHubClient installs an instance with setCredentials before starting the connection, so
 * these values must be in AppState by then.
 */
package app.session;

import Contenedores.InformacionDeVersion;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import com.github.signalr4j.client.Credentials;
import com.github.signalr4j.client.http.Request;

public class HubCredentials implements Credentials {
    @Override
    public void prepareRequest(Request elRequest) {
        try {
            // Both certificate fields must be set, since getEncoded is called on each without a
            // null check.
            X509Certificate elCertificadoDeFirma = AppState.getInstance().signCertificate;
            X509Certificate elCertificadoDeAutenticacion = AppState.getInstance().authCertificate;
            // The six equipment values become header values exactly as InformacionDelEquipo
            // returns them.
            String arquitectura = AppState.getInstance().equipmentInfo.getArquitectura();
            String ipPrivada = AppState.getInstance().equipmentInfo.getIpPrivada();
            String nombreDelHost = AppState.getInstance().equipmentInfo.getNombreDelHost();
            String nombreDelSistemaOperativo = AppState.getInstance().equipmentInfo.getNombreDelSistemaOperativo();
            String versionDelSistemaOperativo = AppState.getInstance().equipmentInfo.getVersionDelSistemaOperativo();
            String numeroDeSerieDelaTarjeta = AppState.getInstance().equipmentInfo.getNumeroDeSerieDeLaTarjeta();
            // Both certificates are encoded before any header is added, so a
            // CertificateEncodingException leaves the request with none of these headers and is
            // only printed.
            byte[] elCerticadoDeFirmaEnBytes = elCertificadoDeFirma.getEncoded();
            String elCertificadoDeFirmaEnBase64 = Base64.getEncoder().encodeToString(elCerticadoDeFirmaEnBytes);
            byte[] elCerticadoDeAutenticacionEnBytes = elCertificadoDeAutenticacion.getEncoded();
            String elCertificadoDeAutenticacionEnBase64 = Base64.getEncoder().
                    encodeToString(elCerticadoDeAutenticacionEnBytes);
            elRequest.addHeader("CertificadoFirmante", elCertificadoDeFirmaEnBase64);
            elRequest.addHeader("CertificadoAutenticacion", elCertificadoDeAutenticacionEnBase64);
            elRequest.addHeader("Arquitectura", arquitectura);
            elRequest.addHeader("IpPrivada", ipPrivada);
            elRequest.addHeader("NombreDelHost", nombreDelHost);
            elRequest.addHeader("NombreDelSistemaOperativo", nombreDelSistemaOperativo);
            elRequest.addHeader("VersionDelSistemaOperativo", versionDelSistemaOperativo);
            elRequest.addHeader("NumeroDeSerieDelaTarjeta", numeroDeSerieDelaTarjeta);
            elRequest.addHeader("VersionDelFirmador", InformacionDeVersion.VERSION.toString());
            addInvalidCertificateHeaders(elRequest);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
    }

    // Adds each invalid certificate as its own numbered header, starting at 1.
    public void addInvalidCertificateHeaders(Request elRequest) {
        // A null list adds nothing; with two entries the headers are CertifidadoNoValido1 and
        // CertifidadoNoValido2, each holding Base64 of the stored bytes.
        if (AppState.getInstance().invalidCertificates != null) {
            int elIdentificadorDelCertificado = 1;
            for (byte[] elCertificado : AppState.getInstance().invalidCertificates) {
                elRequest.addHeader("CertifidadoNoValido" + elIdentificadorDelCertificado,
                        Base64.getEncoder().encodeToString(elCertificado));
                elIdentificadorDelCertificado++;
            }
        }
    }
}
