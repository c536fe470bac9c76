/*
 * Proxy for a Go struct that describes one interface. Every getter and setter is a native call
 * that reads or writes the Go-side field, so nothing is cached in Java. Like the other proxies, it
 * is bound to its Go object by refnum and kept alive through Seq's reference tracking.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

/**
 * One network interface as the host describes it to the core (getInterfaces). Every field lives on
 * the Go side.
 */
public final class GoNetwork implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    public GoNetwork() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public GoNetwork(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getName();
    public final native void setName(String v);

    /**
     * Lists cross as GoStrIterator, so a Kotlin list can be set by wrapping its iterator in
     * GoStringIteratorImp.
     */
    public final native GoStrIterator getDNSServer();
    public final native void setDNSServer(GoStrIterator v);

    /**
     * 0 Wi-Fi, 1 cellular, 2 ethernet, 3 other.
     */
    public final native int getType();
    public final native void setType(int v);

    public final native int getIndex();
    public final native void setIndex(int v);

    public final native int getMTU();
    public final native void setMTU(int v);

    /**
     * Addresses in prefix form, such as "192.168.1.2/24".
     */
    public final native GoStrIterator getAddresses();
    public final native void setAddresses(GoStrIterator v);

    /**
     * IFF_* flags of android.system.OsConstants.
     */
    public final native int getFlags();
    /**
     * A bitmask, for example IFF_UP combined with IFF_RUNNING.
     */
    public final native void setFlags(int v);

    public final native boolean getMetered();
    public final native void setMetered(boolean v);
}
