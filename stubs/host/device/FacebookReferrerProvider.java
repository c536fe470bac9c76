package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Stand-in for the install referrer provider of the Facebook app (com.facebook.katana): a query
 * for an app id gives one row, the "meta" object of stubs/data/install-referrer.json, in the
 * columns asked for. launcher.AndroidHost installs it.
 */
public final class FacebookReferrerProvider extends ContentProvider {
    public static final String PACKAGE = "com.facebook.katana";
    public static final String AUTHORITY = "com.facebook.katana.provider.InstallReferrerProvider";

    private final JSONObject meta;

    /** meta: the install's referrer row, as the data file gives it. */
    public FacebookReferrerProvider(JSONObject meta) {
        this.meta = meta;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : projection) {
            row.add(meta.opt(column));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
