/*
 * Java proxy for a native client-tools object. Each instance holds a refnum that names the native
 * object, and Seq tracks that reference so the native object stays alive while the proxy does.
 * Delay tests report through a TestDelayCallback, while ping returns its result directly and can
 * throw.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class ClientTools implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    /**
     * Creates a fresh native object and registers its refnum with Seq.
     */
    public ClientTools() { this.refnum = __NewClientTools(); Seq.trackGoRef(refnum, this); }

    /**
     * Wraps an existing native object by its refnum instead of creating one.
     */
    public ClientTools(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewClientTools();

    public native void testDelay(String address, String ipv6Address, long timeout, TestDelayCallback callback);

    public native void testTargetDelay(String address, long timeout, String targetName, TestDelayCallback callback);

    /**
     * No state is compared, so any two ClientTools are equal; this agrees with hashCode, which
     * returns Arrays.hashCode of an empty array, 1, for every instance.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ClientTools)) {
            return false;
        }
        ClientTools that = (ClientTools)o;
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ClientTools").append("{");
        return b.append("}").toString();
    }

    public native long ping(String host, long timeout) throws Exception;

}
