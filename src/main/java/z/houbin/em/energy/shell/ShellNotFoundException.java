package z.houbin.em.energy.shell;

import java.io.IOException;

/**
 * Exception for cases when the shell is not available.
 */
public class ShellNotFoundException extends IOException {
    /**
     * Constructor
     *
     * @param detailMessage the detailed message for the exception.
     */
    public ShellNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructor
     *
     * @param detailMessage the detailed message for the exception.
     * @param throwable     the source throwable parent of this exception
     */
    public ShellNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
