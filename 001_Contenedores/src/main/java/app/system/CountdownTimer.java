/*
 * Runs a minutes:seconds countdown and a separate seconds-only warning countdown, one step per
 * call. Callers set minutes, seconds and warningSeconds, then call getRemainingTime or
 * getContinueText once per tick. Each call lowers its counter and returns the text to display.
 * When a counter runs out it raises expired or warningExpired, since expirationEnabled is true and
 * nothing shown changes it.
 */
package app.system;

public class CountdownTimer {
	/**
	 * Public and also readable through isExpired; both are the same field.
	 */
	public boolean expired;
	public boolean warningExpired;

	private boolean expirationEnabled = true;
	private boolean hasTimeLeft;
	private boolean hasWarningTimeLeft;
	private int minutes;
	private int seconds;
	private int warningSeconds;

	/**
	 * The text shows the value after this tick. From 1:00 it borrows a minute and returns "00:59".
	 * From 0:01 it returns "00:00" without expiring; the next call finds 0:0, sets expired, and
	 * returns "00:00" again.
	 */
	public String getRemainingTime() {
		boolean aunQuedaTiempo = true;

		if (aunQuedaTiempo) {
			if (isMinuteRollover(minutes, seconds)) {
				minutes--;
				// 60, not 59, because the decrement below runs in the same call and lands on 59.
				seconds = 60;
			}

			if (!updateTimeLeft(minutes, seconds)) {
				if (expirationEnabled) {
					setExpired(true);
				}
				aunQuedaTiempo = false;
			} else {
				seconds--;
			}
			return formatTime(minutes, seconds);
		}

		return formatTime(minutes, seconds);
	}

	/**
	 * Stops at 1, not 0. From 2 it returns "(1)Continuar"; the next call sees a value of 1 or
	 * less, sets warningExpired, and returns "(1)Continuar" unchanged.
	 */
	public String getContinueText() {
		boolean aunQuedaTiempo = true;

		if (aunQuedaTiempo) {
			if (!updateWarningTimeLeft(warningSeconds)) {
				if (expirationEnabled) {
					setWarningExpired(true);
				}
				aunQuedaTiempo = false;
			} else {
				warningSeconds--;
			}
			return formatContinueLabel(warningSeconds);
		}

		return formatContinueLabel(warningSeconds);
	}

	private String formatTime(int losMinutosRestantes, int losSegundosRestantes) {
		String losMinutosAMostrar = padTwoDigits(losMinutosRestantes);
		String losSegundosAMostrar = padTwoDigits(losSegundosRestantes);
		return losMinutosAMostrar + ":" + losSegundosAMostrar;
	}

	private String formatContinueLabel(int losSegundosRestantes) {
		String losSegundosAMostrar = String.valueOf(losSegundosRestantes);
		return "(" + losSegundosAMostrar + ")Continuar";

	}

	private boolean isMinuteRollover(int losMinutosRestantes, int losSegundosRestantes) {
		boolean hayCambio;
		if (losSegundosRestantes == 0 && losMinutosRestantes > 0) {
			hayCambio = true;
		} else {
			hayCambio = false;
		}
		return hayCambio;
	}

	/**
	 * Only values 0 to 9 get a leading zero, e.g. 5 gives "05"; 10 and above are unchanged.
	 */
	private String padTwoDigits(int elTiempo) {
		String elTiempoAMostrar;
		if (elTiempo > 9) {
			elTiempoAMostrar = String.valueOf(elTiempo);
		} else {
			elTiempoAMostrar = "0" + String.valueOf(elTiempo);
		}
		return elTiempoAMostrar;
	}

	/**
	 * Saves the result in hasTimeLeft so callers can read it after the tick.
	 */
	private boolean updateTimeLeft(int losMinutosRestantes, int losSegundosRestantes) {
		if (losMinutosRestantes <= 0 && losSegundosRestantes <= 0) {
			setHasTimeLeft(false);
		} else {
			setHasTimeLeft(true);
		}
		return hasTimeLeft();

	}

	private boolean updateWarningTimeLeft(int losSegundosRestantes) {
		if (losSegundosRestantes <= 1) {
			setHasWarningTimeLeft(false);
		} else {
			setHasWarningTimeLeft(true);
		}
		return hasWarningTimeLeft();
	}

	public boolean isExpired() {
		return this.expired;
	}

	public boolean isWarningExpired() {
		return this.warningExpired;
	}

	public void setExpired(boolean tiempoExpirado) {
		this.expired = tiempoExpirado;
	}

	public void setWarningExpired(boolean tiempoExpiradoDeLaAdvertencia) {
		this.warningExpired = tiempoExpiradoDeLaAdvertencia;
	}

	public boolean hasTimeLeft() {
		return this.hasTimeLeft;
	}

	public boolean hasWarningTimeLeft() {
		return this.hasWarningTimeLeft;
	}

	public void setHasTimeLeft(boolean aunHayTiempo) {
		this.hasTimeLeft = aunHayTiempo;
	}

	public void setHasWarningTimeLeft(boolean aunHayTiempoDeLaAdvertencia) {
		this.hasWarningTimeLeft = aunHayTiempoDeLaAdvertencia;
	}

	public int getMinutes() {
		return this.minutes;
	}

	public void setMinutes(int losMinutosRestantes) {
		this.minutes = losMinutosRestantes;
	}

	public int getSeconds() {
		return this.seconds;
	}

	public int getWarningSeconds() {
		return this.warningSeconds;
	}

	public void setSeconds(int losSegundosRestantes) {
		this.seconds = losSegundosRestantes;
	}

	public void setWarningSeconds(int losSegundosRestantesDeLaAdvertencia) {
		this.warningSeconds = losSegundosRestantesDeLaAdvertencia;
	}
}
