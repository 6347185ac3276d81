/*
 * Turns each of the three request types into JSON bytes with a new Gson per call. ClienteMibedex
 * writes these bytes as the POST body and uses their count as Content-Length. The overloads differ
 * only in parameter type, and their catch blocks rethrow unchanged.
 */
package servicios.cliente;

import Contenedores.requests.CancelRequest;
import Contenedores.requests.ConsultRequest;
import Contenedores.requests.IdentityRequest;

import com.google.gson.Gson;

/**
 * Proporciona las herramientas necesarias para serializar como JSON los datos que se envían a los servicios.
 */
public class SerializadorJson {
    public static byte[] serializar(IdentityRequest losDatos) throws Exception{
        try{
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            // getBytes with no charset uses the platform default, so an accented letter is two
            // bytes under UTF-8 but one under windows-1252.
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
    }
    
    public static byte[] serializar(ConsultRequest losDatos) throws Exception{
        try{
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
    }
    
    public static byte[] serializar(CancelRequest losDatos) throws Exception{
        try{
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes();
            return elObjetoEnBytes;
        }
        catch(Exception laExcepcion){
            throw laExcepcion;
        }
    }

}
