/*
 * Untyped callback for listener-style fetches; RemoteConfigInitializer passes null instead.
 */
package remoteconfig;

public interface ResultListener{
    void onResult(Object resultData);
}
