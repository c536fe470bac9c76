/*
 * Four lifecycle states, with Starting and Stopping lying between the resting states Stopped and
 * Started.
 */
package com.talleto.speedx.common;

public enum Status {
    Stopped, Starting, Started, Stopping
}
