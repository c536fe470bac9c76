package remoteconfig.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

/**
 * sdk自有的表结构
 */
public final class DbHelper extends SQLiteOpenHelper {
    public static final String TAG = "SeDbHelper";

    public static final String TABLE_REMOTE_CONFIG = "se_remote_config";
    /**
     * Any increase runs onUpgrade, which drops and recreates both tables and discards every stored
     * config and shunt row.
     */
    public static final int DB_VERSION = 4; // update versionCode when add or change column


    // 远程参数表信息
    public static final String CREATE_REMOTE_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_REMOTE_CONFIG + "(_id integer primary key autoincrement , name text ," +
            "type integer ,data_status integer ,source integer ,value text ,tms integer," +
            "status integer,subject_name text,subject_value text,group_id text,process text,entity_id text )";

    public static final String DROP_REMOTE_CONFIG_TABLE = "drop table if exists " + TABLE_REMOTE_CONFIG;

    /**
     * Keyed only on subjectId, so each subject has one row, whatever its group, entity, appkey or
     * process.
     */
    public static final String CREATE_SHUNT_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "se_shunt(subjectId text primary key , groupId text " +
            ",appkey text ,process text,entityId text )";

    public static final String DROP_SHUNT_TABLE = "drop table if exists se_shunt";

    public DbHelper(Context context) {
        // The database file name is the same as the remote config table name.
        super(context, TABLE_REMOTE_CONFIG, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (ObjectUtils.isNull(db)) {
            Logger.error(TAG, "event table create failed");
            return;
        }
        // onCreate runs once per database file, so the tables are created whether or not the config
        // fetcher is enabled yet.
        db.execSQL(CREATE_REMOTE_CONFIG_TABLE);
        db.execSQL(CREATE_SHUNT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (ObjectUtils.isNull(db)) {
            return;
        }
        // The new version is recorded when this returns, so the tables are replaced whether or not
        // the config fetcher is enabled yet.
        db.execSQL(DROP_REMOTE_CONFIG_TABLE); //清除远程参数的表
        db.execSQL(CREATE_REMOTE_CONFIG_TABLE);
        db.execSQL(DROP_SHUNT_TABLE);
        db.execSQL(CREATE_SHUNT_TABLE);
        // combination_id is cleared together with the recreated tables.
        SharedPrefManager.getInstance().putString("combination_id", "");
    }
}
