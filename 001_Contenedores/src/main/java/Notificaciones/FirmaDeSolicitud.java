/*
 * Signs one Solicitud through a SigningService with a PIN and classifies the outcome. firmar or
 * firmarYVerificar passes the request, the PIN and the verification code to the service, then
 * stamps that code on the returned ResultadoDeFirma. The es... methods compare the result's
 * CodigoDeError with PinOutcome ordinals.
 */
package Notificaciones;

import Contenedores.ResultadoDeFirma;
import Contenedores.Solicitud;

import Estados.PinOutcome;

import app.signing.service.SigningService;

public class FirmaDeSolicitud {

	private Solicitud solicitud;
	private SigningService motorDeFirma;

	public FirmaDeSolicitud(Solicitud laSolicitud) {
		solicitud = laSolicitud;
		motorDeFirma = new SigningService();
	}

	/**
	 * Builds a bare request whose document hash and summary hash both hold the given value.
	 */
	public FirmaDeSolicitud(String elHashAFirmar) {
		Solicitud laSolicitud = new Solicitud();
		laSolicitud.HashAFirmarDocumento = elHashAFirmar;
		laSolicitud.HashAFirmarResumen = elHashAFirmar;
		solicitud = laSolicitud;
		motorDeFirma = new SigningService();
	}

	public FirmaDeSolicitud() {

	}

	public ResultadoDeFirma firmar(char[] pfPin, String elCodigoDeVerificacion) {
		ResultadoDeFirma elResultado = motorDeFirma.signDocument(solicitud, new String(pfPin),
				elCodigoDeVerificacion);
		// Overwrites whatever code the service set, so the result carries the code the caller
		// passed in.
		elResultado.CodigoDeVerificacion = elCodigoDeVerificacion;
		return elResultado;
	}

	public ResultadoDeFirma firmarYVerificar(char[] pfPin, String elCodigoDeVerificacion) {
		ResultadoDeFirma elResultado = motorDeFirma.signDocumentAlternate(solicitud, new String(pfPin),
				elCodigoDeVerificacion);
		elResultado.CodigoDeVerificacion = elCodigoDeVerificacion;
		return elResultado;
	}

	public boolean esProblemaAlFirmar(ResultadoDeFirma elResultado) {
		// Compares against the enum ordinal, so the match depends on the declaration order of
		// PinOutcome. A null CodigoDeError throws NullPointerException when it is unboxed.
		return elResultado.CodigoDeError.intValue() == PinOutcome.ProblemasAlFirmar.ordinal();
	}

	public boolean esSinErrores(ResultadoDeFirma elResultado) {
		return elResultado.CodigoDeError.intValue() == PinOutcome.SinErrores.ordinal();
	}

	public boolean esPinIncorrecto(ResultadoDeFirma elResultado) {
		return elResultado.CodigoDeError.intValue() == PinOutcome.PinIncorrecto.ordinal();
	}

	public boolean esPinBloqueado(ResultadoDeFirma elResultado) {
		return elResultado.CodigoDeError.intValue() == PinOutcome.PinBloqueado.ordinal();
	}
}
