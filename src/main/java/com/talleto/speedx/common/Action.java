/*
 * Holds two shared string constants and a singleton INSTANCE; the private constructor stops any
 * other instance being created.
 */
package com.talleto.speedx.common;

public final class Action {
    public static final String SERVICE = "com.talleto.speedx.SERVICE";
    public static final String SERVICE_CLOSE = "com.talleto.speedx.SERVICE_CLOSE";
    public static final Action INSTANCE = new Action();

    private Action() {}
}
