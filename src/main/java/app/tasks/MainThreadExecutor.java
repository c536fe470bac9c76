/*
 * Single-instance Executor that posts each runnable to the handler for HandlerProvider's main
 * looper and returns without waiting.
 */
package app.tasks;

import java.util.concurrent.Executor;

import androidx.annotation.NonNull;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @Override
    public final void execute(@NonNull Runnable runnable) {
        HandlerProvider.getHandler(HandlerProvider.getMainLooper()).post(runnable);
    }
}
