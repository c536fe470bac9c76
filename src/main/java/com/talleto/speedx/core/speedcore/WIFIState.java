/*
 * Proxy for a Go value that holds an SSID and a BSSID. The two-string constructor creates the Go
 * object, and the int one wraps an existing object. Java can only read the values, since there are
 * no setters.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

/**
 * The Wi-Fi network the device is on, as readWIFIState reports it to the core.
 */
public final class WIFIState implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    public WIFIState(String ssid, String bssid) { this.refnum = __NewWIFIState(ssid, bssid); Seq.trackGoRef(refnum, this); }

    public WIFIState(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewWIFIState(String ssid, String bssid);

    public final native String getSSID();
    public final native String getBSSID();
}
