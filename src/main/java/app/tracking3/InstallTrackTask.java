/*
 * Dependency whose value records in shared preferences whether install tracking has run. The value
 * is false until execute stores true.
 */
package app.tracking3;

import app.tracking2.SharedPrefManager;

public class InstallTrackTask extends Dependency<Boolean> {
    public InstallTrackTask(String name, boolean ready) {
        super(name, "", ready);
    }

    @Override
    public void execute(SolarEvent event) {
        SharedPrefManager.getInstance().putBoolean("install_track", true);
    }

    @Override
    public Boolean getValue() {
        return SharedPrefManager.getInstance().getBoolean("install_track", false);
    }
}
