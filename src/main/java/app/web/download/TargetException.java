/*
 * Thrown when a target or temp file cannot be reserved, with or without a cause.
 */
package app.web.download;

public class TargetException extends Exception {
    public TargetException() {
        super();
    }
    public TargetException(Throwable cause) {
        super(cause);
    }
}
