/*
 * Turns the five signing request types into UTF-8 JSON bytes that MibedexServiceClient writes as
 * POST bodies. Each overload builds a fresh Gson, so no state is kept between calls, and the
 * overload is picked by the argument's static type when the caller is compiled.
 */
package app.signing;

import Contenedores.signingrequest.AuthRequest;
import Contenedores.signingrequest.CompleteAuthRequest;
import Contenedores.signingrequest.ConfigQueryRequest;
import Contenedores.signingrequest.GenerateRequest;
import Contenedores.signingrequest.QueryRequest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Each request type has its own overload with an identical body. A new request type needs its own
 * overload here before MibedexServiceClient can send it.
 */
public class JsonSerializer {
    /**
     * Serializes the object's fields with Gson's default rules; a null argument becomes the text
     * null rather than an exception.
     */
    public static byte[] toJsonBytes(AuthRequest losDatos) throws Exception {
        try {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            // getBytes(UTF_8) encodes as UTF-8. The caller takes
            // Content-Length from this array's length, so the header matches whatever encoding
            // this produces.
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    public static byte[] toJsonBytes(CompleteAuthRequest losDatos) throws Exception {
        try {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    public static byte[] toJsonBytes(GenerateRequest losDatos) throws Exception {
        try {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Serializes the configuration query that getConfiguration posts.
     */
    public static byte[] toJsonBytes(ConfigQueryRequest losDatos) throws Exception {
        try {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }

    /**
     * Used for the pending-requests query, whose answer the client reads back as a single boolean.
     */
    public static byte[] toJsonBytes(QueryRequest losDatos) throws Exception {
        try {
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            throw laExcepcion;
        }
    }
}
