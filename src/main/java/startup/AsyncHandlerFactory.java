/*
 * Gives a Handler bound to the given looper through Handler.createAsync, so its messages are
 * asynchronous.
 */
package startup;

import android.os.Handler;
import android.os.Looper;

/**
 * Makes handlers whose messages are not held back by sync barriers (API 28 and later).
 */
public final class AsyncHandlerFactory {

    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
