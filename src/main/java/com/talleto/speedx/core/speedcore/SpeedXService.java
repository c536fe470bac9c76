/*
 * Java proxy for a native service controlled through start and close, which can throw, plus pause,
 * wake, network-reset and WIFI-state calls, which cannot. needWIFIState and updateWIFIState are
 * separate native calls: the first returns a boolean and the second returns nothing.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class SpeedXService implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    /**
     * Allocates a new native service and registers its refnum; the int constructor below wraps an
     * existing one instead.
     */
    public SpeedXService() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public SpeedXService(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native void start() throws Exception;

    public native void updateWIFIState();

    public native void close() throws Exception;

    public native void resetNetwork();

    public native void wake();

    public native void pause();

    public native boolean needWIFIState();

    /**
     * Every SpeedXService equals every other and hashes to 1, since no state is compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SpeedXService)) {
            return false;
        }
        SpeedXService that = (SpeedXService)o;
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SpeedXService").append("{");
        return b.append("}").toString();
    }

}
