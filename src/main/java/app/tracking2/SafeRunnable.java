/*
 * Wraps a task so an Exception it throws is logged under the given name instead of reaching the
 * thread; Errors still propagate, a null task does nothing, and a null name becomes "unKnown".
 */
package app.tracking2;

public class SafeRunnable implements Runnable {
    public static final String TAG = "Runnable";

    public final Runnable task;
    public final String name;

    public SafeRunnable(Runnable task, String name) {
        this.task = task;
        this.name = (name == null ? "unKnown" : name);
    }

    @Override
    public void run() {
        if (task != null) {
            try {
                task.run();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, String.format("Runnable %s run exception", this.name), e);
            }
        }
    }
}
