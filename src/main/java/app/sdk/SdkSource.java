/*
 * Mutable pair of SDK type and sub-library version, defaulting to android and a version string
 * kept apart from SdkVersion.VERSION_NAME.
 */
package app.sdk;

public class SdkSource {
    public String sdkType = "android";

    public String subLibVersion = "1.3.1.1";

    public String getSdkType() {
        return sdkType;
    }

    public String getSubLibVersion() {
        return subLibVersion;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setSubLibVersion(String subLibVersion) {
        this.subLibVersion = subLibVersion;
    }

    @Override
    public String toString() {
        // The printed label differs from the class name.
        return "SeSdkSource{" +
                "sdkType='" + sdkType + '\'' +
                ", subLibVersion='" + subLibVersion + '\'' +
                '}';
    }
}
