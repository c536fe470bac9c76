/*
 * Handle exposing an int file descriptor and a close call that may throw.
 */
package com.talleto.speedx.core.speedcore;

public interface TunInterface {
    int fileDescriptor();

    void close() throws Exception;
}
