package mibedex.client2;

import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.validation.ValidateRequest;
import Contenedores.validation.ValidateWithTokenRequest;

import com.json.adapters.f_2;

/**
 * Turns request objects into the JSON body bytes that MibedexClient posts. There is one overload per
 * request type, and all four follow the same steps.
 */
public class JsonSerializer {

    public static byte[] toJsonBytes(ValidateRequest losDatos) throws Exception
    {
        try
        {
            f_2 gson = new f_2();
            String losDatosEnJson = gson.b(losDatos);
            // getBytes() uses the platform default charset, so non-ASCII text is encoded
            // differently on different JVMs. MibedexClient sets Content-Length from this array's
            // length, so the header always matches the bytes written.
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }

    public static byte[] toJsonBytes(ValidateWithTokenRequest losDatos) throws Exception
    {
        try
        {
            f_2 gson = new f_2();
            String losDatosEnJson = gson.b(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }

    public static byte[] toJsonBytes(DatosParaObtenerParametroConApiKey losDatos) throws Exception
    {
        try
        {
            f_2 gson = new f_2();
            String losDatosEnJson = gson.b(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }

    public static byte[] toJsonBytes(DatosParaObtenerParametroConApiKeyYToken losDatos) throws Exception
    {
        try
        {
            f_2 gson = new f_2();
            String losDatosEnJson = gson.b(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }
}
