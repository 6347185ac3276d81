/*
 * Builds one display row per card from its authentication certificate (holder name, issuer, issue
 * and expiry dates) and maps the index chosen in a certificate viewer back to the card list. The
 * list passed to selectCertificate is kept in the cards field, which both the row builder and the
 * dialog step read, so selectCertificate must set it first.
 */
package Sesiones;

import Contenedores.DatosDeCertificadoAMostrar;
import Contenedores.Tarjeta;

import java.text.SimpleDateFormat;
import java.util.List;

public class CertificateSelector {

    List<Tarjeta> cards;

    public Tarjeta selectCertificate(List<Tarjeta> lasTarjetas) {

        cards = lasTarjetas;

        DatosDeCertificadoAMostrar[] losDatos = buildCertificateRows();

        Tarjeta laTarjetaSeleccionada = showCertificateDialog(losDatos);

        return laTarjetaSeleccionada;

    }

    private Tarjeta showCertificateDialog(DatosDeCertificadoAMostrar[] losDatos) {
        Tarjeta laTarjetaSeleccionada = null;

        VisorDeCertificadosControlador visorDeCertificadosControlador = new VisorDeCertificadosControlador(losDatos);
        // The choice is read through a static getter after the controller is built from the rows;
        // -1 yields null, and any other value indexes cards directly, so row i must describe card
        // i.
        int laSeleccion = VisorDeCertificadosControlador.getSlotSeleccionado();
        boolean seSeleccionoAceptar = (laSeleccion != -1);
        if (seSeleccionoAceptar) {
            laTarjetaSeleccionada = cards.get(VisorDeCertificadosControlador.getSlotSeleccionado());
        }
        return laTarjetaSeleccionada;
    }

    private DatosDeCertificadoAMostrar[] buildCertificateRows() {

        DatosDeCertificadoAMostrar[] losDatos = new DatosDeCertificadoAMostrar[cards.size()];
        for (int i = 0; i < cards.size(); i++) {

            Tarjeta laTarjeta = cards.get(i);
            losDatos[i] = buildCertificateRow(laTarjeta);
        }

        return losDatos;
    }

    private DatosDeCertificadoAMostrar buildCertificateRow(Tarjeta laTarjeta) {
        DatosDeCertificadoAMostrar losDatos = new DatosDeCertificadoAMostrar();
        losDatos.NombreDeSuscriptor = getHolderName(laTarjeta);
        losDatos.Emisor = getIssuerDisplayName(laTarjeta);
        losDatos.FechaEmision = formatIssueDate(laTarjeta);
        losDatos.FechaVencimiento = formatExpiryDate(laTarjeta);
        return losDatos;
    }

    private String getHolderName(Tarjeta laTarjeta) {

        String elNombre = CertificateParser.getCardholderName(laTarjeta.getCertificadoDeAutenticacion());
        return elNombre;
    }

    private String getIssuerDisplayName(Tarjeta laTarjeta) {

        String elEmisor = CertificateParser.getIssuerName(laTarjeta);
        return elEmisor;
    }

    private String formatIssueDate(Tarjeta laTarjeta) {
        // Dates are written day-month-year, with two-digit day and month and a four-digit year, in
        // the JVM's default time zone; notBefore gives the issue date and notAfter below the
        // expiry date.
        SimpleDateFormat elFormateador = new SimpleDateFormat("dd-MM-yyyy");
        return elFormateador.format(laTarjeta.getCertificadoDeAutenticacion().getNotBefore());
    }

    private String formatExpiryDate(Tarjeta laTarjeta) {
        SimpleDateFormat elFormateador = new SimpleDateFormat("dd-MM-yyyy");
        return elFormateador.format(laTarjeta.getCertificadoDeAutenticacion().getNotAfter());
    }
}
