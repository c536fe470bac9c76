/*
 * Runs SDK work on two lazily created pools, one for general tasks and one for report tasks. Each
 * pool has exactly four threads named EventLibraryThread and an unbounded queue. Every task is
 * wrapped in SafeRunnable, so an exception is logged instead of escaping into the pool. Once a
 * pool is shut down, later tasks for it are dropped without notice.
 */
package app.tracking;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.tracking2.Logger;

public class TaskExecutor {
    public static final String THREAD_NAME = "EventLibraryThread";
    public static final int CORE_POOL_SIZE = 4;
    public static final int MAX_POOL_SIZE = 4;
    /**
     * Keep-alive applies only to threads above the core size, and core equals max here, so it has
     * no effect.
     */
    public static final long KEEP_ALIVE_MS = 0L;
    public volatile ThreadPoolExecutor reportExecutor;
    public volatile ThreadPoolExecutor mainExecutor;
    public TaskExecutor() {
    }

    /**
     * A null task is a no-op. Only Exception is caught, so an Error still propagates out of run.
     */
    public static final class SafeRunnable implements Runnable {
        public final Runnable task;

        public SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (CursorUtils.isNull(task)) {
                return;
            }
            try {
                task.run();
            } catch (Exception e) {
                Logger.errorWithThrowable("TrackManager", "execute error", e);
            }
        }
    }


    /**
     * With an unbounded queue the pool never grows past four threads and never rejects for lack of
     * room. DiscardPolicy therefore matters only after shutdown.
     */
    public final ThreadPoolExecutor createReportExecutor() {
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_MS,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                r -> new Thread(r, THREAD_NAME),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public final ThreadPoolExecutor createMainExecutor() {
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_MS,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                r -> new Thread(r, THREAD_NAME),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Synchronized so that two callers cannot both see null and create two pools. A shut-down pool
     * makes the task return unrun.
     */
    public synchronized void execute(Runnable task) {
        if (CursorUtils.isNull(mainExecutor)) {
            mainExecutor = createMainExecutor();
        }
        if (mainExecutor.isShutdown()) {
            return;
        }
        mainExecutor.execute(new SafeRunnable(task));
    }


    /**
     * Same lazy creation and shutdown rule as execute, applied to the separate report pool.
     */
    public synchronized void runReportTask(Runnable task) {
        if (CursorUtils.isNull(reportExecutor)) {
            reportExecutor = createReportExecutor();
        }
        if (reportExecutor.isShutdown()) {
            return;
        }
        reportExecutor.execute(new SafeRunnable(task));
    }


}
