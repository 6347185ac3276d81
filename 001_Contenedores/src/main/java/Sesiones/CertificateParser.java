/*
 * Reads holder and issuer details out of X.509 distinguished names by plain string splitting on
 * commas: the subject's first field gives the holder name, the issuer's first field containing CN=
 * gives the issuer, and the subject text from SERIALNUMBER onward gives the identification.
 */
package Sesiones;

import Contenedores.DatosPersonales;
import Contenedores.Tarjeta;

import java.security.cert.X509Certificate;

public class CertificateParser {

    public static DatosPersonales extractPersonalData(X509Certificate elCertificado) {
        DatosPersonales losDatosPersonales = new DatosPersonales();
        // Identification is taken before the name; a subject without SERIALNUMBER makes indexOf
        // return -1, and substring then throws StringIndexOutOfBoundsException before Nombre is
        // set.
        losDatosPersonales.Identificacion = getSerialIdentification(elCertificado);
        losDatosPersonales.Nombre = getCardholderName(elCertificado);
        return losDatosPersonales;
    }

    public static String getCardholderName(X509Certificate elCertificado) {
        String elNombre = "";
        String elCN = getSubjectCommonName(elCertificado);
        // Example: a first subject field CN=NOMBRE APELLIDO (AUTENTICACION) becomes NOMBRE
        // APELLIDO; both markers are removed wherever they occur, then the result is trimmed.
        elNombre = elCN.replace("CN=", "");
        elNombre = elNombre.replace("(AUTENTICACION)", "");

        return elNombre.trim();
    }

    public static String getIssuerName(Tarjeta laTarjeta) {
        String datosDelEmisor = laTarjeta.getCertificadoDeAutenticacion().getIssuerDN().getName();

        String[] losCampos = datosDelEmisor.split(",");
        String elEmisor = "";


        for (String campo : losCampos) {
            campo = campo.trim();
            if (campo.contains("CN=")) {
                // Returns an empty string when no issuer field contains CN=.
                elEmisor = campo.substring("CN=".length(), campo.length()).trim();
                break;
            }
        }
        return elEmisor;
    }

    private static String getSubjectCommonName(X509Certificate elCertificado) {
        String elSujeto = elCertificado.getSubjectDN().getName();
        String[] losCampos = elSujeto.split(",");
        return (losCampos[0]);
    }

    private static String getSerialIdentification(X509Certificate elCertificado) {

        String elSujeto = elCertificado.getSubjectDN().getName();
        String elSerialNumber = extractSerialNumberField(elSujeto);

        String laIdentificacion = null;
        String[] losCampos = elSerialNumber.split(",");
        for (String campo : losCampos) {
            campo = campo.trim();
            if (campo.contains("SERIALNUMBER=")) {

                // Only the NUP- and CPF- prefixes yield a value, so SERIALNUMBER=CPF-123 gives
                // 123; any other SERIALNUMBER field leaves the result null.
                if (campo.startsWith("SERIALNUMBER=NUP-"))
                    laIdentificacion = campo.substring("SERIALNUMBER=NUP-".length(), campo.length()).trim();

                if (campo.startsWith("SERIALNUMBER=CPF-"))
                    laIdentificacion = campo.substring("SERIALNUMBER=CPF-".length(), campo.length()).trim();

                break;
            }
        }
        return (laIdentificacion);
    }

    private static String extractSerialNumberField(String elSujeto) {
        int laPosicionInicial = elSujeto.indexOf("SERIALNUMBER");
        String elSerialNumber = elSujeto.substring(laPosicionInicial, elSujeto.length());
        return elSerialNumber;
    }



}
