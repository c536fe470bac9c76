/*
 * Holds the SQL behind DbManager for the remote config table and the se_shunt table. Each
 * operation opens the database through openReadableDatabase, returns early when
 * SolarEngineUtils.isNotWritable rejects it, and runs between beginTransaction and endTransaction,
 * reaching setTransactionSuccessful only when nothing throws. Every query, insert and delete is
 * filtered by or tagged with SdkCore's current process name, so processes that share the file see
 * only their own rows. Query methods return an open cursor, which the caller passes through
 * hasRows before a parse method and closes afterwards.
 */
package remoteconfig.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.tracking2.Logger;
import app.tracking2.SolarEngineUtils;

import app.tracking3.SdkCore;

import model.ConfigParam;

public class SqliteUtils {
    public static final String TAG = "SQLiteUtils";

    /**
     * 判断cursor是否可用
     *
     * @param cursor cursor
     * @return 是否可用
     */
    public static boolean hasRows(Cursor cursor) {
        // Returns true only for a non-null cursor with at least one row on which moveToFirst
        // succeeds. It leaves the cursor on the first row, which both parse methods rely on
        // because they read the current row before moving. A failure in getCount is logged and
        // counts as no rows.
        try {
            if (cursor != null && cursor.getCount() > 0) {
                boolean move = cursor.moveToFirst();
                if (move) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "checkCursorAvailable", e);
        }
        return false;
    }

