/*
 * Turns the fixed appKey and the session state held by the AppState singleton into the two
 * credential objects sent to the remote authentication service. One carries only the key; the
 * other adds the authentication certificate as Base64 text of its encoded bytes.
 */
package authentication;

import Contenedores.credentials.ApiKeyHolder;
import Contenedores.credentials.AuthCredentials;

import java.security.cert.CertificateEncodingException;
import java.util.Base64;

import app.session.AppState;

import org.apache.log4j.Logger;

public class AuthenticationMapper {
	
			static final Logger LOG = Logger.getLogger(AuthenticationMapper.class);

			private static String appKey = "AUTHENTICATION_APP_KEY_PLACEHOLDER";
			
			public ApiKeyHolder toAppConfig() {
				
				return new ApiKeyHolder(appKey);
				
			}
			
			public AuthCredentials buildAuthRequest() {
				
					String elCertificadoDeAutenticacion = null;
				
					try {
						
						elCertificadoDeAutenticacion = Base64.getEncoder().encodeToString(AppState.getInstance().authCertificate.getEncoded());
						
					} catch (CertificateEncodingException laExcepcion) {
						
						// On an encoding failure the error is only logged, so the credentials are
						// still built, but with a null certificate.
						LOG.error("Ocurri\u00f3 un error al intentar convertir el certificado de autenticaci\u00f3n de X509Certificate a String en mibedex.", laExcepcion);
						
					}
					
					return new AuthCredentials(appKey, elCertificadoDeAutenticacion);
				
			}



}
