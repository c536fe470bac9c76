/*
 * Runs background work on three thread pools that are built on first use. Each ensure method
 * creates its pool once under the class lock, and each post method calls it first and wraps the
 * task in SafeRunnable so an exception is logged instead of escaping on the pool thread.
 * DiscardPolicy silently drops anything a pool rejects.
 */
package app.tracking2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    public static volatile ThreadPoolExecutor trackerExecutor;
    
    public static volatile ThreadPoolExecutor commonExecutor;
    
    public static volatile ThreadPoolExecutor logReportExecutor;

    public static synchronized void ensureCommonExecutor() {
        if (commonExecutor != null) {
            return;
        }
        
        // No core threads and a SynchronousQueue: each task goes to an idle thread or a new one,
        // and idle threads end after 60 seconds.
        commonExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), (Runnable r) -> new Thread(r, "SolarEngineCommon"), new ThreadPoolExecutor.DiscardPolicy());
    }

    public static synchronized void ensureLogReportExecutor() {
        if (logReportExecutor == null) {
            // One thread with an unbounded queue runs these tasks one at a time, in submission
            // order.
            logReportExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue(), (Runnable r) -> new Thread(r, "SolarEngineTracker"), new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    public static synchronized void ensureTrackerExecutor() {
        if (trackerExecutor == null) {
            // The unbounded queue accepts every task, so the pool keeps to its two core threads
            // and queues the rest.
            trackerExecutor = new ThreadPoolExecutor(2, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue(), (Runnable r) -> new Thread(r, "SolarEngineTracker"), new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    public static void postTracker(Runnable runnable) {
        ensureTrackerExecutor();
        trackerExecutor.execute(new SafeRunnable(runnable, "SolarEngineTracker"));
    }

    public static void postCommon(Runnable runnable) {
        ensureCommonExecutor();
        commonExecutor.execute(new SafeRunnable(runnable, "SolarEngineCommon"));
    }

    public static void postLogReport(Runnable runnable) {
        ensureLogReportExecutor();
        logReportExecutor.execute(new SafeRunnable(runnable, "SolarEngineLogReport"));
    }
}
