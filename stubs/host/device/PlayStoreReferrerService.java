package device;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the Play Store app's install referrer service (com.android.vending's
 * GetInstallReferrerService), which the installreferrer client binds to: it answers this install's
 * referrer details, the "google" object of stubs/data/install-referrer.json, under the keys the
 * client reads. launcher.AndroidHost installs it.
 */
public final class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    public static final String PACKAGE = "com.android.vending";
    public static final String SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    public static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    /** The oldest Play Store that has the service. */
    public static final long VERSION_CODE = 80837300L;

    private final JSONObject google;

    /** google: the install's referrer details, as the data file gives them. */
    public PlayStoreReferrerService(JSONObject google) {
        this.google = google;
        attachInterface(this, IGetInstallReferrerService.class.getName());
    }

    /** The referrer details of the app that asks (the request names its package). */
    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        // The request is never read, so every caller gets the same details, unlike the Play Store,
        // which answers for the package the request names.
        for (Iterator<String> keys = google.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = google.opt(key);
            if (value instanceof Boolean) {
                details.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                details.putLong(key, ((Number) value).longValue());
            } else {
                details.putString(key, String.valueOf(value));
            }
        }
        return details;
    }
}
