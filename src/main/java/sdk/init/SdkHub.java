/*
 * Creates one GaidManager per instance. initialize starts it, then three shared ID managers, in a
 * fixed order with the same context; both methods synchronize on the instance.
 */
package sdk.init;

import android.content.Context;

import app.core.GaidManager;

import oaid.OaidManager;

import app.tracking2.AmazonIdManager;

import app.appset.AppSetIdManager;

public class SdkHub {
    public final GaidManager core;

    public SdkHub() {
        // 每次初始化的时候生成 core
        core = new GaidManager();
    }

    public synchronized GaidManager getCore() {
        return core;
    }

    public synchronized void initialize(Context context) {
        getCore().init(context);
        OaidManager.getInstance().init(context);
        AmazonIdManager.getInstance().init(context);
        AppSetIdManager.getInstance().init(context);
    }
}
