package Mapeo;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import app.session.AppState;
import Codigos.ErrorCategory;

/**
 * <p>
 * The SessionResetter class is used to reset the session's authorization token.
 * </p>
 * 
 */
public class SessionResetter {
	/**
     * Used to clear the authorization token and mark it as expired.
     */
    public void resetAuthSession(){
        AppState.getInstance().authToken = null;
        // One minute in the past, so isAuthTokenValid returns false at once. It uses the same
        // LocalDateTime-to-UTC conversion as TokenValidator, so the two values compare
        // consistently.
        AppState.getInstance().authTokenExpiry = Date.from(LocalDateTime.now().plusMinutes(-1).toInstant(ZoneOffset.UTC ));
    }
    
    /**
     * Used to clear the authorization token and also reset the signature status.
     */
    public void resetAllSessions(){
        AppState.getInstance().authToken = null;
        AppState.getInstance().authTokenExpiry = Date.from(LocalDateTime.now().plusMinutes(-1).toInstant(ZoneOffset.UTC ));
        // Unlike resetAuthSession, this also sets pendingOption to NINGUNA.
        AppState.getInstance().pendingOption = ErrorCategory.NINGUNA;
    }
}
