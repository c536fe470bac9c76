/*
 * Java proxy for a native server that is handed a CoreServerHandler at construction. The server
 * can be linked to a SpeedXService proxy, fed text through writeMessage, started and closed. Of
 * these methods, close is the only one declared to throw.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class CoreServer implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    /**
     * Passes the handler to native code when allocating the server, then registers the resulting
     * refnum.
     */
    public CoreServer(CoreServerHandler writerFor) { this.refnum = __NewCoreServer(writerFor); Seq.trackGoRef(refnum, this); }

    public CoreServer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewCoreServer(CoreServerHandler writerFor);

    public native void resetLog();

    public native void writeMessage(String message);

    public native void setService(SpeedXService service);

    public native void start();

    public native void close() throws Exception;

    /**
     * Compares no state, so every pair of CoreServer proxies is equal and all share hash code 1.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CoreServer)) {
            return false;
        }
        CoreServer that = (CoreServer)o;
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CoreServer").append("{");
        return b.append("}").toString();
    }

}
