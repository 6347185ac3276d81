/*
 * Signer identity that Gson reads from a verification: name, identification number and whether
 * authorship was obtained.
 */
package Contenedores.validation.results;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SignerIdentity implements Serializable {

    /**
     * Both strings are stored as given, and no format check is applied to the identification.
     */
    @SerializedName("Nombre")
    public String name;

    @SerializedName("Identificacion")
    public String identification;//numero de identificacion del firmante a quien pertenece el certificado

    @SerializedName("SeObtuvoAutoria")
    public boolean authorshipObtained;

    public SignerIdentity(String elNombre, String laIdentificacion, boolean seObtuvoAutoria) {
            name = elNombre;
            identification = laIdentificacion;
            authorshipObtained = seObtuvoAutoria;
        }

}
