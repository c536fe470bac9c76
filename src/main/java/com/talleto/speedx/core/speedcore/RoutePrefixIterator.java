/*
 * Iterator yielding RoutePrefix proxies through paired hasNext and next calls.
 */
package com.talleto.speedx.core.speedcore;

public interface RoutePrefixIterator {
    boolean hasNext();
    RoutePrefix next();
}
