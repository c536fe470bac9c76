/*
 * Java proxy for a native route prefix, read through native address, prefix, mask and string
 * methods.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class RoutePrefix implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    public RoutePrefix() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public RoutePrefix(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native String address();

    public native int prefix();

    public native String string();

    public native String mask();

    /**
     * Compares no state, so two prefixes with different addresses still compare equal, and all of
     * them hash to 1.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RoutePrefix)) {
            return false;
        }
        RoutePrefix that = (RoutePrefix)o;
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    /**
     * Delegates to the native string() method, so printing a RoutePrefix crosses into native code.
     */
    @Override public String toString() {
        return string();
    }

}
