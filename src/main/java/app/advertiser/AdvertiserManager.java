/*
 * Offers one init method whose body is empty, so calling it does nothing.
 */
package app.advertiser;

/**
 * Started by SdkCore.doInit after the remote config. Nothing in this app tells what an advertiser
 * module would start, so there is nothing to start.
 */
public class AdvertiserManager {
    public void init() {
    }
}
