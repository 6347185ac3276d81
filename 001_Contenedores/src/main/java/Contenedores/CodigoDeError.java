/*
 * Error codes; SinErrores is the code carried by a successful ResultadoAlBorrarLosCertificados.
 */
package Contenedores;

public enum CodigoDeError {
	SinErrores,
	PinIncorrecto,
	PinBloqueado,
	NoControlada,
}
