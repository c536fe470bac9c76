/*
 * Copies the cached meta install-referrer data from InstallReferrerManager into an event as a
 * dependency step that produces no value, so getValue is always null.
 */
package app.tracking3;

import android.text.TextUtils;

import org.json.JSONObject;

import app.installreferrer.InstallReferrerManager;
import app.tracking2.Logger;

public class InstallReferrerTask extends Dependency<Void> {
    public InstallReferrerTask(String name, String target, boolean ready) {
        super(name, target, ready);
    }

    public InstallReferrerTask(String name, boolean ready) {
        super(name, ready);
    }

    @Override
    public void execute(SolarEvent event) {

        try {
            InstallReferrerManager manager = InstallReferrerManager.getInstance();
            String key = "_meta_install_referrer";
            if (TextUtils.isEmpty(key)) {
                return;
            }
            // When the manager has no cached data, the event is left unchanged. Any exception is
            // logged and swallowed, so the event still goes ahead without the property.
            JSONObject installReferrerCacheData = manager.getMetaReferrerData();
            if (installReferrerCacheData != null) {
                // 存在refer信息
                event.putEventProperty("_meta_install_referrer", installReferrerCacheData);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("mateInstallReferrer", "DependencyMetaInstallReferrer Exception : ", e);
        }
    }


    @Override
    public Void getValue() {
        return null;
    }
}
