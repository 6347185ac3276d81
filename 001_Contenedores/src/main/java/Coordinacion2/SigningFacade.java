package Coordinacion2;

import app.mibedex.registration.MibedexMobileRegistrationClient;
import Contenedores.Autenticacion.ResultadoFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.Firma.DeviceListResponse;
import Contenedores.Firma.DeviceRegistration;
import Contenedores.Firma.QrCodeResponse;
import Contenedores.Firma.QrValidationResponse;
import Contenedores.Firma.SignatureRequest;
import Contenedores.Firma.SignatureResponse;
import Contenedores.Firma.TokenResponse;
import Contenedores.peticiones.PeticionAutenticacion;
import Contenedores.peticiones.PeticionConsulta;
import Contenedores.peticiones.PeticionGenerarQR;
import Contenedores.peticiones.PeticionListar;
import Contenedores.peticiones.PeticionRenovarQR;
import Contenedores.peticiones.PeticionSolicitar;
import Contenedores.peticiones.PeticionSolicitarAutenticacion;

/**
 * Every public method follows the same shape. It starts from a response built with false and
 * returns it unchanged if the availability check says no. Otherwise it returns whatever the client
 * gives back.
 */
public class SigningFacade 
{
	/**************************************************************************************/
	//Métodos Privados
	
	private boolean isServiceAvailable(){
		// A fresh client is created for this check and another for the request itself, so each
		// public method uses two client instances. No client is kept in a field.
		MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
		
		//Envíamos la solicitud
		return elConsultante.isServiceAvailable();
	} 
	/**************************************************************************************/
	//Este Método realiza la petición de autenticación de firma al servicio de registro
	public SignatureRequest authenticate()
	{
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		SignatureRequest laRespuesta = new SignatureRequest(false);
	
		//INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			
			//Creamos la petición de acuerdo a la configuración de la aplicación.
			RequestMapper elMapeador = new RequestMapper();
			// The mapper reads the certificate and user name from AppState at this moment, so the
			// request reflects the application state at call time.
			PeticionSolicitarAutenticacion losDatos = elMapeador.buildCertificateRequest();
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.requestAuthentication(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
	/**************************************************************************************/
	//Este Método completa la petición de autenticación de firma al servicio de registro
	public TokenResponse completeAuthentication(ResultadoFirmaSolicitud losDatosParaCompletar)
	{
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		TokenResponse laRespuesta = new TokenResponse(false);
	
		//INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			
			//Creamos la petición de acuerdo a los datos de firma recibidos
			RequestMapper elMapeador = new RequestMapper();
			// The mapper reads fields straight from the argument, so a null argument throws
			// NullPointerException here. That happens after the availability check but before any
			// request is sent.
			PeticionAutenticacion losDatos = elMapeador.mapAuthenticationResult(losDatosParaCompletar);
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.completeAuthentication(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
	/**************************************************************************************/
	//Este Método realiza la petición de lista de dispositivos al servicio de registro
	public DeviceListResponse listDevices()
	{
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		DeviceListResponse laRespuesta = new DeviceListResponse(false);
	
		//INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			
			//Creamos la petición de acuerdo al estado de la aplicación.
			RequestMapper elMapeador = new RequestMapper();
			PeticionListar losDatos = elMapeador.buildListRequest();
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.listDevices(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
	/**************************************************************************************/
	//Este Método realiza la petición de datos del dispositivo al servicio de registro
	public DeviceRegistration requestDeviceData(int elIdDispositivoMovil)
	{
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		DeviceRegistration laRespuesta = new DeviceRegistration(false);
	
		//INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			
			//Creamos la petición de acuerdo al estado de la aplicación.
			RequestMapper elMapeador = new RequestMapper();
			// The id goes out as given; zero or negative values are not filtered here.
			PeticionConsulta losDatos = elMapeador.buildDeviceRequest(elIdDispositivoMovil);
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.getInformation(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
	/**************************************************************************************/
	//Este Método realiza la petición de firma de certificado al servicio de registro
	public
	SignatureResponse requestSignatureCertificate(){
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		SignatureResponse laRespuesta = new SignatureResponse(false);
	
		//INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			//Creamos la petición de acuerdo al estado de la aplicación.
			RequestMapper elMapeador = new RequestMapper();
			// This is the only facade request that carries both the token and the Base64
			// certificate.
			PeticionSolicitar losDatos = elMapeador.buildCertificateTokenRequest();
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.requestSignature(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
	/**************************************************************************************/
	//Este Método realiza la petición de generación de código QR para la firma al servicio de registro
	public
	QrCodeResponse completeSignature(ResultadoFirma losDatosParaCompletar){
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		QrCodeResponse laRespuesta = new QrCodeResponse(false);
	
		//INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			
			//Creamos la petición de acuerdo a los datos del resultado de firma.
			RequestMapper elMapeador = new RequestMapper();
			// As in completeAuthentication, a null argument fails here with NullPointerException
			// before the request is sent.
			PeticionGenerarQR losDatos = elMapeador.mapSignatureResult(losDatosParaCompletar);
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.getQrCode(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
	/**************************************************************************************/
	//Este Método realiza la petición de renovación de código QR para la firma al servicio de registro
	public
	QrValidationResponse renewQrCode(){
		//INICIO: Inicializamos el contenedor de resultados con estado incorrecto
		QrValidationResponse laRespuesta = new QrValidationResponse(false);
	
	    //INICIO: verificamos que el servicio de Registro de Dispositivos Móviles esté al aire.
		boolean estaDisponible = isServiceAvailable();
		
		//Si el servicio está al aire, completamos el flujo.
		if (estaDisponible) {
			
			//Creamos la petición de acuerdo al estado de la aplicación.
			RequestMapper elMapeador = new RequestMapper();
			PeticionRenovarQR losDatos = elMapeador.buildQrRenewalRequest();
			
			//Definimos el consultante del Servicio de Registro
			MibedexMobileRegistrationClient elConsultante = new MibedexMobileRegistrationClient();
			
			//Enviamos la solicitud
			laRespuesta = elConsultante.renewQrCode(losDatos);
		}
		
		//El método devuelve la respuesta del servicio
		return laRespuesta;	
	}
}
