/*
 * Holds one shared string constant, CHANNEL, plus a singleton INSTANCE.
 */
package com.talleto.speedx.common;

public final class Constant {

    public static final String CHANNEL = "com.talleto.speedx.channel";
    public static final Constant INSTANCE = new Constant();

    private Constant() {}

}
