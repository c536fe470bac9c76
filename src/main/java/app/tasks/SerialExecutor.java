/*
 * Dispatches each runnable to the executor given with it, wrapped in a SerialTaskRunnable. A call
 * made while running is clear sets it and dispatches at once; calls made while it is set join a
 * FIFO queue. runNext is the only place queued tasks leave the queue, and it clears running once
 * the queue is empty.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

@KeepForSdk
public class SerialExecutor {

    public final Object lock = new Object();
    @GuardedBy("lock")
    public boolean running;
    @GuardedBy("lock")
    public final Queue tasks = new ArrayDeque();
    public final AtomicReference executingThread = new AtomicReference();

    @KeepForSdk
    public void checkOnThread() {
        // Fails through Preconditions.checkState unless the calling thread equals the thread
        // stored in executingThread.
        Preconditions.checkState(Thread.currentThread().equals(this.executingThread.get()));
    }

    @KeepForSdk
    public void execute(@NonNull Executor executor, @NonNull Runnable runnable) {
        synchronized (this.lock) {
            if (this.running) {
                this.tasks.add(new QueuedTask(executor, runnable));
                return;
            }
            this.running = true;
        }
        // Dispatch happens outside the lock, so the lock is never held while another executor's
        // code runs.
        executeTask(executor, runnable);
    }

    public final void executeTask(Executor executor, Runnable runnable) {
        try {
            executor.execute(new SerialTaskRunnable(this, runnable));
        } catch (RejectedExecutionException e) {
            // A rejected task is skipped and the queue moves on.
            runNext();
        }
    }

    public final void runNext() {
        QueuedTask next;
        synchronized (this.lock) {
            if (this.tasks.isEmpty()) {
                this.running = false;
                return;
            }
            // Example: with A dispatched, B and C queue; successive runNext calls dispatch B, then
            // C, and a third finds the queue empty and clears running.
            next = (QueuedTask) this.tasks.remove();
        }
        executeTask(next.executor, next.runnable);
    }
}
