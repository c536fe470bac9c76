/*
 * Java proxy for a native options record with four string settings and two byte-valued settings,
 * each read and written through native getters and setters. The values live on the native side, so
 * every get crosses into native code. equals, hashCode and toString read all six fields afresh on
 * each call rather than caching them. Two proxies are equal when all six current values match,
 * even if they wrap different native records.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class ConfigOptions implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    /**
     * Allocates a new native record and registers its refnum with Seq.
     */
    public ConfigOptions() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    /**
     * Adopts an existing native record, so two proxies built from the same refnum read and write
     * the same values.
     */
    public ConfigOptions(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getMainPath();
    public final native void setMainPath(String v);

    public final native String getWorkPath();
    public final native void setWorkPath(String v);

    public final native String getCachePath();
    public final native void setCachePath(String v);

    public final native String getUser();
    public final native void setUser(String v);

    /**
     * Typed as byte rather than boolean; equals compares it numerically and hashCode boxes it as a
     * Byte.
     */
    public final native byte getIsTVOS();
    public final native void setIsTVOS(byte v);

    public final native byte getFixStackBug();
    public final native void setFixStackBug(byte v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ConfigOptions)) {
            return false;
        }
        ConfigOptions that = (ConfigOptions)o;
        String thatMainPath = that.getMainPath();
        String thisMainPath = getMainPath();
        // Null-safe string comparison: two nulls match, but a null and a non-null do not; the same
        // pattern repeats for each string field, and the first mismatch returns without reading
        // later fields.
        if (thisMainPath == null) {
            if (thatMainPath != null)
                return false;
        } else if (!thisMainPath.equals(thatMainPath)) {
            return false;
        }
        String thatWorkPath = that.getWorkPath();
        String thisWorkPath = getWorkPath();
        if (thisWorkPath == null) {
            if (thatWorkPath != null)
                return false;
        } else if (!thisWorkPath.equals(thatWorkPath)) {
            return false;
        }
        String thatCachePath = that.getCachePath();
        String thisCachePath = getCachePath();
        if (thisCachePath == null) {
            if (thatCachePath != null)
                return false;
        } else if (!thisCachePath.equals(thatCachePath)) {
            return false;
        }
        String thatUser = that.getUser();
        String thisUser = getUser();
        if (thisUser == null) {
            if (thatUser != null)
                return false;
        } else if (!thisUser.equals(thatUser)) {
            return false;
        }
        // The byte fields are compared with != only after all four strings have matched.
        if (getIsTVOS() != that.getIsTVOS()) {
            return false;
        }
        if (getFixStackBug() != that.getFixStackBug()) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // The byte values are autoboxed to Byte inside the array, so equal field values give equal
        // hashes, as equals requires.
        return java.util.Arrays.hashCode(new Object[] {getMainPath(), getWorkPath(), getCachePath(), getUser(), getIsTVOS(), getFixStackBug()});
    }

    /**
     * Output ends with a trailing comma; for example, MainPath "/m", the other strings null and
     * both bytes 0 give
     * ConfigOptions{MainPath:/m,WorkPath:null,CachePath:null,User:null,IsTVOS:0,FixStackBug:0,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConfigOptions").append("{");
        b.append("MainPath:").append(getMainPath()).append(",");
        b.append("WorkPath:").append(getWorkPath()).append(",");
        b.append("CachePath:").append(getCachePath()).append(",");
        b.append("User:").append(getUser()).append(",");
        b.append("IsTVOS:").append(getIsTVOS()).append(",");
        b.append("FixStackBug:").append(getFixStackBug()).append(",");
        return b.append("}").toString();
    }

}
