/*
 * Lists six result kinds as plain constants with no attached data.
 */
package sdk.event;

public enum ResultType {
    UNDEFINED,
    UNKNOWN_TIMEOUT,
    NORMAL,
    BYTEDANCE_RANGERS_APP_LOG,
    DUMMY,
    OTHER;
}
