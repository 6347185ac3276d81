package mibedex.payloads;

import Contenedores.devicerequest.DeviceQueryRequest;
import Contenedores.devicerequest.ListRequest;
import Contenedores.devicerequest.RenewQrRequest;
import Contenedores.devicerequest.AuthRequestWithKey;
import Contenedores.devicerequest.SignRequestWrapper;
import Contenedores.devicerequest.DeviceCompleteAuthRequest;
import Contenedores.devicerequest.DeviceGenerateRequest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Serializa objetos java a una representación json en bytes.
 */
public class PayloadSerializer {

	/**
	 * Serializa un objeto de tipo auth request with key.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(AuthRequestWithKey losDatos) throws Exception{
		// All overloads share this body. The overload is chosen by the declared type at the call
		// site, so passing a bare null literal does not compile without a cast.
		try {
			Gson gson = new Gson();
			// Gson serializes the runtime class of the argument, so fields of a subclass are
			// included too. A null argument becomes the four characters "null", not an empty
			// array.
			String losDatosEnJson = gson.toJson(losDatos);
			// Bytes are UTF-8. Any character outside ASCII may take several bytes, so callers that
			// need a size must use this array's length, not the string's.
			byte[] elObjetoEnBytes = losDatosEnJson.getBytes(StandardCharsets.UTF_8);
			return elObjetoEnBytes;
		} catch (Exception laExcepcion) {
			throw laExcepcion;
		}
	}
	
	/**
	 * Serializa un objeto de tipo device complete auth request.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(DeviceCompleteAuthRequest losDatos) throws Exception{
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
	 * Serializa un objeto de tipo list request.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(ListRequest losDatos) throws Exception{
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
	 * Serializa un objeto de tipo device query request.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(DeviceQueryRequest losDatos) throws Exception{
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
	 * Serializa un objeto de tipo sign request wrapper.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(SignRequestWrapper losDatos) throws Exception{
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
	 * Serializa un objeto de tipo device generate request.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(DeviceGenerateRequest losDatos) throws Exception{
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
	 * Serializa un objeto de tipo renew qr request.
	 * @param losDatos que se desean serializar
	 * @return bytes resultantes de la serialización
	 * @throws Exception error al serializar los datos
	 */
	public static byte[] toJsonBytes(RenewQrRequest losDatos) throws Exception{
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
