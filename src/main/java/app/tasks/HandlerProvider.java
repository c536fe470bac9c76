/*
 * Static helpers that return the main Looper and build a new Handler bound to a given Looper; the
 * private constructor means no instance is ever made.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives the main looper and a handler on a looper.
 */
final class HandlerProvider {
    private HandlerProvider() {
    }

    static Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    static Handler getHandler(Looper looper) {
        return new Handler(looper);
    }
}
