package app.sdk;

public class SdkVersion {
    public static final String VERSION_NAME = "1.3.1.1";
    public static final int VERSION_CODE = parseVersionCode();
    public static final int PLATFORM_ID = 2;
    public static final String PLATFORM_TAG = "vg";

    public static int parseVersionCode() {
        String s = VERSION_NAME.replaceAll("[^0-9]", "");
        return Integer.parseInt(s);
    }

}
