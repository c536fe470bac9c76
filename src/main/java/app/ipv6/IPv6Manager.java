/*
 * A singleton that holds the device IPv6 string, seeds it from shared preferences, and delivers it
 * to callers through Ipv6Callback. addIpv6Listener answers at once when IPv6 is disabled, already
 * cached, blocked by SolarEngineUtils, already completed, or when the "ipv6" dependency is missing
 * or ready; otherwise it queues the callback. requestIpv6 fetches the address, persists a
 * non-empty result, and reaches notifyListeners through onRequestSuccess or onRequestError.
 * notifyListeners resets the dispatcher's "ipv6" entry, marks the request completed and drains the
 * queue, so cachedIpv6, requestCompleted and callbacks are shared across all these paths.
 */
package app.ipv6;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import app.tracking3.Dependency;
import app.tracking3.SdkCore;
import app.tracking2.Logger;
import app.tracking2.SolarEngineUtils;
import app.tracking2.SharedPrefManager;

/***
 * @desc : This single instance manager class is used to obtain the IPV6 address information of the device.
 *   It caches the address and notifies registered listeners once a request has completed.
 */
public class IPv6Manager {
    private static final String TAG = "IPV6Manager";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static IPv6Manager sInstance;
    private static final String CACHE_KEY = "device_ipv6";
    /**
     * Stays -1 until a request finishes, becomes -2 after an error, and otherwise holds the
     * elapsed milliseconds of the last successful fetch.
     */
    private long duration = -1;
    /**
     * Callbacks waiting for the first request to finish; notifyListeners empties it after calling
     * each one.
     */
    private final CopyOnWriteArrayList<Ipv6Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds null once IPv6 is found disabled, an empty string when no address is known, or the
     * address itself.
     */
    private String cachedIpv6; // Cache IPv6 string if valid
    private long requestStartTime;
    /**
     * Only notifyListeners writes this, setting it to true; nothing in this class sets it back to
     * false.
     */
    private boolean requestCompleted = false;

    public interface Ipv6Callback {
        void onResult(int errorCode, String ipv6);
    }

    public IPv6Manager() {
        // The empty-string default means a first run starts with no cached address rather than
        // null.
        cachedIpv6 = SharedPrefManager.getInstance().getString(CACHE_KEY, "");
    }

    /**
     * Returns single instance of IPv6Manager.
     * It uses a double-checked locking mechanism to ensure thread safety.
     */
    public static IPv6Manager getInstance() {
        if (sInstance == null) {
            synchronized (IPv6Manager.class) {
                if (sInstance == null) {
                    sInstance = new IPv6Manager();
                }
            }
        }
        return sInstance;
    }


    /**
     * The checks run in a fixed order, so a cached address is returned even when the dependency is
     * not ready, and the disabled check wins over the cache.
     */
    public synchronized void addIpv6Listener(Ipv6Callback callback) {
        Logger.debug(TAG, "addIPV6nListener");

        if (!SdkCore.getInstance().isIpv6Enabled()) {
            // Clearing the cache keeps a stale address from being returned after IPv6 is switched
            // off.
            cachedIpv6 = null; // Clear cache if not enabled
            SdkCore.getInstance().getEventDispatcher().reset("ipv6");
            callback.onResult(-1, "");
            Logger.debug(TAG, "requestIPV6 error: enable IPV6 is false");
            return;
        }
        if (!TextUtils.isEmpty(cachedIpv6)) {
            Logger.debug(TAG, "IPv6 already cached: " + cachedIpv6);
            callback.onResult(0, cachedIpv6);
            return;
        }
        if (SolarEngineUtils.isEnabled()) {
            SdkCore.getInstance().getEventDispatcher().reset("ipv6");
            callback.onResult(-1, "");
            Logger.debug(TAG, "requestIPV6 error: not support ipv6 in VG");
            return;
        }

        // After completion, the callback gets code 0 with whatever cachedIpv6 holds, which is an
        // empty string after a failed fetch.
        if (requestCompleted) {
            SdkCore.getInstance().getEventDispatcher().reset("ipv6");
            callback.onResult(0, cachedIpv6);
            Logger.debug(TAG, "IPv6 request already completed, returning cached IPv6: " + cachedIpv6);
            return;
        }

        Dependency dependency = SdkCore.getInstance().getEventDispatcher().getDependency("ipv6");
        // The callback is queued only when the dependency exists and is not ready; a missing or
        // ready dependency is answered immediately.
        if (dependency != null && !dependency.isReady()){
            if (callback != null) {
                callbacks.add(callback);
            }
        }else{
            if (callback != null) {
                callback.onResult(0, cachedIpv6);
            }
            Logger.debug(TAG, "IPv6 dependency is ready, returning cached IPv6: " + cachedIpv6);
            return;
        }
    }

