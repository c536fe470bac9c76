/*
 * Java proxy for a Go-side query object, tied to it by a reference number that Seq counts. One
 * constructor makes a new Go object through __New; the other wraps an object the core passed in by
 * number. Both register the proxy with trackGoRef, so the Go object lives as long as this Java
 * object.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

/**
 * One DNS query the core hands to a LocalDNSTransport. The transport answers it through exactly one
 * of success, rawSuccess, errorCode or errnoCode.
 */
public final class ExchangeContext implements Seq.Proxy {
    static { Speedcore.touch(); }

    /**
     * Identifies the Go object on the Go side.
     */
    public final int refnum;

    @Override public final int incRefnum() {
            // Adds a Go-side reference before the number crosses to Go, so the object stays alive
            // while both sides hold it.
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    public ExchangeContext() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    /**
     * Used when the core passes in an existing query by its number.
     */
    public ExchangeContext(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * callback runs if the core gives up on the query before it is answered.
     */
    public native void onCancel(Func callback);

    /**
     * Answers a lookup with its addresses, one per line.
     */
    public native void success(String result);

    /**
     * Answers an exchange with the raw DNS response message.
     */
    public native void rawSuccess(byte[] result);

    /**
     * Fails the query with a DNS response code (3 for a name that does not exist).
     */
    public native void errorCode(int code);

    /**
     * Fails the query with a system errno.
     */
    public native void errnoCode(int code);
}
