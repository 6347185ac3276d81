/*
 * Decides from the expiry dates kept in AppState whether the authorization, signature and pending
 * tokens are still usable, reading shared state that TokenSetter and SessionResetter write. Each
 * check takes the current time as LocalDateTime.now() converted with a UTC offset, the same
 * conversion SessionResetter uses when it marks the authorization token expired.
 */
package Mapeo;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import app.session.AppState;

/**
 * <p>
 * The TokenValidator class is used to check whether session tokens are still active.
 * </p>
 * 
 */
public class TokenValidator {
	/**
     * Used for validation authorization tokens.
     */
    public boolean isAuthTokenValid() {
        Date laFechaActual = Date.from(LocalDateTime.now().toInstant(ZoneOffset.UTC));
        Date laFechaExpiracionDelToken;
        if (AppState.getInstance().authTokenExpiry == null) {
            // A missing expiry is replaced by one minute ago, so a never-set authorization expiry
            // reads as expired.
            laFechaExpiracionDelToken = Date.from(LocalDateTime.now().plusMinutes(-1).toInstant(ZoneOffset.UTC));
        } else {
            laFechaExpiracionDelToken = AppState.getInstance().authTokenExpiry;
        }
        boolean estaActivo;
        // Only a current time strictly after the expiry means expired; at the exact expiry instant
        // the token still counts as active.
        if (laFechaActual.compareTo(laFechaExpiracionDelToken) > 0) {
            estaActivo = false;
        } else {
            estaActivo = true;
        }

        return estaActivo;
    }

    /**
     * Used for validation signature tokens.
     */
    public boolean isSignTokenValid() {
        Date laFechaActual = Date.from(LocalDateTime.now().toInstant(ZoneOffset.UTC));
        Date laFechaExpiracionDelToken = AppState.getInstance().signTokenExpiry;
        boolean estaActivo;
        // A null signature token is inactive whatever its expiry; otherwise the same
        // strictly-after rule decides.
        if (AppState.getInstance().signToken == null) {
            estaActivo = false;
        } else {
            if (laFechaActual.compareTo(laFechaExpiracionDelToken) > 0) {
                estaActivo = false;
            } else {
                estaActivo = true;
            }
        }
        return estaActivo;
    }

    /**
     * Used for validation pending tokens.
     */
    public boolean isPendingTokenValid() {
        Date laFechaActual = Date.from(LocalDateTime.now().toInstant(ZoneOffset.UTC));
        Date laFechaExpiracionDelToken = AppState.getInstance().pendingTokenExpiry;
        boolean estaActivo;
        if (laFechaActual.compareTo(laFechaExpiracionDelToken) > 0) {
            estaActivo = false;
        } else {
            estaActivo = true;
        }
        return estaActivo;
    }
}
