/*
 * Writes timestamped log lines to files in a SolarEngine folder under the app's external files
 * directory, through one shared instance. init must succeed first: it resolves and creates the
 * folder, prunes older files, creates a new file named after the current time, and only then sets
 * initialized. log queues each line on a single-thread executor. The synchronized writeLog checks
 * the file, rotates it once it reaches the size cap, and appends the line. Rotation renames the
 * full file with a _history suffix, creates a fresh file and prunes again.
 */
package app.tracking2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志工具类
 */
public class FileLogger {
    public static final String TAG = "SESDK.FLogger";

    public static final String DIR_NAME = "SolarEngine";
    public static final String FILE_PREFIX = "solar_engine_";
    public static final String FILE_SUFFIX = ".log";
    /**
     * This equals 1,048,576 bytes. The size is checked before appending, so a file can end up
     * larger than this by the last line written to it.
     */
    public static final long MAX_FILE_SIZE = 1 * 1024 * 1024L; // 1MB
    public static final int FIRST_OLD_FILE_INDEX = 1;      // 保留最新的历史文件，从索引1开始删除

    public static final String LEVEL_DEBUG = "DEBUG";
    public static final String LEVEL_INFO = "INFO";
    public static final String LEVEL_WARN = "WARN";
    public static final String LEVEL_ERROR = "ERROR";

    public static FileLogger instance;

    public File logDirectory;
    public File currentLogFile;
    public boolean initialized = false;
    /**
     * A single worker thread writes queued lines in the order log submitted them.
     */
    public ExecutorService writerExecutor = Executors.newSingleThreadExecutor();
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static FileLogger getInstance() {
        if (instance != null) return instance;
        synchronized (FileLogger.class) {
            if (instance == null) instance = new FileLogger();
        }
        return instance;
    }

    /**
     * 写入日志到文件
     */
    public final synchronized void writeLog(String level, String tag, String message) {
        try {
            // If the file was deleted or became read-only, the line is dropped; the file is not
            // recreated here.
            if (!isCurrentFileWritable()) {
                Log.w(TAG, "Log file is not writable, skipping log write");
                return;
            }

            // Example: a file at exactly 1,048,576 bytes is rotated before the next line, and that
            // line goes to the new file.
            if (currentLogFile.length() >= MAX_FILE_SIZE) {
                if (!rotateLogFile()) { // 文件满时主动切割
                    Log.w(TAG, "Failed to rotate log file, skipping log write");
                    return;
                }
            }

            String logLine = formatLine(level, tag, message);
            appendToFile(logLine);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write log to file", e);
        }
    }

    /**
     * 删除旧日志文件
     */
    public final void deleteOldLogs() {
        // The filter skips the current file by name. When currentLogFile is null, every file with
        // the prefix is a candidate.
        File[] logFiles = logDirectory.listFiles((dir, name) -> name.startsWith(FILE_PREFIX)
                && (currentLogFile == null || !name.equals(currentLogFile.getName())));
        // listFiles returns null when the directory is missing or cannot be read.
        if (logFiles == null) return;

        // Newest first by modification time. Everything after index 0 is deleted, so one older
        // file (a history file or an earlier session's log) survives next to the current log.
        // The current log is never matched here.
        Arrays.sort(logFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));

