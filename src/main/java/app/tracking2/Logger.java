/*
 * Static logging front end that sends each message to logcat under an "SE."-prefixed tag and, when
 * file logging is on, to FileLogger. Before init runs, lines meant for the file are held in a
 * bounded in-memory buffer; init then either hands the buffer to FileLogger or discards it,
 * depending on enableWriteDisk. Debug output to logcat follows an optional shared AtomicBoolean
 * switch, while debug lines still go to the file when that switch is off.
 */
package app.tracking2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Logger {
    /**
     * This is a cached copy of debugSwitch, used on its own when no switch has been set.
     */
    public static boolean debugEnabled;
    public static AtomicBoolean debugSwitch;
    public static boolean fileEnabled;
    /**
     * Example: the tag "DatabaseRestore" becomes "SE.DatabaseRestore".
     */
    public static final String FORMAT_TAG = "SE.%s";
    private static final String SEPARATOR = "\n";

    // 日志级别常量
    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_INFO = "INFO";
    private static final String LEVEL_WARN = "WARN";
    private static final String LEVEL_ERROR = "ERROR";

    // 临时日志缓冲区
    public static final List<BufferedLog> bufferedLogs = new ArrayList<>();
    public static final int MAX_BUFFERED_LOGS = 1000;

    public static boolean initialized = false;

    /**
     * 临时日志条目
     */
    public static class BufferedLog {
        public final String level;
        public final String tag;
        public final String message;
        /**
         * Milliseconds since the epoch, recorded when the entry is buffered.
         */
        public final long timestamp;

        public BufferedLog(String level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.timestamp = System.currentTimeMillis();
        }
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(String.format(FORMAT_TAG, tag), message);
        }
        // The file write does not depend on the debug switch.
        write(LEVEL_DEBUG, tag, message);
    }

    public static void debugWithThrowable(String tag, String message, Throwable e) {
        if (isDebugEnabled()) {
            Log.d(String.format(FORMAT_TAG, tag), message, e);
        }
        // The stack trace follows a newline, so the file receives the full trace under the
        // message.
        write(LEVEL_DEBUG, tag, message + SEPARATOR + Log.getStackTraceString(e));
    }

    public static void error(String tag, String message) {
        Log.e(String.format(FORMAT_TAG, tag), message);
        write(LEVEL_ERROR, tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable e) {
        Log.e(String.format(FORMAT_TAG, tag), message, e);
        write(LEVEL_ERROR, tag, message + SEPARATOR + Log.getStackTraceString(e));
    }

    /**
     * 将临时日志写入文件并清空缓冲区
     */
    public static void flushBuffer() {
        // The lock is held while every entry is queued, so no new entry can be buffered or cleared
        // part-way through.
        synchronized (bufferedLogs) {
            if (bufferedLogs.isEmpty()) {
                return;
            }

            for (BufferedLog bufferedLog : bufferedLogs) {
                try {
                    // Tags were already formatted when buffered, so they are passed as they are.
                    // If FileLogger's init failed, these lines are dropped, yet the buffer is
                    // still cleared below.
                    FileLogger.getInstance().log(bufferedLog.level, bufferedLog.tag, bufferedLog.message);
                } catch (Exception e) {
                    Log.e(String.format(FORMAT_TAG, "Logger"), "Failed to flush temp log", e);
                }
            }

            bufferedLogs.clear();
        }
    }

    /**
     * 在日志系统就绪后刷新临时日志
     */
    public static void flushBufferIfReady() {
        if (initialized && fileEnabled) {
            flushBuffer();
        }
    }

    /**
     * 获取当前日志文件路径
     */
    public static String getLogFilePath() {
        return FileLogger.getInstance().getCurrentLogPath();
    }

    /**
     * 获取临时日志数量
     */
    public static int getBufferedCount() {
        synchronized (bufferedLogs) {
            return bufferedLogs.size();
        }
    }

    /**
     * 获取日志目录路径
     */
    public static String getLogDirectory() {
        return FileLogger.getInstance().getLogDirectoryPath();
    }

    /**
     * 获取日志系统状态信息
     */
    public static String getLogStatus() {
        return FileLogger.getInstance().getStatusMessage();
    }

    public static void info(String tag, String message) {
        Log.i(String.format(FORMAT_TAG, tag), message);
        write(LEVEL_INFO, tag, message);
    }

    public static boolean isDebugEnabled() {
        if (debugSwitch != null) {
            // The cache is refreshed from the switch on each call, so toggling the shared
            // AtomicBoolean takes effect on the next debug call.
            debugEnabled = debugSwitch.get();
        }

        return debugEnabled;
    }

    /**
     * 检查日志系统是否就绪
     */
    public static boolean isFileLoggingReady() {
        return FileLogger.getInstance().isReady();
    }

    /**
     * Check if logger is initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Initialize logger
     *
     * @param enableWriteDisk   true to enable disk write, false to disable
     * @param appContext Application context (required when enabling disk write)
     */
    public static void init(boolean enableWriteDisk, Context appContext) {
        // Both flags are set before FileLogger starts. From here on, write no longer buffers lines
        // and either sends them to the file or drops them.
        fileEnabled = enableWriteDisk;
        initialized = true;

        if (enableWriteDisk && appContext != null) {
            FileLogger.getInstance().init(appContext.getApplicationContext());
            flushBuffer(); // Flush temp logs after initialization
        } else {
            // Clear temp logs and don't write
            clearBuffer();
        }
    }

    /**
     * Clear temp log buffer
     */
    public static void clearBuffer() {
        synchronized (bufferedLogs) {
            bufferedLogs.clear();
        }
    }

    /**
     * 清空所有日志文件
     */
    public static void clearFileLogs() {
        FileLogger.getInstance().clearLogs();
    }

    /**
     * 关闭日志系统
     */
    public static void shutdown() {
        FileLogger.getInstance().shutdown();
    }

    public static void setDebugSwitch(AtomicBoolean debugSwitch) {
        Logger.debugSwitch = debugSwitch;
    }

    public static void warn(String tag, String message) {
        Log.w(String.format(FORMAT_TAG, tag), message);
        write(LEVEL_WARN, tag, message);
    }

    public static void write(String level, String tag, String message) {
        // Before init, lines are buffered with their formatted tag; after init with file logging
        // off, they reach logcat only.
        if (!initialized) {
            bufferLog(level, String.format(FORMAT_TAG, tag), message);
            return;
        }

        if (!fileEnabled) {
            return;
        }

        try {
            FileLogger.getInstance().log(level, String.format(FORMAT_TAG, tag), message);
        } catch (Exception e) {
            Log.e(String.format(FORMAT_TAG, "Logger"), "Failed to write log to file", e);
        }
    }

    public static void bufferLog(String level, String formattedTag, String message) {
        synchronized (bufferedLogs) {
            // Example: when the 1001st entry arrives, the oldest entry is removed first, so only
            // the newest 1000 are kept.
            if (bufferedLogs.size() >= MAX_BUFFERED_LOGS) {
                bufferedLogs.remove(0);
            }

            bufferedLogs.add(new BufferedLog(level, formattedTag, message));
        }
    }
}
