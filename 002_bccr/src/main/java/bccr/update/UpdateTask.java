/*
 * Performs one update and returns the resulting client version, or throws on failure.
 */
package bccr.update;

public interface UpdateTask {
    int performUpdate() throws Exception;
}
