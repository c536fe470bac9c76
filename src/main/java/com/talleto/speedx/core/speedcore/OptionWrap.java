/*
 * Java proxy for a native option builder whose logging flag is set at construction. Callers feed
 * it text through addRouteRule, configOut, setDNS and setRoute, each of which can throw, and read
 * text back with getJson.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class OptionWrap implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    /**
     * logEnable reaches native code only here; no method of this class changes it afterwards.
     */
    public OptionWrap(boolean logEnable) { this.refnum = __NewOptionWrap(logEnable); Seq.trackGoRef(refnum, this); }

    public OptionWrap(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewOptionWrap(boolean logEnable);

    public native void addRouteRule(String str) throws Exception;

    public native void configOut(String config) throws Exception;

    public native String getJson();

    public native void setDNS(String routeJson) throws Exception;

    public native void setRoute(String routeJson) throws Exception;

    /**
     * No state is compared, so every OptionWrap equals every other, and hashCode is always 1.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof OptionWrap)) {
            return false;
        }
        OptionWrap that = (OptionWrap)o;
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("OptionWrap").append("{");
        return b.append("}").toString();
    }

}
