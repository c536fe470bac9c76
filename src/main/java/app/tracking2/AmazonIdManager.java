/*
 * Reads the device's advertising ID and limit-ad-tracking flag from Android secure settings,
 * caches them in fields and in SharedPrefManager, and serves them to callers. fetchAmazonId fills
 * the cache. It tries the fields first, then stored values, then the settings, and writes any
 * non-empty result back to storage. getAmazonId and getLimitState only read the fields or storage
 * and never query settings. Every public path first checks SdkCore's canReportIds and yields an
 * empty string or does nothing when it is false.
 */
package app.tracking2;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.tracking3.SdkCore;
import util.H5BridgeUtil;

public class AmazonIdManager {

    public static final String TAG = "AmaZonManager";
    //cache amazon_id
    public String amazonId;
    //cache amazon_limit_state
    public String limitState;
    public static final int MAX_ATTEMPTS = 3;
    /**
     * Counts fetchAmazonId calls that found neither a cached nor a stored ID; with MAX_ATTEMPTS at
     * 3, only the first two such calls reach the settings read.
     */
    public int attempts;

    //singleton instance
    public static volatile AmazonIdManager instance;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static AmazonIdManager getInstance() {
        if (instance == null) {
            synchronized (AmazonIdManager.class) {
                if (instance == null) {
                    instance = new AmazonIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses SdkCore's application context, not a caller's. Yields null when the setting is absent
     * and an empty string when the lookup throws.
     */
    public final String readAdvertisingId() {
        try {
            ContentResolver cr = SdkCore.getInstance().getAppContext().getContentResolver();
            return Settings.Secure.getString(cr, "advertising_id");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Never reads settings itself, so before any fetch or stored value it returns null, the
     * default handed to getString.
     */
    public String getAmazonId() {
        if(!SdkCore.getInstance().canReportIds()){
            return "";
        }
        if (!TextUtils.isEmpty(amazonId)){
            return amazonId;
        }
        this.amazonId = SharedPrefManager.getInstance().getString("amazonId", null);
        return this.amazonId;
    }

    public void init(Context context) {
        fetchAmazonId(context);
    }

    public final synchronized void fetchAmazonId(Context context) {
        Logger.debug(TAG, "getAmazonId start get AmazonId.");
        // 检查隐私合规拦截（GDPR/COPPA/KidsApp）
        // Check privacy compliance blocking (GDPR/COPPA/KidsApp)
        if (!SdkCore.getInstance().canReportIds()) {
            Logger.debug(TAG, "getAmazonId failed: Amazon ID access blocked due to privacy compliance (GDPR/COPPA/KidsApp).");
            return;
        }
        if (!TextUtils.isEmpty(amazonId)) {
            return;
        }
        this.amazonId = SharedPrefManager.getInstance().getString("amazonId", null);
        this.limitState = SharedPrefManager.getInstance().getString("amazon_limit_solarengine_state",null);
        if (!TextUtils.isEmpty(amazonId)) {
            Logger.debug(TAG, "getAmazonId cache amazonId: " + amazonId);
            return;
        }
        //达到最大尝试次数后就不再获取了。
        attempts++;
        // The counter rises before the check, so calls 1 and 2 proceed (1 and 2 are below 3) and
        // call 3 stops; calls that later fail on a null context are counted too.
        if (attempts >= MAX_ATTEMPTS) {
            Logger.debug(TAG, "getAmazonId reached maximum attempts: " + MAX_ATTEMPTS);
            return;
        }

        // context is only null-checked here; the reads below use SdkCore's own context.
        if (context == null) {
            Logger.error(TAG, "getAmazonId failed: context is null!");
            return;
        }

        try {
            this.amazonId = readAdvertisingId();

            Logger.debug(TAG, "getAmazonId from settings: " + this.amazonId);
            // Only a non-empty ID is sent to the bridge and stored, so a missing setting leaves
            // the key unset and a later call within the attempt limit can try again.
            if (!TextUtils.isEmpty(this.amazonId)) {
                H5BridgeUtil.sendToJs("_amazon_id", this.amazonId);
                SharedPrefManager.getInstance().putString("amazonId", this.amazonId);
            }
            // Runs even when the ID was empty, so the limit state can be stored without an ID.
            this.limitState = readLimitState();
            Logger.debug(TAG, "getAmazonIdLimitState from settings: " + this.limitState);
            if (!TextUtils.isEmpty(this.limitState)) {
                SharedPrefManager.getInstance().putString("amazon_limit_solarengine_state", this.limitState);
            }
        }catch (Exception e){
            Logger.errorWithThrowable(TAG, "getAmazonId Not supporting obtaining AmazonId Exception : ", e);
        }
    }

    /**
     * Same field, then storage, order as getAmazonId, for the state string: open, close, empty or
     * null.
     */
    public String getLimitState(){
        if(!SdkCore.getInstance().canReportIds()){
            return "";
        }
        if (!TextUtils.isEmpty(limitState)){
            return limitState;
        }
        this.limitState = SharedPrefManager.getInstance().getString("amazon_limit_solarengine_state", null);
        return this.limitState;
    }

    public final String readLimitState(){
        int state;
        try{
            ContentResolver cr = SdkCore.getInstance().getAppContext().getContentResolver();
            state = Settings.Secure.getInt(cr, "limit_ad_tracking");
        }catch (Exception e){
            Logger.debugWithThrowable(TAG, "getAmazonLimitState Not supporting obtaining AmazonId Exception : ", e);
            return "";
        }
        // 0 maps to close and any other value to open; a missing setting makes getInt throw, which
        // gives an empty string.
        return state == 0 ? "close" : "open";
    }
}
