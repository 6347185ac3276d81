package mibedex.client;

import Contenedores.credentials.ApiKeyHolder;
import Contenedores.credentials.AuthCredentials;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Serializa objetos java a una representación json en bytes.
 */
public class RequestSerializer {

	/**
	 * Serializa un objeto de tipo api key holder
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(ApiKeyHolder losDatos) throws Exception{
		try {
			Gson gson = new Gson();
			String losDatosEnJson = gson.toJson(losDatos);
			// Bytes are UTF-8, and callers send this array's length as Content-Length, so the length
			// must be measured on these bytes, not on the string.
			byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
			return elObjetoEnBytes;
		} catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	/**
	 * Serializa un objeto de tipo auth credentials.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(AuthCredentials losDatos) throws Exception{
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
