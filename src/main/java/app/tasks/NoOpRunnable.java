/*
 * Runnable whose run does nothing, for callers that need an empty action.
 */
package app.tasks;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