        if (logFiles.length > FIRST_OLD_FILE_INDEX) {
            // Example: with three older files sorted newest first, indices 1 and 2 are deleted and
            // index 0 is kept.
            for (int i = FIRST_OLD_FILE_INDEX; i < logFiles.length; i++) {
                if (logFiles[i].delete()) {
                    Log.i(TAG, "Deleted old log file: " + logFiles[i].getName());
                }
            }
        }
    }

    /**
     * 清空所有日志文件
     */
    public synchronized void clearLogs() {
        // This method shares the instance lock with writeLog, so no write runs while files are
        // being deleted and replaced.
        if (logDirectory == null || !logDirectory.exists()) {
            return;
        }

        // Unlike deleteOldLogs, the current file is included, so the createLogFile call below is
        // what lets writing continue afterwards.
        File[] logFiles = logDirectory.listFiles((dir, name) -> name.startsWith(FILE_PREFIX));
        if (logFiles != null) {
            for (File file : logFiles) {
                if (file.delete()) {
                    Log.i(TAG, "Deleted log file: " + file.getName());
                }
            }
        }

        createLogFile();
    }

    /**
     * 确保目录存在并可写
     */
    public final boolean ensureDirectory(File dir) {
        try {
            // An existing path that is a regular file or not writable fails here; it is not
            // replaced.
            if (dir.exists()) {
                return dir.isDirectory() && dir.canWrite();
            }
            return dir.mkdirs() && dir.canWrite();
        } catch (Exception e) {
            Log.e(TAG, "Failed to create log directory", e);
            return false;
        }
    }

    /**
     * 创建日志文件
     */
    public final boolean createLogFile() {
        try {
            // Names have one-second precision, so two calls within the same second resolve to the
            // same file, which is then reused because it already exists.
            String timestamp = fileNameFormat.format(new Date());
            String fileName = FILE_PREFIX + timestamp + FILE_SUFFIX;
            currentLogFile = new File(logDirectory, fileName);

            if (!currentLogFile.exists()) {
                if (!currentLogFile.createNewFile()) {
                    Log.e(TAG, "Failed to create log file: " + currentLogFile.getAbsolutePath());
                    return false;
                }
            }

            if (!currentLogFile.canWrite()) {
                Log.e(TAG, "Log file is not writable: " + currentLogFile.getAbsolutePath());
                return false;
            }

            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to create log file", e);
            return false;
        }
    }

    /**
     * 格式化日志行
     */
    public final String formatLine(String level, String tag, String message) {
        String timestamp = timestampFormat.format(new Date());
        // Produces "[timestamp] [level] [tag] message" ending in a newline, so each call adds
        // exactly one line.
        return String.format("[%s] [%s] [%s] %s\n", timestamp, level, tag, message);
    }

    /**
     * 获取当前日志文件路径
     */
    public String getCurrentLogPath() {
        return currentLogFile != null ? currentLogFile.getAbsolutePath() : null;
    }

    /**
     * 获取日志目录路径
     */
    public String getLogDirectoryPath() {
        return logDirectory != null ? logDirectory.getAbsolutePath() : null;
    }

    /**
     * 获取日志状态信息
     */
    public String getStatusMessage() {
        // Checks run in order, and the first failing condition is the one reported.
        if (!initialized) {
            return "File logging not initialized";
        }

        if (currentLogFile == null) {
            return "Current log file is null";
        }

        if (!currentLogFile.exists()) {
            return "Current log file does not exist: " + currentLogFile.getAbsolutePath();
        }

        if (!currentLogFile.canWrite()) {
            return "Current log file is not writable: " + currentLogFile.getAbsolutePath();
        }

        return String.format(Locale.US, "File logging is available. File: %s, Size: %d bytes",
                currentLogFile.getAbsolutePath(), currentLogFile.length());
    }

    /**
     * 获取日志目录（应用专属外部存储）
     */
    public final File getLogDirectory(Context context) {
        try {
            // getExternalFilesDir(null) returns null when shared storage is not available.
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir == null) {
                Log.e(TAG, "External files directory is null");
                return null;
            }

            return new File(externalDir, DIR_NAME);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get log directory", e);
            return null;
        }
    }

    /**
     * 初始化日志系统
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        context = context.getApplicationContext();

        // Below Android 10 (API 29) init returns without setting initialized, so log drops every
        // line.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.d(TAG, "Android 10+ doesn't need storage permission, systems below 10 don't support this feature");
            return;
        }

        logDirectory = getLogDirectory(context);
        if (logDirectory == null) {
            Log.e(TAG, "Failed to get log directory");
            return;
        }

        if (!ensureDirectory(logDirectory)) {
            Log.e(TAG, "Failed to create log directory: " + logDirectory.getAbsolutePath());
            return;
        }

        // Prunes older files before the new file is created, keeping at most one of them.
        deleteOldLogs();

        // Any failure leaves initialized false, so a later init call tries the whole setup again.
        if (!createLogFile()) {
            Log.e(TAG, "Failed to create log file");
            return;
        }

        // A writer stopped by shutdown is replaced, so log can queue writes again.
        if (writerExecutor.isShutdown()) {
            writerExecutor = Executors.newSingleThreadExecutor();
        }

        initialized = true;
        Log.i(TAG, "File logger initialized, log directory: " + logDirectory.getAbsolutePath());
    }

    /**
     * 检查日志系统是否就绪
     */
    public boolean isReady() {
        return initialized && currentLogFile != null && isCurrentFileWritable();
    }

    /**
     * 检查当前文件是否可写
     */
    public final boolean isCurrentFileWritable() {
        return currentLogFile != null &&
                currentLogFile.exists() &&
                currentLogFile.canWrite();
    }

    /**
     * 轮转日志文件（重命名为历史文件并创建新文件）
     */
    public final boolean rotateLogFile() {
        // Returning false here makes writeLog skip the pending line.
        if (currentLogFile == null || !currentLogFile.exists()) {
            return false;
        }

        try {
            // 重命名为历史文件
            String newRotatedFileName = currentLogFile.getName().replace(FILE_SUFFIX, "_history" + FILE_SUFFIX);
            File newRotatedFile = new File(logDirectory, newRotatedFileName);
            if (currentLogFile.renameTo(newRotatedFile)) {
                Log.i(TAG, "Log file rotated: " + newRotatedFile.getName());
            } else {
                // A failed rename is only logged; a new file is still created below.
                Log.w(TAG, "Failed to rename log file for rotation");
            }

            if (!createLogFile()) {
                Log.e(TAG, "Failed to create new log file after rotation");
                return false;
            }

            // Pruning runs after the new file exists, so the newly renamed history file is
            // excluded as current no longer and, normally being the newest older file, is the one
            // kept.
            deleteOldLogs();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to rotate log file", e);
            return false;
        }
    }

    /**
     * 关闭日志系统
     */
    public void shutdown() {
        // ExecutorService.shutdown lets already-queued writes finish but accepts no new ones;
        // clearing initialized makes log return before it reaches the executor.
        if (writerExecutor != null && !writerExecutor.isShutdown()) {
            writerExecutor.shutdown();
        }
        initialized = false;
    }

    public void log(String level, String tag, String message) {
        // Lines logged before init succeeds, or after shutdown, are dropped here.
        if (!initialized || currentLogFile == null) {
            return;
        }

        if (level == null || tag == null || message == null) {
            Log.w(TAG, "Invalid log parameters: level=" + level + ", tag=" + tag + ", message=" + message);
            return;
        }

        writerExecutor.execute(() -> this.writeLog(level, tag, message));
    }

    /**
     * 写入日志行到文件
     */
    public final void appendToFile(String logLine) throws IOException {
        // The file is opened in append mode and closed after every line, so no handle stays open
        // between writes.
        try (FileWriter fw = new FileWriter(currentLogFile, true);
             PrintWriter pw = new PrintWriter(fw)) {

            pw.print(logLine);
            pw.flush();
        }
    }
}
