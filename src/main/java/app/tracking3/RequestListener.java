/*
 * Callback invoked with a dependency once its request has finished.
 */
package app.tracking3;

public interface RequestListener {
    void onRequestFinished(Dependency<?> request);
}
