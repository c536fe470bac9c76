/*
 * Finds the GAID once per process. requestGaid takes one of three paths: it skips when ids are
 * blocked or there is no context, it reuses the stored id, or it hands readGaid to the common
 * executor, which calls AdvertisingIdClient up to three times. save writes the id and its limit
 * flag to memory and preferences and forwards the id to the JavaScript bridge. markReady releases
 * both the "gaid_first_call" and the "gaid" dependencies of the event dispatcher. The id and limit
 * getters return empty strings whenever SdkCore forbids reporting ids, while state, duration and
 * retry count stay readable.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.tracking2.ExecutorManager;
import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;
import app.tracking3.SdkCore;
import util.H5BridgeUtil;

/**
 * The Google advertising id (GAID), read through Google Play services and kept in memory and in
 * SharedPrefManager ("adid"). Every lookup ends by marking the "gaid" dependency ready, whatever
 * its result, so events waiting for it go on.
 */
public class GaidManager {
    public static final String TAG = "GaidManager";
    public static final int MAX_ATTEMPTS = 3;
    /** solarEngine_gaid_state: not asked yet, read, set by the app, or not available. */
    public static final int STATE_NONE = 0;
    public static final int STATE_READ = 1;
    public static final int STATE_SET = 2;
    public static final int STATE_FAILED = 3;

    public volatile String gaid;
    /**
     * Stored under "gaid_limit_solarengine_state": "open" when the user limited ad tracking,
     * "close" otherwise, and null until known.
     */
    public volatile String limitState;
    public volatile int gaidState = STATE_NONE;
    /**
     * Milliseconds readGaid spent over all its attempts; stays 0 when the stored id was used.
     */
    public volatile long gaidDuration;
    /**
     * Number of the last attempt readGaid made, from 1 to MAX_ATTEMPTS; 0 if readGaid never ran.
     */
    public volatile int retryTimes;

    public void init(Context context) {
        requestGaid(context);
    }

    /**
     * Uses the stored id when there is one; otherwise reads it on the common executor, trying up
     * to MAX_ATTEMPTS times. Blocked ids (GDPR, COPPA, kids app) are not read.
     */
    public void requestGaid(Context context) {
        if (!SdkCore.getInstance().canReportIds() || context == null) {
            Logger.debug(TAG, "requestGaid skipped: id reporting is blocked or context is null");
            markReady();
            return;
        }
        // A stored id is used as is, with no Play services call, so gaidDuration and retryTimes
        // stay 0 on this path.
        String cached = SharedPrefManager.getInstance().getString("adid", "");
        if (!TextUtils.isEmpty(cached)) {
            gaid = cached;
            limitState = SharedPrefManager.getInstance().getString("gaid_limit_solarengine_state", "");
            gaidState = STATE_READ;
            markReady();
            return;
        }
        // The application context is captured so the background task holds no activity; readGaid
        // blocks on Play services, which is why it runs off the caller's thread.
        Context appContext = context.getApplicationContext();
        ExecutorManager.postCommon(() -> readGaid(appContext));
    }

    public final void readGaid(Context context) {
        long start = SystemClock.elapsedRealtime();
        // The loop stops early once gaid is set, either by this read or by setGaid on another
        // thread; after three failures it has run attempts 1, 2 and 3 and retryTimes ends at 3.
        for (int attempt = 1; attempt <= MAX_ATTEMPTS && TextUtils.isEmpty(gaid); attempt++) {
            retryTimes = attempt;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && !TextUtils.isEmpty(info.getId())) {
                    // The id and its limit flag are written together under the save lock.
                    save(info.getId(), info.isLimitAdTrackingEnabled() ? "open" : "close", STATE_READ);
                }
            } catch (Exception e) {
                Logger.debugWithThrowable(TAG, "getAdvertisingIdInfo failed, attempt " + attempt, e);
            }
            // Marking "gaid_first_call" after every attempt releases anything waiting on the first
            // try, even while later attempts go on.
            SdkCore.getInstance().getEventDispatcher().markReady("gaid_first_call");
        }
        gaidDuration = SystemClock.elapsedRealtime() - start;
        // Only a read that left gaid empty marks STATE_FAILED; a setGaid call made during the loop
        // keeps STATE_SET.
        if (TextUtils.isEmpty(gaid)) {
            gaidState = STATE_FAILED;
        }
        markReady();
    }

    /**
     * synchronized keeps a background read and a setGaid call from interleaving their field
     * writes; the last caller wins.
     */
    public final synchronized void save(String id, String limit, int state) {
        gaid = id;
        limitState = limit;
        gaidState = state;
        SharedPrefManager.getInstance().putString("adid", id);
        if (limit != null) {
            SharedPrefManager.getInstance().putString("gaid_limit_solarengine_state", limit);
        }
        H5BridgeUtil.sendToJs("_gaid", id);
    }

    public final void markReady() {
        SdkCore.getInstance().getEventDispatcher().markReady("gaid_first_call");
        SdkCore.getInstance().getEventDispatcher().markReady("gaid");
    }

    /**
     * A GAID the app read itself; an empty one is ignored.
     */
    public void setGaid(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The known limit flag is kept; when none is known it stays null and the stored preference
        // is left as it was.
        save(id, limitState, STATE_SET);
        markReady();
    }

    public String getGaid() {
        // The id read or set earlier stays in memory; only whether it is returned depends on
        // canReportIds at call time.
        return SdkCore.getInstance().canReportIds() ? gaid : "";
    }

    public String getGaidLimitState() {
        return SdkCore.getInstance().canReportIds() ? limitState : "";
    }

    public int getGaidState() {
        return gaidState;
    }

    public long getGaidDuration() {
        return gaidDuration;
    }

    public int getGaidRetryTimes() {
        return retryTimes;
    }
}
