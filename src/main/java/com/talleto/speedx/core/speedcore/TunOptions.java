/*
 * Interface the host reads when it builds the tunnel. getDNSServerAddress can throw, so the host
 * must handle an error from the core there.
 */
package com.talleto.speedx.core.speedcore;

/**
 * Implemented by the Go side: how the core wants the tunnel set up, passed to openTun.
 */
public interface TunOptions {
    int getMTU();

    RoutePrefixIterator getInet4Address();

    RoutePrefixIterator getInet6Address();

    /**
     * When true the host routes all traffic into the tunnel and sets its DNS server.
     */
    boolean getAutoRoute();

    StringBox getDNSServerAddress() throws Exception;
}
