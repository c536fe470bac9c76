/*
 * Numbered ad kinds with a reverse lookup; fromValue scans the constants in declaration order and
 * returns OTHER for any unmatched number.
 */
package app.sdk;

public enum AdType {
    RewardVideo(1),
    Splash(2),
    Interstitial(3),
    InterstitialVideo(4),
    Banner(5),
    Native(6),
    NativeVideo(7),
    LargeBanner(8),
    VideoOverlay(9),
    MediumBanner(10),
    OTHER(0);
    
    public final int value;

    private AdType(int value) {
        this.value = value;
    }

    /**
     * Zero also yields OTHER, because OTHER carries 0.
     */
    public static AdType fromValue(int value) {
        for (AdType adType : values()) {
            if (adType.getValue() == value) {
                return adType;
            }
        }
        return OTHER;
    }

    public int getValue() {
        return this.value;
    }
}