    public long getDuration() {
        return duration;
    }

    public String getCachedIpv6() {
        boolean enableIpv6 = SdkCore.getInstance().isIpv6Enabled();
        if (!enableIpv6) {
            cachedIpv6 = null; // Clear cache if not enabled
            return null;
        } else {
            return cachedIpv6;
        }
    }

    /**
     * Handles a failed IPv6 lookup.
     *
     * @param exception The Exception object.
     */
    public final void onRequestError(Exception exception) {
        // -2 marks a failed request, distinguishing it from -1, which means no request has
        // finished.
        duration = -2;
        try {
            Logger.debug(TAG, "getIPV6 error: msg = " + exception.getMessage());
            notifyListeners(-1);
        } catch (Exception e) {
            Logger.error(TAG, "onErrorResponse Exception: " + e);
        }
    }

    public final void onRequestSuccess(){
        try{
            long endTime = SystemClock.elapsedRealtime();
            // Math.toIntExact throws ArithmeticException when the gap exceeds the int range, and
            // the catch below then skips notifyListeners; a typical gap such as 350 ms passes
            // through unchanged.
            duration = Math.toIntExact(endTime - this.requestStartTime);
            notifyListeners(0);
        }catch (Exception ea) {
            Logger.error(TAG, "handlerResult duration Exception: " + ea);
        }
    }

    /**
     * Being synchronized together with addIpv6Listener means no callback can be queued between the
     * loop and the clear and then be lost.
     */
    public final synchronized void notifyListeners(int errorCode) {
        SdkCore.getInstance().getEventDispatcher().reset("ipv6");
        Logger.debug(TAG, "onResultCallback errorCode: " + errorCode + ", cachedIPv6: " + cachedIpv6);
        requestCompleted = true;

        for (Ipv6Callback callback: callbacks) {
            if (callback != null) {
                callback.onResult(errorCode, cachedIpv6);
            }
        }

        this.callbacks.clear();
    }

    public void requestIpv6() {
        Logger.debug(TAG, "requestIPV6");
        // Check if IPV6 is enabled
        if (!SdkCore.getInstance().isIpv6Enabled()) {
            cachedIpv6 = null;
            notifyListeners(-1); // Notify with error
            Logger.debug(TAG, "requestIPV6 error: enable IPV6 is false");
            return;
        }

        // Return cached IPV6 if valid
        if (!TextUtils.isEmpty(cachedIpv6)) {
            Logger.debug(TAG, "IPv6 already cached: " + cachedIpv6);
            notifyListeners(0); // Notify with the cached IPV6 value
            return;
        }

        if (SolarEngineUtils.isEnabled()) {
            notifyListeners(-1);    //Do not supports obtaining IPv6 in the VG product line for now.
            return;
        }

        // Taken just before the fetch, so duration measures only the lookup and not the earlier
        // checks.
        this.requestStartTime = SystemClock.elapsedRealtime();

        try {
            // 直接使用 Ipv6AddressFetcher 获取 IPv6 地址
            cachedIpv6 = Ipv6AddressFetcher.fetchIpv6Address();
            // 处理响应
            if (TextUtils.isEmpty(cachedIpv6)) {
                onRequestError(new Exception("IPv6 address is empty"));
            } else {
                // Only a non-empty address is persisted, so the constructor never reloads a failed
                // result.
                SharedPrefManager.getInstance().putString(CACHE_KEY, cachedIpv6);
                onRequestSuccess();
            }
        } catch (Exception e) {
            // Resetting to an empty string keeps later calls on the "no address" path after an
            // exception.
            cachedIpv6 = "";
            Logger.errorWithThrowable(TAG, "request v6 error", e);
            onRequestError(e);
        }
    }
}
