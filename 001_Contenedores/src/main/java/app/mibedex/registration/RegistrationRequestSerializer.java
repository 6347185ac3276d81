package app.mibedex.registration;

import Contenedores.peticiones.PeticionAutenticacion;
import Contenedores.peticiones.PeticionConsulta;
import Contenedores.peticiones.PeticionGenerarQR;
import Contenedores.peticiones.PeticionListar;
import Contenedores.peticiones.PeticionRenovarQR;
import Contenedores.peticiones.PeticionSolicitarAutenticacion;
import Contenedores.peticiones.PeticionSolicitar;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Turns each registration request container into JSON bytes for the POST bodies sent by
 * MibedexMobileRegistrationClient. Every overload follows the same rules. Each call uses a fresh
 * default Gson, so null fields are omitted. A null argument is serialized as the text null, and
 * the bytes are UTF-8. Overloads are chosen by static type, so a null
 * literal argument does not compile.
 */
public class RegistrationRequestSerializer {    
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionSolicitarAutenticacion
     * @param losDatos del tipo <i> PeticionSolicitarAutenticacion </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionSolicitarAutenticacion losDatos) throws Exception {
        try {             
            // MibedexMobileRegistrationClient takes its Content-Length from this array's length, so
            // the header always matches the bytes written.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            // Rethrown unchanged; the client's catch turns it into a false result.
            throw laExcepcion;
        }
    }
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionAutenticacion
     * @param losDatos del tipo <i> PeticionAutenticacion </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionAutenticacion losDatos) throws Exception {
        try {             
            // Same rules as the PeticionSolicitarAutenticacion overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }    
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionListar
     * @param losDatos del tipo <i> PeticionListar </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionListar losDatos) throws Exception {
        try {             
            // A null field is absent from the body rather than sent as null.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    } 
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionConsulta
     * @param losDatos del tipo <i> PeticionConsulta </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionConsulta losDatos) throws Exception {
        try {             
            // Same rules as the PeticionSolicitarAutenticacion overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    } 
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionSolicitar
     * @param losDatos del tipo <i> PeticionSolicitar </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionSolicitar losDatos) throws Exception {
        try {             
            // Non-ASCII text may take more bytes than chars in UTF-8.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionGenerarQR
     * @param losDatos del tipo <i> PeticionGenerarQR </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionGenerarQR losDatos) throws Exception {
        try {             
            // Same rules as the PeticionSolicitarAutenticacion overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.peticiones.PeticionRenovarQR
     * @param losDatos del tipo <i> PeticionRenovarQR </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada   
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serialize(PeticionRenovarQR losDatos) throws Exception {
        try {             
            // Same rules as the PeticionSolicitarAutenticacion overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }    
    
}
