/*
 * Runs external commands and reports success as a boolean, mostly sudo calls that read the account
 * password from standard input through -S. The public sudo helpers append a newline to the
 * password, build an argument array and hand it to runCommand, which writes the password, prints
 * the captured output and treats exit status 0 as success. checkSudoAvailable instead sends empty
 * input and looks only at the stderr text. runShellCommand passes a whole string to sh -c and
 * echoes its standard output. In the boolean helpers any exception becomes false.
 */
package actualizador.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CommandRunner {
    public Boolean validateSudoPassword(String laContrasenaIngresada)
    {
        //Ejecuta un comando para validar si la contraseña ingresada es la contraseña del usuario y permite hacer uso de sudo

        laContrasenaIngresada = laContrasenaIngresada + "\n";
        // -v only validates and refreshes the cached credentials, so exit status 0 means the
        // password was accepted and the user may run sudo.
        String[] cmdCredenciales = {"sudo", "-S", "-v"};
        return runCommand(cmdCredenciales, laContrasenaIngresada);
    }

    public Boolean copyDirectoryWithSudo(String laContrasenaIngresada, String elDirectorioOrigen, String elDirectorioDestino)
    {
        // Copia el directorio origen al destino con sudo y le asigna permisos 775

        laContrasenaIngresada = laContrasenaIngresada + "\n";
        String[] cmdCopy = {"sudo", "-S", "cp", "-R", elDirectorioOrigen, elDirectorioDestino };
        // chmod runs only after the copy succeeds; a failed copy returns false at once.
        if (!this.runCommand(cmdCopy, laContrasenaIngresada))
        {
            return false;
        }
        // The recursive chmod covers the whole destination tree, not just the copied entries. The
        // same password line is sent again because each sudo call reads its own stdin.
        String[] cmdParaPermisos = {"sudo", "-S","chmod", "-R", "775", elDirectorioDestino};
        return runCommand(cmdParaPermisos, laContrasenaIngresada);
    }

    public boolean checkSudoAvailable()
    {
        try
        {
            String[] comando = {"sudo", "-S", "-v"};
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(comando);
            OutputStream os = process.getOutputStream();
            // No password is sent, so the result depends only on the error text and not on whether
            // a password would be accepted.
            os.write("".getBytes());
            os.flush();
            os.close();
            process.waitFor();
            String error = readStream(process.getErrorStream());
            // Only the "may not run sudo on" message counts as lacking sudo rights. Any other
            // stderr, such as a prompt or an authentication failure, still returns true.
            if (error != null && !error.isEmpty() && error.contains("may not run sudo on"))
            {
                // El usuario no puede usar sudo
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(Exception e)
        {
            // A failure to start the process, for example when sudo is not installed, also reports
            // no sudo.
            return false;
        }
    }

    private boolean runCommand(String[] comando, String contrasenia)
    {
        //Ejecuta un comando con consola

        boolean fueExitosaLaEjecucionDelComando;
        try {
            Runtime runtime = Runtime.getRuntime();
            // redirectErrorStream merges stderr into stdout, so every message arrives through
            // getInputStream.
            Process process = new ProcessBuilder(comando).redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            // The password is written and the stream closed before any output is read, so the
            // child sees end of input right after the password line.
            os.write(contrasenia.getBytes());
            os.flush();
            os.close();
            // readStream blocks until the process closes its output, so the output is fully
            // drained before waitFor.
            String output = readStream(process.getInputStream());
            if (output != null && !output.isEmpty())
            {
                System.out.println(output);
            }
            // Because stderr was merged, this stream is empty and nothing is printed here.
            String error = readStream(process.getErrorStream());
            if (error != null && !error.isEmpty())
            {
                System.out.println(error);
            }
            process.waitFor();
            // Only exit status 0 counts as success; any other status, or an exception anywhere
            // above, gives false.
            int resultadoDeEjecucion = process.exitValue();
            if (resultadoDeEjecucion == 0)
            {
                fueExitosaLaEjecucionDelComando = true;
            }
            else
            {
                fueExitosaLaEjecucionDelComando = false;
            }

        }catch(Exception e)
        {
            fueExitosaLaEjecucionDelComando = false;
        }
        return fueExitosaLaEjecucionDelComando;
    }

    public static void runShellCommand(String command) throws IOException {
        //Ejecuta un comando lanzando la consola propia del sistema operativo

        String[] cmd = {
                "sh",
                "-c",
                command};

        // The string is interpreted by sh, so pipes and quoting work, and a POSIX sh must be on
        // the PATH. Only stdout is echoed, and the exit status is neither awaited nor checked.
        Process pb = Runtime.getRuntime().exec(cmd);


        // For commands that return something
        BufferedReader input = new BufferedReader(new InputStreamReader(pb.getInputStream()));
        String line;
        while ((line = input.readLine()) != null) {
            System.out.println(line);
        }
        input.close();

    }

    private String readStream(InputStream inputStream) throws Exception
    {
        //Lee la salida de la consola

        if (inputStream == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Lines are joined without separators, so "a\nb" becomes "ab". A null stream yields
            // "". The reader and its stream are closed either way.
            for (String linea = bufferedReader.readLine(); linea != null; linea = bufferedReader.readLine()) {
                builder.append(linea);
            }
            return builder.toString();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
}
