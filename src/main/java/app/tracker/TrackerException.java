/*
 * Checked exception type that adds no fields or behaviour of its own.
 */
package app.tracker;

public class TrackerException extends Exception {
}
