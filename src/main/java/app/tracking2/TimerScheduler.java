/*
 * Runs one-shot and repeating callbacks on a dedicated HandlerThread, keyed by string task ids
 * held in a concurrent map. scheduleTask registers a TimerTask under its id and posts it with the
 * given delay. cancel removes the entry, flags the task and removes its pending posts.
 */
package app.tracking2;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TimerScheduler {
    public Handler handler;
    public final ConcurrentHashMap<String, TimerTask> tasks = new ConcurrentHashMap<>();

    /**
     * Every callback runs on this thread's looper one at a time, so a slow callback delays the
     * others.
     */
    public void startThread() {
        HandlerThread thread = new HandlerThread("SolarEngineTimer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * 判断定时器是否正在执行
     */
    public boolean isScheduled(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }

        TimerTask task = tasks.get(taskId);

        // A finished one-shot task has no entry, so it reads as not scheduled.
        return task != null && !task.cancelled;
    }

    public void scheduleOnce(long delay, TimerCallback callback) {
        // The id is random and not returned, so the caller cannot cancel this task.
        scheduleTask(UUID.randomUUID().toString(), delay, 0, callback);
    }

    /**
     * startThread must run first, because handler is null until then. A task already scheduled
     * under the same id is cancelled and replaced.
     */
    public void scheduleTask(String taskId, long delay, long interval, TimerCallback callback) {
        if (TextUtils.isEmpty(taskId)) {
            // An empty id is replaced by a random one, so such a task cannot be cancelled by the
            // caller's id.
            taskId = UUID.randomUUID().toString();
        }
        cancel(taskId);

        TimerTask timerTask = new TimerTask(this, taskId, interval, callback);

        // The task is put into the map before it is posted, so isScheduled and cancel can already
        // see it before its first run.
        tasks.put(taskId, timerTask);
        handler.postDelayed(timerTask, delay);
    }

    public void scheduleOnceWithId(String taskId, long delay, TimerCallback callback) {
        scheduleTask(taskId, delay, 0, callback);
    }

    public void cancel(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        TimerTask task = tasks.remove(taskId);
        if (task != null) {
            // The flag matters if cancel comes while run is inside the callback: the repeat post
            // still goes out, but that next run sees cancelled and returns without calling back.
            task.cancel();
            handler.removeCallbacks(task);
        }
    }

    public static class TimerTask implements Runnable {
        public final TimerScheduler scheduler;
        public final String taskId;
        public final long intervalMs;
        public final TimerCallback callback;

        public boolean cancelled = false;

        public TimerTask(TimerScheduler scheduler, String taskId, long intervalMs, TimerCallback callback) {
            this.scheduler = scheduler;
            this.taskId = taskId;
            this.intervalMs = intervalMs;
            this.callback = callback;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) return;
            try {
                callback.onTimeout(taskId);
            } catch (Exception e) {
                Logger.errorWithThrowable("SolarEngineTimer", "Error in timer callback", e);
            }

            // Repeats with a fixed delay measured from the end of the callback. A one-shot task
            // removes its own entry after running, unless a newer task has taken its id.
            if (intervalMs > 0) {
                scheduler.handler.postDelayed(this, intervalMs);
            } else {
                scheduler.tasks.remove(taskId, this);
            }
        }
    }

    public interface TimerCallback {
        void onTimeout(String taskId);
    }
}
