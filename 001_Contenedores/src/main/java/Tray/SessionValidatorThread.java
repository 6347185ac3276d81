/*
 * Polls auth-token validity in a background thread and, once the token is invalid, marks the agent
 * disconnected, updates the console and tray, and resets the session.
 */
package Tray;

import Estados.ConnectionState2;
import Mapeo.SessionResetter;
import Mapeo.TokenValidator;
import app.session.AppState;

public class SessionValidatorThread extends Thread{
	
	public SessionValidatorThread() {
		
	}
	
	@Override
	public void run(){
		validateSession();
	}
	
	private void validateSession() {
		boolean estaActivo = true;
		// There is no pause between checks, so the polling rate depends only on how long
		// isAuthTokenValid takes.
		do {
			TokenValidator elValidador = new TokenValidator();
			estaActivo = elValidador.isAuthTokenValid();
		}
		while(estaActivo);
		
		disconnectAgent();
	}
	
	private void disconnectAgent() {
		// If the token is already null, the disconnect steps are skipped.
		if(AppState.getInstance().authToken != null) {
			AppState.getInstance().state = ConnectionState2.Desconectado;
			ConsolaControlador.Instancia().VerifiqueElEstadoDelAgente(ConnectionState2.Desconectado);
			ConnectionTray.getInstance().showDisconnectedMenu();
			SessionResetter elEliminador = new SessionResetter();
			elEliminador.resetAuthSession();
		}
	}
}
