/*
 * Java proxy for a native object that exposes nothing beyond its refnum. Instances are made either
 * fresh through the native allocator or from an existing refnum, and both paths register the
 * reference with Seq.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class Message implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    public Message() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public Message(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Any two Message proxies compare equal, and hashCode gives 1 for each of them.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Message)) {
            return false;
        }
        Message that = (Message)o;
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Message").append("{");
        return b.append("}").toString();
    }

}
