/*
 * Wraps one queued task for its SerialExecutor. While the task runs, the executor's
 * executingThread holds the current thread. Afterwards the field is cleared and runNext is called,
 * so tasks run one after another.
 */
package app.tasks;

/**
 * Runs one task of a SerialExecutor, marked as its executing thread meanwhile, then hands the
 * queue on to the next task.
 */
final class SerialTaskRunnable implements Runnable {
    private final SerialExecutor serialExecutor;
    private final Runnable task;

    SerialTaskRunnable(SerialExecutor serialExecutor, Runnable task) {
        this.serialExecutor = serialExecutor;
        this.task = task;
    }

    @Override
    public void run() {
        serialExecutor.executingThread.set(Thread.currentThread());
        try {
            task.run();
        } finally {
            // This cleanup sits in finally, so a task that throws still clears the thread mark and
            // still hands the queue on.
            serialExecutor.executingThread.set(null);
            serialExecutor.runNext();
        }
    }
}
