/*
 * Runs once on its own thread. When the shared AppState shows a Conectado state and
 * notificationsActive is false, it asks SigningService whether requests are pending and, if not,
 * shows an information dialog. Any Throwable is printed instead of propagated.
 */
package app.signing;

import Estados.ConnectionState2;
import app.session.AppState;
import signing.SigningService;

import javax.swing.JOptionPane;

public class SignatureRequestChecker extends Thread{

    @Override
    public void run() {
        checkPendingRequests();
    }

    /**
     * Checks only while connected and outside test mode. The dialog appears only when
     * hasPendingRequests returns false.
     */
    public void checkPendingRequests() {
        try{

            // notificationsActive is written by ConfigurationStarter on another thread; if this
            // check runs first, it reads whatever AppState held before.
            if (AppState.getInstance().state == ConnectionState2.Conectado && 
                !AppState.getInstance().notificationsActive) {

                boolean debeMostrarElMensaje = false;
                SigningService elCoordinador = new SigningService();
                boolean elResultado = elCoordinador.hasPendingRequests();

                if(!elResultado){
                    debeMostrarElMensaje = true;
                }

                if (debeMostrarElMensaje) {
                    String elTextoAMostrar = "No se encontró información disponible para firma en este momento.";
                    // A null parent centers the modal dialog on the screen, and this thread waits
                    // until the user closes it.
                    JOptionPane.showMessageDialog(null, elTextoAMostrar, "Sin solicitudes pendientes", JOptionPane.INFORMATION_MESSAGE);
                }
            }

        }catch(Throwable e){
            e.printStackTrace();
        }
    }
}
