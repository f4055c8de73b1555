/*
 * Closes a resource while keeping an earlier failure as the primary one, attaching any close error
 * to it instead of letting it escape.
 */
package app.io;

import app.core2.Failure;

import java.io.Closeable;

public abstract class IoUtils {
    public static final void closeSuppressing(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                // With no prior failure, a close error reaches the caller unchanged through the
                // outer catch.
                if (th == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable e) {
                    Failure.addSuppressed(th, e);
                }
            }
        } catch (Throwable e) {
            // close() may throw a checked exception; pass it on unchanged
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
