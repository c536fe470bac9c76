/*
 * DNS transport with two entry points, a lookup by network and domain and an exchange of a
 * byte-array message, both given an ExchangeContext.
 */
package com.talleto.speedx.core.speedcore;

public interface LocalDNSTransport {
    boolean raw();

    void lookup(ExchangeContext ctx, String network, String domain) throws Exception;

    void exchange(ExchangeContext ctx, byte[] message) throws Exception;
}
