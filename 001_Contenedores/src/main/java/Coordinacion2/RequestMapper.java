package Coordinacion2;

import Contenedores.Autenticacion.ResultadoFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.peticiones.PeticionAutenticacion;
import Contenedores.peticiones.PeticionConsulta;
import Contenedores.peticiones.PeticionGenerarQR;
import Contenedores.peticiones.PeticionListar;
import Contenedores.peticiones.PeticionRenovarQR;
import Contenedores.peticiones.PeticionSolicitar;
import Contenedores.peticiones.PeticionSolicitarAutenticacion;

import java.security.cert.CertificateEncodingException;
import java.util.Base64;

import app.session.AppState;

import org.apache.log4j.Logger;

/**
 * Every builder reads the AppState singleton when called and adds the same secretKey. Nothing read
 * from AppState is cached between calls.
 */
public class RequestMapper 
{		
	//Logger Configuration
	static final Logger logger = Logger.getLogger(RequestMapper.class);
	
	/**
	 * Static, so every instance shares this value, and it is sent in every request built here.
	 */
	private static String secretKey = "YOUR_SECRET_KEY";
	
	/**************************************************************************************/
	//Métodos Públicos
	
	//Construye el objeto PeticionSolicitarAutenticacion de acuerdo a la configuración de la App
	public PeticionSolicitarAutenticacion buildCertificateRequest()
	{	
		// Stays at this initial value if encoding throws; the request is still built and returned.
		String elCertificadoDeFirma = "";
		//Obtengo el certificado de firma de la tarjeta a través del AppState
		//Genero un String con el certificado de firma del AppState.
		
		try{
			// A null signCertificate throws NullPointerException, which the catch below does not
			// handle; it only catches CertificateEncodingException.
			byte[] target = AppState.getInstance().signCertificate.getEncoded();
			
			// The basic encoder adds padding and no line breaks, so 3 DER bytes become 4
			// characters and 4 bytes become 8.
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(target);
		}catch(CertificateEncodingException laExcepcion){
			// Only logged; the caller gets a request either way.
			logger.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);
		}
		
		//Obtenemos el valor de la Identificación desde la configuración de la aplicación
		//Obtengo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		// Order is identification, certificate, key. The other constructors here take their
		// arguments in different orders, so check each signature when editing.
		return new PeticionSolicitarAutenticacion(laIdentificacion, 
												  elCertificadoDeFirma, 
												  secretKey);
	}
	
	//Construye el objeto PeticionAutenticacion de acuerdo al resultado de firma
	public PeticionAutenticacion mapAuthenticationResult(ResultadoFirmaSolicitud losDatos){
		String elCertificadoDeFirma = "";
		
		//Obtengo el certificado de firma de la tarjeta a través del AppState
		//Genero un String con el certificado de firma del AppState.
		
		try{
			byte[] target = AppState.getInstance().signCertificate.getEncoded();
			
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(target);
		}catch(CertificateEncodingException laExcepcion){
			logger.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);
		}
		
		//Obtipo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		//Obtengo los datos a partir de los resultadosde firma.
		boolean fueExitosa = losDatos.exitosa;
		// Copied from the argument without checks, along with the two fields below.
		int elCodigoDeError = losDatos.codigoDeError;
		String elHashFirmado = losDatos.hashFirmado;
		int elIdSolicitud = losDatos.idSolicitud; 
		
		// The key comes first here, unlike the other builders, where it comes last.
		return new PeticionAutenticacion(secretKey,
										 fueExitosa,
										 laIdentificacion,
										 elCertificadoDeFirma,
										 elIdSolicitud,
										 elCodigoDeError,
										 elHashFirmado);
	} 
	
	//Construye el objeto PeticionListar de acuerdo al estado de la App
	public PeticionListar buildListRequest(){
		//Obtipo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		//Obtipo el Token desde AppState.
		String elToken = AppState.getInstance().signToken;
		
		return new PeticionListar(elToken,
				  				  laIdentificacion,
				  				  secretKey); 
	}
	
	//Construye el objeto PeticionConsulta
	public PeticionConsulta buildDeviceRequest(int elIdDispositivoMovil){
		//Obtipo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		//Obtipo el Token desde AppState.
		String elToken = AppState.getInstance().signToken;
		
		// The device id comes first, then token, identification and key.
		return new PeticionConsulta(elIdDispositivoMovil,
				                    elToken,
				                    laIdentificacion,
				                    secretKey);
	}
	
	//Construye el objeto PeticionSolicitar
	public PeticionSolicitar buildCertificateTokenRequest(){
		String elCertificadoDeFirma = "";
		//Obtengo el certificado de firma de la tarjeta a través del AppState
		//Genero un String con el certificado de firma del AppState.
		
		try{
			byte[] target = AppState.getInstance().signCertificate.getEncoded();
			
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(target);
		}catch(CertificateEncodingException laExcepcion){
			logger.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);
		}
				
		//Obtengo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		//Obtipo el Token desde AppState.
		String elToken = AppState.getInstance().signToken;
		
		return new PeticionSolicitar(elToken, laIdentificacion, elCertificadoDeFirma, secretKey);
	}
	
	//Construye el objeto PeticionGenerarQR de acuerdo al resultado de firma
	public PeticionGenerarQR mapSignatureResult(ResultadoFirma losDatos){
		//Obtengo los datos a partir de los resultadosde firma.
		boolean fueExitosa = losDatos.exitosa;
		int elCodigoDeError = losDatos.codigoDeError;
		String elHashFirmado = losDatos.hashFirmado;
		
		//Obtipo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		//Obtipo el Token desde AppState.
		String elToken = AppState.getInstance().signToken;
		
		return new PeticionGenerarQR(fueExitosa,
                                     elCodigoDeError,
                                     elHashFirmado,
                                     elToken,
                                     laIdentificacion,
                                     secretKey);
	}
	
	//Construye el objeto PeticionRenovarQR
	public PeticionRenovarQR buildQrRenewalRequest(){
		//Obtengo el UserName desde la configuración de la App en AppState.
		String laIdentificacion = AppState.getInstance().holderId;
		
		//Obtipo el Token desde AppState.
		String elToken = AppState.getInstance().signToken;
		
		// Identification comes before the token here, the reverse of PeticionListar and
		// PeticionConsulta.
		return new PeticionRenovarQR(laIdentificacion, elToken, secretKey);
	}
	/**************************************************************************************/
}
