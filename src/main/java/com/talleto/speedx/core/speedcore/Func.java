/*
 * Single-method callback with no arguments or result, whose body may throw any Exception.
 */
package com.talleto.speedx.core.speedcore;

public interface Func {
    void invoke() throws Exception;
}
