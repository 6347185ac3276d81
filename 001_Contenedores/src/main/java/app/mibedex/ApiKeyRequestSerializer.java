package app.mibedex;

import Contenedores.DatosParaObtenerParametroConApiKey;
import Contenedores.DatosParaObtenerParametroConApiKeyYToken;
import Contenedores.requests2.SignatureCompletionRequest;
import Contenedores.requests2.SignatureResultRequest;
import Contenedores.requests2.SignatureStatusRequest;
import Contenedores.requests2.SignatureStatusWithTokenRequest;
import Contenedores.requests2.DocumentUploadRequest;
import Contenedores.requests2.DocumentUploadWithTokenRequest;
import Contenedores.requests2.PdfRequest;
import Contenedores.requests2.PdfWithTokenRequest;
import Contenedores.requests2.ValidationRequest;
import Contenedores.requests2.ValidationWithTokenRequest;

import com.google.gson.Gson;

// <editor-fold defaultstate="collapsed" desc="ATENCION">
/*
*
*  Clase encargada de transformar los tipos de datos implementados para la firma digital
*/ //</editor-fold> 
public class ApiKeyRequestSerializer { 
  
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.DatosParaObtenerParametroConApiKey
     * @param losDatos del tipo <i> DatosParaObtenerParametroConApiKey </i> para obtener un parametro con api key
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(DatosParaObtenerParametroConApiKey losDatos) throws Exception {
        // Overloads are picked by the argument's static type at compile time. A request held in a
        // variable typed Object will not compile against this class, and neither will a bare null
        // literal, which is ambiguous.
        try {             
            // A fresh Gson with default settings leaves out fields that hold null, along with
            // static and transient fields. An unset field is therefore absent from the JSON rather
            // than sent as null.
            Gson gson = new Gson();
            // A null argument does not throw. Gson writes the literal text null, giving a
            // four-byte array.
            String losDatosEnJson = gson.toJson(losDatos);
            // The bytes are always encoded as UTF-8, whatever the platform default. For example,
            // "ñ" is one char but two bytes in
            // UTF-8.
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            // Rethrown unchanged, so callers see Gson's own exception types.
            throw laExcepcion;
        }
    }

// <editor-fold defaultstate="collapsed" desc="ATENCION">
     /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.DatosParaObtenerParametroConApiKeyYToken
     * @param losDatos del tipo <i> DatosParaObtenerParametroConApiKeyYToken </i> para obtener un parametro con api key y token
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(DatosParaObtenerParametroConApiKeyYToken losDatos) throws Exception {
        try {             
            // Same rules as the DatosParaObtenerParametroConApiKey overload: null fields omitted,
            // a null argument becomes the text null, and bytes are UTF-8.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }   
    
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.ValidationRequest
     * @param losDatos del tipo <i> ValidationRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(ValidationRequest losDatos) throws Exception {
        try {             
            // A new Gson per call means no state is shared between calls or threads.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }

// <editor-fold defaultstate="collapsed" desc="ATENCION">
     /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.ValidationWithTokenRequest
     * @param losDatos del tipo <i> ValidationWithTokenRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(ValidationWithTokenRequest losDatos) throws Exception {
        try {             
            // Same JSON and charset rules as the ValidationRequest overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    } 
        
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.DocumentUploadRequest
     * @param losDatos del tipo <i> DocumentUploadRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(DocumentUploadRequest losDatos) throws Exception {
        try {             
            // A null field is omitted rather than written as null.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }

// <editor-fold defaultstate="collapsed" desc="ATENCION">
     /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.DocumentUploadWithTokenRequest
     * @param losDatos del tipo <i> DocumentUploadWithTokenRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(DocumentUploadWithTokenRequest losDatos) throws Exception {
        try {             
            // Same rules as the DocumentUploadRequest overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }
        
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.PdfRequest
     * @param losDatos del tipo <i> PdfRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(PdfRequest losDatos) throws Exception {
        try {             
            // A null argument gives the bytes of the text null, not an exception.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }

// <editor-fold defaultstate="collapsed" desc="ATENCION">
     /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.PdfWithTokenRequest
     * @param losDatos del tipo <i> PdfWithTokenRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(PdfWithTokenRequest losDatos) throws Exception {
        try {             
            // Same rules as the PdfRequest overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    } 
        
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.SignatureResultRequest
     * @param losDatos del tipo <i> SignatureResultRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(SignatureResultRequest losDatos) throws Exception {
        try {             
            // Output bytes are UTF-8.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }

// <editor-fold defaultstate="collapsed" desc="ATENCION">
     /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.SignatureCompletionRequest
     * @param losDatos del tipo <i> SignatureCompletionRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(SignatureCompletionRequest losDatos) throws Exception {
        try {             
            // Same rules as the SignatureResultRequest overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }
        
// <editor-fold defaultstate="collapsed" desc="ATENCION">
    /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.SignatureStatusRequest
     * @param losDatos del tipo <i> SignatureStatusRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(SignatureStatusRequest losDatos) throws Exception {
        try {             
            // Null fields are left out of the JSON.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    }

// <editor-fold defaultstate="collapsed" desc="ATENCION">
     /**
     * Metodo encargado de serializar un objeto del tipo Contenedores.requests2.SignatureStatusWithTokenRequest
     * @param losDatos del tipo <i> SignatureStatusWithTokenRequest </i>
     * @return Un vector del tipo <i> byte </i> con la informacion serializada en JSON
     * @throws Exception En caso de error
     */
//</editor-fold>  
    public static byte[] serializar(SignatureStatusWithTokenRequest losDatos) throws Exception {
        try {             
            // Same rules as the SignatureStatusRequest overload.
            Gson gson = new Gson();
            String losDatosEnJson = gson.toJson(losDatos);
            byte[] elObjetoEnBytes = losDatosEnJson.getBytes("UTF-8");

            return elObjetoEnBytes;
        } catch (Exception laExcepcion) {
            
            throw laExcepcion;
        }
    } 
    
}
