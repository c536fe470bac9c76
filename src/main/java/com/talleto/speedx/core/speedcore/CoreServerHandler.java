/*
 * Callback taking upload and download figures as strings; an implementation is passed to
 * CoreServer's constructor.
 */
package com.talleto.speedx.core.speedcore;

public interface CoreServerHandler {
    void writeSpeed(String upload, String download);
}
