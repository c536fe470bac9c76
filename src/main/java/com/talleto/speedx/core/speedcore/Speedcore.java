/*
 * Static entry points into the speedcore Go library. The static block touches Seq, so the Go
 * runtime is loaded the first time this class is used, including through any proxy's call to
 * touch. Methods that declare Exception turn Go-side errors into Java exceptions the caller must
 * handle.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

/**
 * The package functions of the speedcore Go library. Each call goes to the Go side.
 */
public abstract class Speedcore {
    static {
        Seq.touch();
    }

    /**
     * With this private constructor the abstract class can have no instances; only its static
     * methods are used.
     */
    private Speedcore() {}

    /**
     * Called by every proxy's static initializer, so the runtime is loaded before a proxy is used.
     */
    public static void touch() {}

    /**
     * Sets the core's main, work and cache directories. Call it once before starting a service.
     */
    public static native void config(ConfigOptions options) throws Exception;

    public static native String getVersion();

    public static native ClientTools newClientTools();

    /**
     * Creates an empty configuration; logEnable decides whether the core's debug lines are written.
     */
    public static native OptionWrap newOptionWrap(boolean logEnable);

    /**
     * Creates a service for the configuration. The core calls back into platformInterface while it
     * runs, from its own threads.
     */
    public static native SpeedXService newSpeedService(PlatformInterface platformInterface, OptionWrap options) throws Exception;

    /**
     * Sends the core's standard error to the file at path.
     */
    public static native void setStdErrorPath(String path) throws Exception;
}
