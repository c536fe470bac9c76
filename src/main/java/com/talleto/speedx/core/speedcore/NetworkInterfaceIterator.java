/*
 * Iterator yielding GoNetwork entries through paired hasNext and next calls.
 */
package com.talleto.speedx.core.speedcore;

public interface NetworkInterfaceIterator {
    boolean hasNext();
    GoNetwork next();
}
