/*
 * Holds a Runnable together with the Executor it must later run on, so a serial queue can keep
 * both until the task's turn comes.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * A task waiting in a SerialExecutor's queue, with the executor it is to run on.
 */
final class QueuedTask {
    final Executor executor;
    final Runnable runnable;

    QueuedTask(Executor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }
}
