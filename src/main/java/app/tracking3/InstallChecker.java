/*
 * Compares the package's first install time with the one saved at the previous check to classify
 * this start. It then saves the current time and an is_common_install flag. The result goes into a
 * static field that any code can read through getInstallType.
 */
package app.tracking3;

import android.content.Context;

import app.tracking2.DeviceInfo;
import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;

/**
 * Tells a first install from a later start of the same install and from an install made again,
 * by the package's first install time against the one stored at the last check.
 */
public class InstallChecker {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FIRST_INSTALL = 1;
    public static final int TYPE_SAME_INSTALL = 2;
    public static final int TYPE_REINSTALL = 3;
    /**
     * Starts as TYPE_UNKNOWN and stays that way if the check throws before it sets a value.
     */
    public static volatile int installType = TYPE_UNKNOWN;

    public void checkInstall(Context context) {
        try {
            long installTime = DeviceInfo.getPackageInfo(context, context.getPackageName()).firstInstallTime;
            long storedTime = SharedPrefManager.getInstance().getLong("apk_install_time", 0L);
            // A stored 0 means no time was ever saved, so this counts as the first install.
            if (storedTime == 0L) {
                installType = TYPE_FIRST_INSTALL;
            } else if (storedTime == installTime) {
                installType = TYPE_SAME_INSTALL;
            } else {
                installType = TYPE_REINSTALL;
            }
            // The current time is saved on every check, so a second check in the same install
            // gives TYPE_SAME_INSTALL.
            SharedPrefManager.getInstance().putLong("apk_install_time", installTime);
            // True for a first install and a same install. False only for a reinstall.
            SharedPrefManager.getInstance().putBoolean("is_common_install", installType != TYPE_REINSTALL);
        } catch (Exception e) {
            Logger.errorWithThrowable("InstallChecker", "checkInstall error", e);
        }
    }

    public static int getInstallType() {
        return installType;
    }
}
