/*
 * Single-method callback that receives an integer state value.
 */
package app.sdk;

public interface StatusListener {
    void onStatus(int state);
}
