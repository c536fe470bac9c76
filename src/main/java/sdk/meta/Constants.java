/*
 * Holds compile-time constants: a debug switch set to false, package and build-type strings, a -1
 * int value and two empty strings.
 */
package sdk.meta;

public final class Constants {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.reyun.plugin.meta";
    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = "com.reyun.plugin.meta";
    public static final String BUILD_TYPE = "release";
    public static final String EMPTY_VERSION = "";

    public static final int NO_VALUE = -1;
    public static final String EMPTY_TEXT = "";
}
