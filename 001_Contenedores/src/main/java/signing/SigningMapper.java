/*
 * Builds the request payloads for the remote signing service from the session held in the AppState
 * singleton, each stamped with the class-wide appKey. The holder's identification is read on every
 * call. Three builders also attach the signing certificate as Base64 text of its encoded bytes.
 * Because AppState is read at call time, each payload reflects the session as it is when the
 * service method runs.
 */
package signing;

import Contenedores.signingrequest.CompleteAuthRequest;
import Contenedores.signingrequest.ConfigQueryRequest;
import Contenedores.signingrequest.QueryRequest;
import Contenedores.signingrequest.AuthRequest;
import Contenedores.signingrequest.GenerateRequest;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;

import java.security.cert.CertificateEncodingException;
import java.util.Base64;

import app.session.AppState;

import org.apache.log4j.Logger;

public class SigningMapper {

	static final Logger LOG = Logger.getLogger(SigningMapper.class);


	private static String appKey = "SIGNING_APP_KEY_PLACEHOLDER";


	//Solicitar firma
	public AuthRequest toAuthRequest()

	{

		String elCertificadoDeFirma ="";
		
		try {
			
			// If encoding fails, the error is only logged and the certificate stays an empty
			// string rather than null, so the request is still built.
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
		
		} catch (CertificateEncodingException laExcepcion) {
			
			LOG.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);

		}
		
		String laIdentificacion = AppState.getInstance().holderId;
		
		// Argument order here is identification, certificate, key; QueryRequest below takes the
		// certificate first.
		return new AuthRequest(laIdentificacion, elCertificadoDeFirma, appKey);

	}

	public CompleteAuthRequest toCompleteAuthRequest(ResultadoFirmaSolicitud losDatos)

	{

		String elCertificadoDeFirma ="";
		
		try {
			
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
		
		} catch (CertificateEncodingException laExcepcion) {
			
			LOG.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);

		}
		
		String laIdentificacion = AppState.getInstance().holderId;
		
		// The outcome, error code, signed hash and request id are copied unchanged from the
		// signing result passed in.
		boolean fueExitosa = losDatos.exitosa;

		int elCodigoDeError = losDatos.codigoDeError;
		
		String elHashFirmado = losDatos.hashFirmado;
		
		int elIdSolicitud = losDatos.idSolicitud;
		
		CompleteAuthRequest laRespuesta = new CompleteAuthRequest(fueExitosa, laIdentificacion, elCertificadoDeFirma, elIdSolicitud, elCodigoDeError, elHashFirmado, appKey);
		
		return laRespuesta;

	}
	
	
	//Obtener estado de las notificaciones
	
	public GenerateRequest toNotificationRequest(boolean lasNotificacionesActivas)
	
	{
		
	String laIdentificacion = AppState.getInstance().holderId;
		
	// The cancel token comes from the session alongside the identification and is sent together
	// with the requested notification flag.
	String elToken = AppState.getInstance().cancelToken;
	
	return new GenerateRequest(laIdentificacion, lasNotificacionesActivas, elToken, appKey);
	
	}
	
	
	public ConfigQueryRequest toConfigQueryRequest()

	{
		
		String laIdentificacion = AppState.getInstance().holderId;
		
		return new ConfigQueryRequest(laIdentificacion, appKey);

	}
	
	
	//Obtener certificado de firma del usuario.
	public QueryRequest toPendingRequestsQuery()

	{
		String elCertificadoDeFirma ="";
		
		try {
			
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
		
		} catch (CertificateEncodingException laExcepcion) {
			
			LOG.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);

		}
		
		String laIdentificacion = AppState.getInstance().holderId;
		
		return new QueryRequest(elCertificadoDeFirma, laIdentificacion, appKey);
		
	}
}
