/*
 * Pairs a document with its file name for Gson, under the keys Documento and NombreDelDocumento.
 */
package Contenedores.validation;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DocumentData implements Serializable {

    /**
     * Held as a String, so any binary content has to arrive already encoded as text.
     */
    @SerializedName("Documento")
    String document;

    @SerializedName("NombreDelDocumento")
    String documentName;

    public DocumentData(String elDocumento, String elNombreDelDocumento) {
        document = elDocumento;
        documentName = elNombreDelDocumento;
    }

}
