/*
 * Each call builds a new default Gson. Object fields become JSON keys under their Java names, and
 * null fields are left out. Each catch rethrows the same exception, so a failure reaches the
 * calling MibedexClient method, which logs it and returns its fallback value.
 */
package mibedex.client2;

import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.validation.ValidateRequest;
import Contenedores.validation.ValidateWithTokenRequest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Turns request objects into the JSON body bytes that MibedexClient posts. There is one overload per
 * request type, and all four follow the same steps.
 */
public class JsonSerializer {

    /**
     * Body for validateDocument.
     */
    public static byte[] toJsonBytes(ValidateRequest losDatos) throws Exception
    {
        try
        {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            // Bytes are UTF-8; MibedexClient sets Content-Length from this array's length, so the
            // header always matches the bytes written.
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            // Rethrown as is, not wrapped.
            throw laExcepcion;
        }
    }

    /**
     * Body for validateDocumentWithToken.
     */
    public static byte[] toJsonBytes(ValidateWithTokenRequest losDatos) throws Exception
    {
        try
        {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }

    /**
     * Body for getMaxSizeForDocuments.
     */
    public static byte[] toJsonBytes(DatosParaObtenerParametroConApiKey losDatos) throws Exception
    {
        try
        {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }

    /**
     * Body for getMaxSizeForDocumentsWithToken.
     */
    public static byte[] toJsonBytes(DatosParaObtenerParametroConApiKeyYToken losDatos) throws Exception
    {
        try
        {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        }
        catch (Exception laExcepcion)
        {
            throw laExcepcion;
        }
    }
}
