package com.reyun.plugin.oaid;

/** Stand-in for the OAID provider plugin's result callback (see GetOaidManager). */
public interface OaidResultCallback {
    void doGetSuccess(OaidResult result);

    void doGetFailed(String message);
}
