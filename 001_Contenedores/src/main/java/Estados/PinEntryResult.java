/*
 * Declares no constants, so values() returns an empty array and nothing references one.
 */
package Estados;

public enum PinEntryResult {
}
