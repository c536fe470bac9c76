/*
 * Result callback for ClientTools delay tests: it receives a duration on success or a message on
 * failure, both tagged with the target name.
 */
package com.talleto.speedx.core.speedcore;

public interface TestDelayCallback {
    void success(String targetName, long timeDuration);
    void failure(String targetName, String message);
}
