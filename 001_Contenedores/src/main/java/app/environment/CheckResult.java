/*
 * Holds one requirement check's outcome: pass flag plus message.
 */
package app.environment;

public class CheckResult {

	public boolean passed;
	public String message;
}
