/*
 * Runs a signing request through a new Pkcs11Signer and reports outcomes through
 * SignatureHubClient. Each sign method stores the request, PIN and verification code in fields,
 * then a private runner reads them and returns the signer's ResultadoDeFirma. The alternate path
 * calls signWithSha256 instead of signWithRequestedAlgorithm. The build methods make failure
 * results holding only the verification code, an error number and the request id, with both hashes
 * null, which sendResult can deliver.
 */
package app.signing.service;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;
import Estados.SigningOutcome;
import app.session.SignatureHubClient;

public class SigningService {
    
    /**
     * Set by each sign method just before its runner reads it, because the runners take no
     * parameters.
     */
    private String pin;    
    private String verificationCode;
    
    private Solicitud request;
    private SignatureHubClient responseDispatcher;
    
    public ResultadoDeFirma signDocument(Solicitud laSolicitud, String elPin, String elCodigoVerificador) {
        request = laSolicitud;
        pin = elPin;
        verificationCode = elCodigoVerificador;
        ResultadoDeFirma elResultado = runSignature(); 
        return elResultado;
    }
    
    public ResultadoDeFirma signDocumentAlternate(Solicitud laSolicitud, String elPin, String elCodigoVerificador) {
        request = laSolicitud;
        pin = elPin;        
        verificationCode = elCodigoVerificador;        
        ResultadoDeFirma elResultado = runAlternateSignature();
        return elResultado;
    }
    
    /**
     * Builds a new Pkcs11Signer on each call and passes the stored request, PIN and code to it.
     */
    private ResultadoDeFirma runSignature() {
        Pkcs11Signer elFirmador = new Pkcs11Signer();
        ResultadoDeFirma elResultado = elFirmador.signWithRequestedAlgorithm(request, pin, verificationCode);
        return elResultado;        
    }
    
    private ResultadoDeFirma runAlternateSignature() {        
        Pkcs11Signer elFirmador = new Pkcs11Signer();
        ResultadoDeFirma elResultado = elFirmador.signWithSha256(request, pin, verificationCode);
        return elResultado;                
    }
        
    /**
     * A null laSolicitud throws NullPointerException when its id is read; the error number is the
     * value of SigningOutcome.ProblemasAlFirmar.
     */
    public ResultadoDeFirma buildProblemResult(Solicitud laSolicitud, String codigoDeVerificacion) {        
        ResultadoDeFirma laRespuesta = new ResultadoDeFirma();                                
        laRespuesta.CodigoDeVerificacion = codigoDeVerificacion;
        laRespuesta.CodigoDeError = SigningOutcome.ProblemasAlFirmar.getValue();
        laRespuesta.IdDelaSolicitud = laSolicitud.IdDeLaSolicitud;
        laRespuesta.HashFirmadoDocumento = null;
        laRespuesta.HashFirmadoResumen = null;                        
        return laRespuesta;
    }
    
    public ResultadoDeFirma buildPinBlockedResult(Solicitud laSolicitud, String codigoDeVerificacion) {
        ResultadoDeFirma laRespuesta = new ResultadoDeFirma();                                
        laRespuesta.CodigoDeVerificacion = codigoDeVerificacion;
        laRespuesta.CodigoDeError = SigningOutcome.SuscriptorBloqueoElPin.getValue();
        laRespuesta.IdDelaSolicitud = laSolicitud.IdDeLaSolicitud;
        laRespuesta.HashFirmadoDocumento = null;
        laRespuesta.HashFirmadoResumen = null;                        
        return laRespuesta;
    }
    
    /**
     * Same shape as the fixed-code builders but takes any error number, for example a value from
     * SigningOutcome.
     */
    public ResultadoDeFirma buildErrorResult(Solicitud laSolicitud, String codigoDeVerificacion, Integer elCodigoDeError) {
        ResultadoDeFirma laRespuesta = new ResultadoDeFirma();                                
        laRespuesta.CodigoDeVerificacion = codigoDeVerificacion;
        laRespuesta.CodigoDeError = elCodigoDeError;
        laRespuesta.IdDelaSolicitud = laSolicitud.IdDeLaSolicitud;
        laRespuesta.HashFirmadoDocumento = null;
        laRespuesta.HashFirmadoResumen = null;
        return laRespuesta;
    }
    
    /**
     * Fetches the client on each call and sends only the request and code through
     * sendTimeoutResult, with no ResultadoDeFirma.
     */
    public void sendErrorResponse(Solicitud laSolicitud, String elCodigoVerificador) {
        responseDispatcher = SignatureHubClient.getInstance();        
        responseDispatcher.sendTimeoutResult(laSolicitud, elCodigoVerificador);
    }
    
    /**
     * Takes a result from a sign method or a build method; the client is fetched again on each
     * call.
     */
    public void sendResult(ResultadoDeFirma elResultado) {
        responseDispatcher = SignatureHubClient.getInstance();
        responseDispatcher.sendSigningResult(elResultado);        
    }
    
 }
