package app.runtime;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

/**
 * Ejecución de comandos con privilegios (sudo), enviando la contraseña
 * de administrador por stdin.
 */
public class SudoCommandRunner {

	/**
	 * Text searched for in sudo's stderr by checkSudoAvailable.
	 */
	private static final String NO_AUTORIZADO = "may not run sudo on";

	/**
	 * Valida que la contraseña de administrador sea la correcta ejecutando
	 * "sudo", "-S", "-v".
	 * Si el comando no tiene éxito la contraseña es invalida, en caso contrario es valida.
	 *
	 * @param laContrasenaIngresada contraseña de administrador
	 * @return verdadero si la contraseña es válida
	 */
	public Boolean verifyPassword(String laContrasenaIngresada) {
		// sudo -S reads the password as one line from stdin, so it must end with a newline.
		laContrasenaIngresada  += "\n";

		String[] cmdCredenciales = new String[]{
				"sudo", "-S", "-v"
		};
		return runWithPassword(cmdCredenciales, laContrasenaIngresada);
	}

	/**
	 * Ejecuta
	 * {@code sudo -S cp -R elDirectorioOrigen elDirectorioDestino}
	 * seguido de {@code sudo -S chmod -R 775 elDirectorioDestino}.
	 *
	 * @param laContrasenaIngresada Es la contraseña otorgada por el usuario
	 * @param elDirectorioOrigen Es la ruta del objeto a copiar
	 * @param elDirectorioDestino Es el destino donde el objeto va a parar
	 * @return Si la copia y el comando de permisos se ejecutaron correctamente = true,
	 * o si alguno falló = false
	 */
	public Boolean copyWithSudo(String laContrasenaIngresada, String elDirectorioOrigen, String elDirectorioDestino) {
		laContrasenaIngresada  += "\n";

		String[] cmdCopy = new String[]{
				"sudo", "-S", "cp", "-R", elDirectorioOrigen, elDirectorioDestino
		};
		if (!runWithPassword(cmdCopy, laContrasenaIngresada)) {
			return false;
		}

		String[] cmdParaPermisos = new String[]{
				"sudo", "-S", "chmod", "-R", "775", elDirectorioDestino
		};
		return runWithPassword(cmdParaPermisos, laContrasenaIngresada);
	}

	/**
	 * Renombrado con privilegios mediante {@code sudo -S mv}.
	 *
	 * @param laContrasenaIngresada contraseña de administrador
	 * @param elDirectorioOrigen ruta original
	 * @param elNuevoNombre nuevo nombre
	 * @return Si el comando se ejecutó correctamente = true, o si falló = false
	 */
	public Boolean renameWithSudo(String laContrasenaIngresada, String elDirectorioOrigen, String elNuevoNombre) {
		laContrasenaIngresada  += "\n";

		String[] cmdCopy = new String[]{
				"sudo", "-S", "mv", elDirectorioOrigen, elNuevoNombre
		};
		return runWithPassword(cmdCopy, laContrasenaIngresada);
	}

	/**
	 * Elimina con privilegios mediante {@code sudo -S rm -rf}.
	 *
	 * @param laContrasenaIngresada contraseña de administrador
	 * @param laRutaDelArchivoAEliminar el valor a eliminar
	 * @return verdadero si el comando se ejecutó correctamente, falso si falló
	 */
	public Boolean removeWithSudo(String laContrasenaIngresada, String laRutaDelArchivoAEliminar) {
		laContrasenaIngresada  += "\n";

		String[] cmdCopy = new String[]{
				"sudo", "-S", "rm", "-rf", laRutaDelArchivoAEliminar
		};
		return runWithPassword(cmdCopy, laContrasenaIngresada);
	}

	/**
	 * Indica si el sistema ofrece sudo: ejecuta {@code sudo -S -v} y
	 * revisa que el error no indique que sudo no está permitido.
	 *
	 * @return verdadero si sudo está disponible
	 */
	public boolean checkSudoAvailable() {
		// Sends an empty stdin so sudo gets end of input instead of waiting for a password. Only
		// stderr containing NO_AUTORIZADO counts as unavailable; a rejected or missing password
		// still returns true. Any exception, such as sudo not being found, returns false.
		try{
			String[] comando = new String[]{
					"sudo", "-S", "-v"
			};

			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(comando);

			OutputStream os = process.getOutputStream();
			os.write("".getBytes());
			os.flush();
			os.close();

			process.waitFor();

			String error = readStream(process.getErrorStream());

			if (error != null &&
				!error.isEmpty() &&
				error.contains(NO_AUTORIZADO)) {
				return false;

			} else {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Ejecuta un comando enviándole la contraseña por stdin: resultado
	 * verdadero/false según si la ejecución fue exitosa (stdout/stderr se
	 * vuelcan a la consola).
	 *
	 * @param comando array con el comando a ejecutar
	 * @param contrasenia contraseña a ser enviada a stdin
	 * @return verdadero si la ejecución fue exitosa
	 */
	private boolean runWithPassword(String [] comando, String contrasenia) {
		// Closing stdin after the password gives end of input to any further prompt, so a wrong
		// password ends the command instead of blocking. Only exit status 0 counts as success.
		try{
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(comando);

			OutputStream os = process.getOutputStream();
			os.write(contrasenia.getBytes());
			os.flush();
			os.close();

			FutureTask<String> errorTask = new FutureTask<>(() -> readStream(process.getErrorStream()));
			new Thread(errorTask).start();

			String output = readStream(process.getInputStream());
			if(output != null && !output.isEmpty())
				System.out.println(output);

			String error = errorTask.get();
			process.waitFor();
			if(error != null && !error.isEmpty())
				System.out.println(error);

			int resultadoDeEjecucion = process.exitValue();

			boolean fueExitosaLaEjecucionDelComando = false;
			if(resultadoDeEjecucion == 0) {
				fueExitosaLaEjecucionDelComando = true;
			}

			return fueExitosaLaEjecucionDelComando;

		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Lee completamente un stream a string.
	 *
	 * @param inputStream el stream a leer
	 * @return el contenido del stream como string
	 * @throws Exception si ocurre un error de E/S
	 */
	private String readStream(InputStream inputStream) throws Exception {

		if(inputStream == null)
			return "";

		StringBuilder builder = new StringBuilder();

		BufferedReader bufferedReader = null;
		try{
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			for(String linea = bufferedReader.readLine(); linea != null; linea = bufferedReader.readLine()){
				builder.append(linea);
			}

			return builder.toString();
		} finally {
			if(bufferedReader != null)
				bufferedReader.close();
		}
	}
}
