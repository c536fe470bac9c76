package app.tracking2;

public class SafeRunnable implements Runnable {
    public static final String TAG = "Runnable";

    public final Runnable task;
    public final String name;

    public SafeRunnable(Runnable t, String n) {
        this.task = t;
        this.name = (n == null ? "unKnown" : n);
    }

    @Override
    public void run() {
        // A null task does nothing.
        if (task != null) {
            try {
                // Only Exception is caught and logged; an Error still reaches the executor thread.
                task.run();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, String.format("Runnable %s run exception", this.name), e);
            }
        }
    }
}
