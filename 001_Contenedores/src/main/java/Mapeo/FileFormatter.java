package Mapeo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * The FileFormatter class is used to handle file specific formats such as size or date.
 * </p>
 * <p>
 * The class provides the following formats:
 * <ul>
 * <li>formatSize: Used for formating file size</li>
 * <li>formatDate: Used for formating dates</li>
 * </ul>
 * </p>
 * 
 */
public class FileFormatter {
	/**
     * Used for converting a file size into megabytes, rounded to three decimals.
     */
    public double toMegabytes(double elTamanoDelDocumento) {
        // Bytes to MB: 5,000,000 / 1024 / 1024 is about 4.76837.
        double elResultadoEnMB = elTamanoDelDocumento / 1024 / 1024;
        // Rounds to three decimals: 4768.37 rounds to 4768, divided by 1000 gives 4.768.
        return roundValue(elResultadoEnMB * 1000) / 1000;
    }

    /**
     * Used to format the file size in a format that is human readable.
     */
    public String formatSize(double elTamanoDelDocumentoEnMb) {
        String elTamanoAMostrar;
        if (elTamanoDelDocumentoEnMb >= 1) {
            // At 1 MB or more, two decimals are shown: 4.768 becomes 4.77 MB.
            double elTamanoCortado = roundValue(elTamanoDelDocumentoEnMb * 100) / 100;
            elTamanoAMostrar = elTamanoCortado + " MB";
        } else {
            // Below 1 MB, whole KB are shown: 0.5 MB becomes "512.0 KB", because a double is
            // concatenated.
            double elTamanoAMostrarEnkb = elTamanoDelDocumentoEnMb * 1024;
            double elTamanoCortado = roundValue(elTamanoAMostrarEnkb);
            elTamanoAMostrar = elTamanoCortado + " KB";
        }
        return elTamanoAMostrar;
    }

    /**
     * Used for rounding a value to the nearest whole number.
     */
    private double roundValue(double elValorARedondear) {
        return Math.round(elValorARedondear);
    }

    /**
     * Used to format a date as day/month/year with a 12-hour time.
     */
    public String formatDate(Date laFecha){
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. "hh" with "a"
        // gives a 12-hour clock with an AM/PM marker.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(laFecha);
    }
}
