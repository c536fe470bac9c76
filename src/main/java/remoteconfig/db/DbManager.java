/*
 * Stores the SDK's remote config values and shunt records for the whole process. init builds the
 * DbHelper, and every later method returns early with null, false, an empty list or nothing until
 * init has run with a non-null context. Each call takes one of two static locks and hands the SQL
 * to SqliteUtils, which limits every row to the current process name. Exceptions are logged and
 * swallowed, so callers get an empty result instead of a failure.
 */
package remoteconfig.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.tracking2.Logger;
import app.tracking2.SolarEngineUtils;
import app.tracking2.ObjectUtils;

import model.ConfigParam;

public final class DbManager {
    public static final String TAG = "SeDbManager";

    /**
     * remoteConfigLock serializes all access to the remote config table, writes included. shuntLock
     * serializes the shunt table, so work on the two tables can run at the same time.
     */
    public static final Object remoteConfigLock = new Object();
    public static final Object shuntLock = new Object();
    public DbHelper dbHelper;
    public Context context;

    /**
     * The holder's static INSTANCE is built when getInstance first loads this class, and the JVM
     * does that once.
     */
    public static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final DbManager INSTANCE = new DbManager();

        public static DbManager getInstance() {
            return INSTANCE;
        }
    }

    public DbManager() {
    }

    public static DbManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * context is stored before the null check, so calling init with null clears an earlier
     * context. Every other method then returns early, even though dbHelper keeps its old value.
     */
    public synchronized void init(Context context) {
        this.context = context;
        if (ObjectUtils.isNull(context)) {
            Logger.error(TAG, "database init failed,context is null");
            return;
        }
        dbHelper = new DbHelper(context);
    }

    /**
     * Replaces any row with the same name for the current process. tms is stamped when the values
     * are built, so the newest save sorts last in findAllRemoteConfigs.
     */
    public void saveRemoteConfig(ConfigParam configParam) {
        if (configParam == null || context == null || dbHelper == null) {
            return;
        }
        try {
            synchronized (remoteConfigLock) {
                ContentValues value = SqliteUtils.toContentValues(configParam);
                SqliteUtils.upsertRemoteConfig(dbHelper, value);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "rcServerInsert", e);
        }
    }

    /**
     * Returns null when not initialised, when the name is empty, when no row matches for this
     * process, or when the query throws. The finally block closes the cursor even on the early
     * return inside the lock.
     */
    public ConfigParam findOne(String name) {
        if (context == null || dbHelper == null || TextUtils.isEmpty(name)) {
            return null;
        }
        ConfigParam configParam = null;
        Cursor cursor = null;
        try {
            synchronized (remoteConfigLock) {
                cursor = SqliteUtils.findOne(dbHelper, name);
                // hasRows also moves the cursor to its first row, which parseRemoteConfigInfo
                // reads without moving.
                if (!SqliteUtils.hasRows(cursor)) {
                    return null;
                }
                //可用
                if (cursor != null) {
                    configParam = SqliteUtils.parseRemoteConfigInfo(cursor);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "findOne", e);
        } finally {
            SolarEngineUtils.closeCursor(cursor);
        }
        return configParam;
    }

    /**
     * 返回所有配置的 ConfigParam
     *
     * @return 所有配置的 ConfigParam
     */
    public List<ConfigParam> findAllRemoteConfigs() {
        // Never returns null. An empty list covers not initialised, no rows and a failed query
        // alike.
        if (context == null || dbHelper == null) {
            return new ArrayList<>();
        }
        Cursor cursor = null;
        List<ConfigParam> list = new ArrayList<>();
        try {
            synchronized (remoteConfigLock) {
                cursor = SqliteUtils.findAll(dbHelper);
                if (SqliteUtils.hasRows(cursor)) { //可用
                    //查询数据
                    list = SqliteUtils.parseRemoteConfigInfos(cursor);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "findRemoteConfigInfos", e);
        } finally {
            SolarEngineUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 删除所有的 ConfigParam
     */
    public void removeAllRemoteConfigs() {
        if (context == null || dbHelper == null) {
            return;
        }
        try {
            synchronized (remoteConfigLock) {
                // Only rows tagged with the current process name are deleted; rows saved by other
                // processes stay.
                SqliteUtils.removeAllRemoteConfigs(dbHelper);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "rcRemoveAll", e);
        }
    }

    /**
     * subjectId is the shunt table's primary key, so a second insert with the same subjectId fails
     * inside SQLiteDatabase.insert and the first row is kept.
     */
    public void insertShunt(String subjectId, String groupId, String entityId, String appKey) {
        if (context == null || dbHelper == null) {
            return;
        }
        try {
            synchronized (shuntLock) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("subjectId", subjectId);
                contentValues.put("groupId", groupId);
                contentValues.put("entityId", entityId);
                contentValues.put("appkey", appKey);
                SqliteUtils.insertShunt(dbHelper, contentValues);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "insertShunt", e);
        }
    }

    /**
     * Returns true only when this exact subject, group, entity and appkey was recorded for the
     * current process. This method locks the instance as well as shuntLock, while insertShunt
     * takes only shuntLock.
     */
    public synchronized boolean isReportShuntEvent(String subjectId, String groupId, String entityId, String appKey) {
        if (context == null || dbHelper == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            synchronized (shuntLock) {
                // count(*) yields exactly one row whenever the query runs, so hasRows fails only
                // when countShuntEvents returned null after a failed query. A null argument, for
                // example, is rejected at binding and ends here as false.
                cursor = SqliteUtils.countShuntEvents(dbHelper, subjectId, groupId, entityId, appKey);
                if (!SqliteUtils.hasRows(cursor)) {
                    return false;
                }
                //可用
                boolean hasRecorded = false;
                if (cursor != null) {
                    hasRecorded = cursor.getInt(0) > 0;
                }
                return hasRecorded;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isReportShuntEvent", e);
        } finally {
            SolarEngineUtils.closeCursor(cursor);
        }
        return false;

    }
}
