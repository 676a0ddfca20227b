/*
 * Checked exception carrying a message; the Throwable form copies only the cause's message.
 */
package unnamed;

public final class AppException extends Exception {

    public AppException(String msg) {
        super(msg);
    }

    public AppException(Throwable t) {
        super(t.getMessage());
    }
}
