/*
 * Receives an OAID lookup's outcome: the filled info, or an error message.
 */
package oaid;

public interface OaidCallback {
    void onSuccess(OaidInfo oaidInfo);

    void onFailed(String errMsg);
}