    /**
     * 单个开关值model 变成contentValues
     *
     * @param configParam 单个开关值的model表示
     * @return model 所对应的的 ContentValue表示
     */
    public static ContentValues toContentValues(ConfigParam configParam) {
        // The process column is not set here; upsertRemoteConfig adds it. A null ConfigParam gives
        // empty values, and an exception partway leaves only the columns put before it.
        ContentValues cv = new ContentValues();
        if (configParam != null) {
            try {
                cv.put("name", configParam.name);
                cv.put("type", configParam.type);
                cv.put("value", String.valueOf(configParam.value));
                cv.put("source", configParam.source);
                cv.put("data_status", configParam.dataStatus);
                // tms records when the values were built on this device. findAll sorts on it, so
                // older saves come first.
                cv.put("tms", System.currentTimeMillis());
                cv.put("subject_name", configParam.subjectName);
                cv.put("subject_value", configParam.subjectValue);
                cv.put("group_id", configParam.groupId);
                cv.put("entity_id", configParam.entityId);
                cv.put("status", configParam.status);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "createRemoteConfigContentValues", e);
            }
        }
        return cv;
    }

    /**
     * 根据开关名查询单个数据
     */
    public static Cursor findOne(DbHelper dbHelper, String name) {
        Cursor cursor = null;
        // Returns null, which hasRows treats as no rows, when the database cannot be opened or the
        // query throws.
        SQLiteDatabase db = openReadableDatabase(dbHelper);
        if (SolarEngineUtils.isNotWritable(db)) {
            return null;
        }
        SolarEngineUtils.beginTransaction(db);
        try {
            // Matching on both name and process means a name saved by another process is not found
            // here.
            String sql = "SELECT * FROM " + DbHelper.TABLE_REMOTE_CONFIG + " WHERE name = ? and process = ?";
            cursor = db.rawQuery(sql, new String[]{name, SdkCore.getInstance().getProcessName()}, null);
            SolarEngineUtils.setTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "findOne", e);
        } finally {
            SolarEngineUtils.endTransaction(db);
        }
        return cursor;
    }

    /**
     * 返回所有开关数据的cursor
     */
    public static Cursor findAll(DbHelper dbHelper) {
        Cursor cursor = null;
        SQLiteDatabase db = openReadableDatabase(dbHelper);
        if (SolarEngineUtils.isNotWritable(db)) {
            return null;
        }
        SolarEngineUtils.beginTransaction(db);
        try {
            // 查询全部数据
            String sql = "SELECT * FROM " + DbHelper.TABLE_REMOTE_CONFIG + " WHERE process = ? ORDER BY tms ASC";
            // Ascending tms puts the earliest-saved rows first in the list that
            // parseRemoteConfigInfos builds.
            cursor = db.rawQuery(sql, new String[]{SdkCore.getInstance().getProcessName()}, null);
            SolarEngineUtils.setTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "findRemoteConfigInfos", e);
        } finally {
            SolarEngineUtils.endTransaction(db);
        }
        return cursor;
    }

    public static SQLiteDatabase openReadableDatabase(DbHelper dbHelper) {
        if (dbHelper == null) {
            return null;
        }
        try {
            // SQLiteOpenHelper's getReadableDatabase normally returns the same database it opens
            // for writing, so the write methods use this too. The first call may run
            // DbHelper.onCreate or onUpgrade. Any failure is logged and gives null.
            return dbHelper.getReadableDatabase();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getTableSize", e);
        }
        return null;
    }

    public static void insertShunt(DbHelper dbHelper, ContentValues cv) {
        SQLiteDatabase db = openReadableDatabase(dbHelper);
        if (SolarEngineUtils.isNotWritable(db)) {
            return;
        }
        SolarEngineUtils.beginTransaction(db);
        try {
            // The caller's ContentValues gains a process entry, which ties the record to this
            // process for countShuntEvents.
            cv.put("process", SdkCore.getInstance().getProcessName());
            // A clash on the subjectId primary key makes insert return -1 instead of throwing, so
            // setTransactionSuccessful is still reached and the earlier row stays.
            db.insert("se_shunt", null, cv);
            SolarEngineUtils.setTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "insertShunt", e);
        } finally {
            SolarEngineUtils.endTransaction(db);
        }

    }

    public static Cursor countShuntEvents(DbHelper dbHelper, String subjectId, String groupId, String entityId, String appkey) {
        Cursor cursor = null;
        SQLiteDatabase db = openReadableDatabase(dbHelper);
        if (SolarEngineUtils.isNotWritable(db)) {
            return null;
        }
        SolarEngineUtils.beginTransaction(db);
        try {
            // All five values must match, so the same subject recorded under another group,
            // entity, appkey or process counts as zero. The caller reads the single count from
            // column 0.
            String sql = "SELECT count(*) FROM se_shunt WHERE subjectId = ? AND groupId = ? AND entityId = ? AND appkey = ? AND process = ?";
            cursor = db.rawQuery(sql, new String[]{subjectId, groupId, entityId, appkey, SdkCore.getInstance().getProcessName()}, null);
            SolarEngineUtils.setTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isReportShuntEvent", e);
        } finally {
            SolarEngineUtils.endTransaction(db);
        }
        return cursor;
    }

    /**
     * 用单个开关cursor初始化一个开关ConfigParam对象
     *
     * @param cursor 指向单个开关数据的cursor或者是数据库中查询到的cursor
     * @return 开关ConfigParam对象
     */
    public static ConfigParam parseRemoteConfigInfo(Cursor cursor) {
        // Reads the row the cursor is already on and never moves it, so hasRows must have
        // positioned it first. If a column is missing, the object comes back with only the fields
        // read before it. tms, process and _id are not read.
        ConfigParam configParam = new ConfigParam();
        try {
            configParam.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            configParam.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            configParam.dataStatus = cursor.getInt(cursor.getColumnIndexOrThrow("data_status"));
            configParam.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            configParam.source = cursor.getInt(cursor.getColumnIndexOrThrow("source"));
            configParam.subjectName = cursor.getString(cursor.getColumnIndexOrThrow("subject_name"));
            configParam.subjectValue = cursor.getString(cursor.getColumnIndexOrThrow("subject_value"));
            configParam.groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
            configParam.entityId = cursor.getString(cursor.getColumnIndexOrThrow("entity_id"));
            configParam.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "parseRemoteConfigInfo", e);
        }
        return configParam;
    }

    /**
     * 用查询全部开关的cursor初始化开关列表
     *
     * @param cursor 指向开关表所有开关数据的cursor
     * @return 包含所有开关值的List
     */
    public static List<ConfigParam> parseRemoteConfigInfos(Cursor cursor) {
        ConfigParam configParam;
        List<ConfigParam> list = new ArrayList<>();
        try {
            // The do-while reads the current row before moving, so the cursor must start on the
            // first row. A row that throws midway is not added, but the rows parsed before it are
            // still returned.
            do {
                configParam = new ConfigParam();
                configParam.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                configParam.dataStatus = cursor.getInt(cursor.getColumnIndexOrThrow("data_status"));
                configParam.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                configParam.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                configParam.source = cursor.getInt(cursor.getColumnIndexOrThrow("source"));
                configParam.subjectName = cursor.getString(cursor.getColumnIndexOrThrow("subject_name"));
                configParam.subjectValue = cursor.getString(cursor.getColumnIndexOrThrow("subject_value"));
                configParam.groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
                configParam.entityId = cursor.getString(cursor.getColumnIndexOrThrow("entity_id"));
                configParam.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                list.add(configParam);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "parseRemoteConfigInfo", e);
        }
        return list;
    }

    /**
     * 删除当前进程的所有开关数据
     */
    public static void removeAllRemoteConfigs(DbHelper dbHelper) {
        SQLiteDatabase db = openReadableDatabase(dbHelper);
        if (SolarEngineUtils.isNotWritable(db)) {
            return;
        }
        SolarEngineUtils.beginTransaction(db);
        try {
            // Only this process's rows are deleted; se_shunt is left as it is.
            String deleteData = "delete from " + DbHelper.TABLE_REMOTE_CONFIG + " where process = ?";
            db.execSQL(deleteData, new String[]{SdkCore.getInstance().getProcessName()});
            SolarEngineUtils.setTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "rcRemoveAll", e);
        } finally {
            SolarEngineUtils.endTransaction(db);
        }
    }

    /**
     * 写入单个开关，已存在同名开关时先删除再插入
     */
    public static void upsertRemoteConfig(DbHelper dbHelper, ContentValues value) {
        if (value == null) {
            return;
        }
        SQLiteDatabase db = openReadableDatabase(dbHelper);
        if (SolarEngineUtils.isNotWritable(db)) {
            return;
        }
        SolarEngineUtils.beginTransaction(db);
        Cursor cursor = null;
        try {
            String sql = "select * from " + DbHelper.TABLE_REMOTE_CONFIG + " where name = ? and process = ?";
            // A null name makes the binding throw, which is logged, and nothing is written.
            cursor = db.rawQuery(sql, new String[]{value.getAsString("name"), SdkCore.getInstance().getProcessName()});
            if (cursor != null) {
                cursor.moveToNext();
                // getCount gives the number of matching rows whatever the cursor position: 1 when
                // this process has saved this name before, 0 otherwise.
                if (cursor.getCount() > 0) {
                    //删除历史数据，完成更新功能
                    String deleteData = "delete from " + DbHelper.TABLE_REMOTE_CONFIG + " where name = ? and process = ?";
                    // Deleting and then inserting replaces the row with a new _id instead of
                    // updating it in place. Both steps run inside the transaction begun above.
                    db.execSQL(deleteData, new String[]{value.getAsString("name"), SdkCore.getInstance().getProcessName()});
                }
                // process is added after the lookup, so every stored row carries the current
                // process name that all reads and deletes filter on.
                value.put("process", SdkCore.getInstance().getProcessName());
                db.insert(DbHelper.TABLE_REMOTE_CONFIG, null, value);
            }
            SolarEngineUtils.setTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "rcServerInsert", e);
        } finally {
            SolarEngineUtils.endTransaction(db);
            SolarEngineUtils.closeCursor(cursor);
        }
    }
}
