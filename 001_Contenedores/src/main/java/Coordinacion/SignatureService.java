package Coordinacion;

import Contenedores.Autenticacion.ResultadoFirma;
import Contenedores.Autenticacion.ResultadoFirmaSolicitud;
import Contenedores.Respuestas.DeviceListResponse;
import Contenedores.Respuestas.QrCodeResponse;
import Contenedores.Respuestas.QrValidationResponse;
import Contenedores.Respuestas.RegisterDeviceResponse;
import Contenedores.Respuestas.SignatureRefreshResponse;
import Contenedores.Respuestas.SignatureRequestResponse;
import Contenedores.Respuestas.TokenResponse;
import Contenedores.devicerequest.AuthRequestWithKey;
import Contenedores.devicerequest.DeviceCompleteAuthRequest;
import Contenedores.devicerequest.DeviceGenerateRequest;
import Contenedores.devicerequest.DeviceQueryRequest;
import Contenedores.devicerequest.ListRequest;
import Contenedores.devicerequest.RenewQrRequest;
import Contenedores.devicerequest.SignRequestWrapper;

import app.session.AppState;

import mibedex.payloads.PinUnlockService;

import java.security.cert.CertificateEncodingException;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Coordinador del desbloqueo del PIN por el móvil, gemelo de Coordinacion2.SigningFacade: cada método
 * empieza con una respuesta en false que devuelve si el servicio no está al aire; si no, la del servicio.
 * Las peticiones llevan la identificación (holderId), el certificado de firma en Base64 y el token pendiente.
 */
public class SignatureService
{
	//Logger Configuration
	static final Logger logger = Logger.getLogger(SignatureService.class);

	private static String secretKey = "YOUR_SECRET_KEY";

	/**************************************************************************************/
	//Métodos Privados

	private boolean isServiceAvailable(){
		return new PinUnlockService().isAvailable();
	}

	private String obtengaElCertificadoDeFirma(){
		String elCertificadoDeFirma = "";
		try{
			elCertificadoDeFirma = Base64.getEncoder().encodeToString(AppState.getInstance().signCertificate.getEncoded());
		}catch(CertificateEncodingException laExcepcion){
			logger.error("Ocurrió un error al intentar convertir el certificado de firma de X509Certificate a String en mibedex.", laExcepcion);
		}
		return elCertificadoDeFirma;
	}

	/**************************************************************************************/
	//Solicita la autenticación del desbloqueo
	public SignatureRequestResponse requestAuthentication()
	{
		SignatureRequestResponse laRespuesta = new SignatureRequestResponse(false);
		if (isServiceAvailable()) {
			AuthRequestWithKey losDatos = new AuthRequestWithKey(AppState.getInstance().holderId, obtengaElCertificadoDeFirma(), secretKey);
			laRespuesta = new PinUnlockService().requestAuthentication(losDatos);
		}
		return laRespuesta;
	}

	//Completa la autenticación con el resultado de la firma
	public TokenResponse completeAuthentication(ResultadoFirmaSolicitud losDatosParaCompletar)
	{
		TokenResponse laRespuesta = new TokenResponse(false);
		if (isServiceAvailable()) {
			DeviceCompleteAuthRequest losDatos = new DeviceCompleteAuthRequest(secretKey,
					losDatosParaCompletar.exitosa,
					AppState.getInstance().holderId,
					obtengaElCertificadoDeFirma(),
					losDatosParaCompletar.idSolicitud,
					losDatosParaCompletar.codigoDeError,
					losDatosParaCompletar.hashFirmado);
			laRespuesta = new PinUnlockService().completeAuthentication(losDatos);
		}
		return laRespuesta;
	}

	//Obtiene los dispositivos a desbloquear
	public DeviceListResponse listDevices()
	{
		DeviceListResponse laRespuesta = new DeviceListResponse(false);
		if (isServiceAvailable()) {
			ListRequest losDatos = new ListRequest(AppState.getInstance().pendingToken, AppState.getInstance().holderId, secretKey);
			laRespuesta = new PinUnlockService().listDevices(losDatos);
		}
		return laRespuesta;
	}

	//Obtiene la información del dispositivo elegido
	public RegisterDeviceResponse getDeviceInfo(int elIdDispositivoMovil)
	{
		RegisterDeviceResponse laRespuesta = new RegisterDeviceResponse(false);
		if (isServiceAvailable()) {
			DeviceQueryRequest losDatos = new DeviceQueryRequest(elIdDispositivoMovil, AppState.getInstance().pendingToken, AppState.getInstance().holderId, secretKey);
			laRespuesta = new PinUnlockService().getEvidenceInfo(losDatos);
		}
		return laRespuesta;
	}

	//Solicita la firma del acuerdo
	public SignatureRefreshResponse requestSignature()
	{
		SignatureRefreshResponse laRespuesta = new SignatureRefreshResponse(false);
		if (isServiceAvailable()) {
			SignRequestWrapper losDatos = new SignRequestWrapper(AppState.getInstance().pendingToken, AppState.getInstance().holderId, obtengaElCertificadoDeFirma(), secretKey);
			laRespuesta = new PinUnlockService().requestSignature(losDatos);
		}
		return laRespuesta;
	}

	//Envía el resultado de la firma y obtiene el código QR
	public QrCodeResponse completeSignature(ResultadoFirma losDatosParaCompletar)
	{
		QrCodeResponse laRespuesta = new QrCodeResponse(false);
		if (isServiceAvailable()) {
			DeviceGenerateRequest losDatos = new DeviceGenerateRequest(losDatosParaCompletar.exitosa,
					losDatosParaCompletar.codigoDeError,
					losDatosParaCompletar.hashFirmado,
					AppState.getInstance().pendingToken,
					AppState.getInstance().holderId,
					secretKey);
			laRespuesta = new PinUnlockService().getQrCode(losDatos);
		}
		return laRespuesta;
	}

	//Renueva el código QR y dice si el desbloqueo ya fue validado
	public QrValidationResponse renewQrCode()
	{
		QrValidationResponse laRespuesta = new QrValidationResponse(false);
		if (isServiceAvailable()) {
			RenewQrRequest losDatos = new RenewQrRequest(AppState.getInstance().holderId, AppState.getInstance().pendingToken, secretKey);
			laRespuesta = new PinUnlockService().renewQrCode(losDatos);
		}
		return laRespuesta;
	}
}
