package Mapeo;

import java.util.Date;

import app.session.AppState;

/**
 * <p>
 * The TokenSetter class is used to handle token information.
 * </p>
 * 
 */
public class TokenSetter {
	/**
     * Used for set signature tokens.
     */
    public void setSignToken(String elToken, Date laFechaExpiracion){
        // Token and expiry are written together, so a validity check compares against the expiry
        // given with this token.
        AppState.getInstance().signToken = elToken;
        AppState.getInstance().signTokenExpiry = laFechaExpiracion;
    }
    
    /**
     * Used to set aignature token without expirate date.
     */
    public void setSignTokenOnly(String elToken){
        // The "Only" setters leave the stored expiry unchanged, so the new token keeps whatever
        // expiry was set before, possibly null.
        AppState.getInstance().signToken = elToken;
    }
    
    /**
     * Used for setting authorization tokens together with expiration date.
     */
    public void setAuthToken(String elToken, Date laFechaExpiracion){
        AppState.getInstance().authToken = elToken;
        AppState.getInstance().authTokenExpiry = laFechaExpiracion;
    }
    
    /**
     * Used for setting authorizations tokens alone.
     */
    public void setAuthTokenOnly(String elToken){
        AppState.getInstance().authToken = elToken;
    }
    
    /**
     * Used for setting pending tokens.
     */
    public void setPendingToken(String elToken, Date laFechaExpiracion){
        // TokenValidator checks the pending expiry without checking whether this token is null.
        AppState.getInstance().pendingToken = elToken;
        AppState.getInstance().pendingTokenExpiry = laFechaExpiracion;
    }
    
    /**
     * Used for setting pending token without expiration date.
     */
    public void setPendingTokenOnly(String elToken){
        AppState.getInstance().pendingToken = elToken;
    }
    
    /**
     * Used for setting cancellation tokens alond with expiration dates.
     */
    public void setCancelToken(String elToken, Date laFechaExpiracion){
        // The cancel pair is stored here, but TokenValidator has no check for it.
        AppState.getInstance().cancelToken = elToken;
        AppState.getInstance().cancelTokenExpiry = laFechaExpiracion;
    }
    
    /**
     * Used for setting cancellation tokens without expiration dates.
     */
    public void setCancelTokenOnly(String elToken){
        AppState.getInstance().cancelToken = elToken;
    }
}
