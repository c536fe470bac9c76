/*
 * Keeps one app set id per process in a lazily made singleton. The id is read back from
 * SharedPrefManager. Play services is asked only when ids may be reported and none is stored. Any
 * non-empty answer is saved to memory, to preferences and to the JavaScript bridge. init returns
 * without retrying when SdkCore forbids ids, so it should run once SdkCore can answer
 * canReportIds.
 */
package app.appset;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.appset.AppSet;

import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;
import app.tracking3.SdkCore;
import common.ReflectUtil;
import util.H5BridgeUtil;

/**
 * The app set id (_appset_id), read through Google Play services and kept in memory and in
 * SharedPrefManager ("appset_id").
 */
public class AppSetIdManager {
    public static final String TAG = "AppSetIdManager";
    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    public static volatile AppSetIdManager instance;
    public volatile String appSetId;

    public static AppSetIdManager getInstance() {
        if (instance == null) {
            synchronized (AppSetIdManager.class) {
                if (instance == null) {
                    instance = new AppSetIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * True when the Play services app set client is on the class path.
     */
    public boolean isSupported() {
        return ReflectUtil.getCachedClass("com.google.android.gms.appset.AppSet") != null;
    }

    /**
     * Asks Play services for the id unless ids may not be reported or it is already known; the
     * answer arrives on Play services' own thread.
     */
    public void init(Context context) {
        // getCachedAppSetId also loads the stored id into appSetId, so a call after a successful
        // save returns here without asking Play services.
        if (context == null || !isSupported() || !SdkCore.getInstance().canReportIds()
                || !TextUtils.isEmpty(getCachedAppSetId())) {
            return;
        }
        try {
            AppSet.getClient(context).getAppSetIdInfo()
                    .addOnSuccessListener(info -> save(info.getId()))
                    .addOnFailureListener(e -> Logger.debug(TAG, "getAppSetIdInfo failed: " + e));
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getAppSetIdInfo error", e);
        }
    }

    public final void save(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Memory is set first so getCachedAppSetId answers at once; an empty id was already
        // dropped, so a stored id is never overwritten with nothing.
        appSetId = id;
        SharedPrefManager.getInstance().putString("appset_id", id);
        H5BridgeUtil.sendToJs("_appset_id", id);
    }

    public String getCachedAppSetId() {
        // An empty field is refilled from preferences; if that is empty too, the empty string
        // stays and the next call reads preferences again.
        if (TextUtils.isEmpty(appSetId)) {
            appSetId = SharedPrefManager.getInstance().getString("appset_id", "");
        }
        return appSetId;
    }
}
