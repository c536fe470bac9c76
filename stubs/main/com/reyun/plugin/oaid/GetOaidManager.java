package com.reyun.plugin.oaid;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the OAID provider plugin (the device's anonymous advertising id service), which the
 * SDK finds by reflection. This device's OAID is drawn once per process; doGetOaid answers it on
 * a thread of its own, as a provider answers from its service.
 */
public final class GetOaidManager {
    private static final GetOaidManager INSTANCE = new GetOaidManager();

    private final String deviceOaid = UUID.randomUUID().toString().replace("-", "");

    private GetOaidManager() {
    }

    public static GetOaidManager getInstance() {
        return INSTANCE;
    }

    public void doGetOaid(Context context, OaidResultCallback callback) {
        new Thread(() -> {
            if (OAIDLog.enable) {
                Log.d("OAID", "answering the OAID");
            }
            callback.doGetSuccess(new OaidResult(deviceOaid));
        }, "oaid-provider").start();
    }
}
